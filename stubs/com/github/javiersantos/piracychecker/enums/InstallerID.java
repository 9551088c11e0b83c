// Stand-in for PiracyChecker's InstallerID: the stores an install may come from.
package com.github.javiersantos.piracychecker.enums;

public enum InstallerID {
    GOOGLE_PLAY("com.android.vending"), AMAZON_APP_STORE("com.amazon.venezia"), GALAXY_APPS("com.sec.android.app.samsungapps");

    private final String text;

    InstallerID(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
