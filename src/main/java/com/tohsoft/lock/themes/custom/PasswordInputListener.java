/*
 * Callbacks a PasscodeView sends as digits are typed, wiped, confirmed or cut off at the maximum
 * length, each going to whichever listener is registered.
 */
package com.tohsoft.lock.themes.custom;

/**
 * Follows the typing on a PasscodeView, for screens that check the code themselves (passcode
 * setup).
 */
public interface PasswordInputListener {

    void onLengthChanged(int length);

    /**
     * A digit was added or the input was wiped.
     */
    void onPasscodeChanged();

    /**
     * The code was confirmed or reached the maximum length; digits are comma-separated.
     */
    void onPasscodeSubmitted(String passCode);
}
