/*
 * Callback that the reset presenter uses to open password setup once the typed code matches.
 */
package com.app.resource.passcode.forgot.presenter;

import com.app.resource.activities.base.Marker;

public interface ResetPasswordView extends Marker {
    void openSetupPassword();
}
