/*
 * Lets a fragment consume back presses; false leaves them unhandled.
 */
package com.app.resource.passcode.setup;

public interface BackPressHandler {
    boolean handleBackPress();
}
