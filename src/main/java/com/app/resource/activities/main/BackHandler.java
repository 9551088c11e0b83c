/*
 * Callback a shown fragment implements so MainActivity can forward back presses to it.
 */
package com.app.resource.activities.main;

public interface BackHandler extends FileSelectionCallback {
    void onBack();
}
