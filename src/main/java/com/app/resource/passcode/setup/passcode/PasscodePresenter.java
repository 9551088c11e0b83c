/*
 * Drives the two-entry passcode setup: the first valid entry is stored and the view asked for
 * confirmation, and a second entry matching it is reported as confirmed, otherwise as a mismatch.
 * Entries are strings of comma-separated digits, and the state plus the first entry survive
 * recreation through saveState and the constructor's bundle. savePasscode writes lock type 1 and
 * the password through LockPreferences.
 */
package com.app.resource.passcode.setup.passcode;

import android.content.Context;
import android.os.Bundle;

import com.app.resource.activities.base.CallbackHolder;
import com.app.resource.passcode.setup.LockPreferences;

public class PasscodePresenter extends CallbackHolder<SetupPassCodeView> {

    /**
     * 1 waits for the first entry and 2 for its confirmation; nothing here moves it back from 2.
     */
    int state = 1;

    public String typedPasscode = "";

    private Context context;

    //=== MAIN ===

    public PasscodePresenter(Context context, Bundle savedInstanceState) {
        super("");

        this.context = context;
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt("state", 1);
            typedPasscode = savedInstanceState.getString("typed_password", "");
        }
    }

    private boolean isLengthValid(String input) {
        // Counts comma-separated parts, e.g. "1,2,3,4" has four and passes while "1,2,3" has three
        // and fails.
        return input.split(",").length >= 4;
    }

    private boolean matchesTypedPasscode(String input) {
        return typedPasscode.equals(input);
    }

    //=== ACTIONS ===

    public void saveState(Bundle outState) {
        outState.putString("typed_password", typedPasscode);
        outState.putInt("state", state);
    }

    public void savePasscode(String pass) {
        LockPreferences lockPreferences = new LockPreferences(context);
        lockPreferences.saveLockType(1);
        lockPreferences.savePassword(pass);
    }

    public void onPasscodeEntered(String input) {
        // A too-short entry resets the view in either state and leaves state and typedPasscode
        // unchanged.
        if (!isLengthValid(input)) {
            getCallback().onPasscodeCleared();
            return;
        }

        if (state == 1) {
            // if no typed password yet, type once
            getCallback().onFirstPasscodeEntered(input);
            state = 2;
            typedPasscode = input;
        } else if (state == 2) {
            // confirm password
            if (matchesTypedPasscode(input)) {
                // Go to the next step
                getCallback().onPasscodeConfirmed(input);
            } else {
                // Passwords not match, clear view only
                getCallback().onPasscodeMismatch();
            }
        }
    }
}
