/*
 * Thin wrapper that reads and writes the lock type and password through the ThemeManager2
 * singleton, passing the context given at construction on each call; getPrefs fetches the
 * singleton fresh every time.
 */
package com.app.resource.passcode.setup;

import android.content.Context;

import lock.settings.data.manager.ThemeManager2;

public class LockPreferences {
    private Context context;

    public LockPreferences(Context context) {
        this.context = context;
    }

    public ThemeManager2 getPrefs() {
        return ThemeManager2.getInstance();
    }

    public void saveLockType(int lockType) {
        getPrefs().setLockType(context, lockType);
    }

    public int loadLockType() {
        return getPrefs().getLockType(context);
    }

    public void savePassword(String pass) {
        getPrefs().setPassword(context, pass);
    }
}
