/*
 * Empty marker type that parameterizes the CallbackHolder that StoragePresenter extends.
 */
package com.app.resource.activities.storage;

import com.app.resource.activities.base.Marker;

public interface StorageView extends Marker {
}
