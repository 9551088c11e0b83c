// Stand-in for PiracyChecker's PiracyCheckerError: why the app was refused.
package com.github.javiersantos.piracychecker.enums;

public enum PiracyCheckerError {
    NOT_LICENSED("The licence server did not confirm a licence for this user."),
    SIGNATURE_NOT_VALID("The app's signature is not the expected one."),
    INVALID_INSTALLER_ID("The app was not installed from an allowed store."),
    PIRATE_APP_INSTALLED("A piracy app is installed.");

    private final String text;

    PiracyCheckerError(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
