/*
 * Callbacks PasscodePresenter uses to tell the setup screen how each entry turned out.
 */
package com.app.resource.passcode.setup.passcode;

import com.app.resource.activities.base.Marker;

public interface SetupPassCodeView extends Marker {
    void onPasscodeConfirmed(String typedPass);

    void onPasscodeCleared();

    void onFirstPasscodeEntered(String typedPass);

    void onPasscodeMismatch();
}
