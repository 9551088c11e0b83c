/*
 * Keeps the lock settings in a singleton created on first use: the lock type goes in its own
 * private SharedPreferences file, and the password and selected theme index go through
 * ThemePreferences.
 */
package lock.settings.data.manager;

import android.content.Context;

import app.theme.prefs.ThemePreferences;

/**
 * Lock settings: the lock type (0 pattern, 1 passcode), the saved password and the theme
 * selection. Everything lives in the ThemePreferences file, so the password is the one
 * ThemePreferences keeps as UNLOCK_PASSWORD.
 */
public class ThemeManager2 {

    private static final String PREFS_NAME = "TohLockThemeSubjects";
    private static final String LOCK_TYPE = "LOCK_TYPE";

    private static ThemeManager2 instance;

    public static ThemeManager2 getInstance() {
        if (instance == null) {
            instance = new ThemeManager2();
        }
        return instance;
    }

    public void setLockType(Context context, int lockType) {
        // apply writes to disk in the background, and a getLockType call right after already sees
        // the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(LOCK_TYPE, lockType).apply();
    }

    /**
     * Returns 0 (pattern) until a lock type has been saved.
     */
    public int getLockType(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(LOCK_TYPE, 0);
    }

    public void setPassword(Context context, String password) {
        ThemePreferences.getInstance(context).setUnlockPassword(password);
    }

    /**
     * Returns an empty string when no password has been saved.
     */
    public String getPassword(Context context) {
        return ThemePreferences.getInstance(context).getUnlockPassword();
    }

    /**
     * The theme type follows the lock type: pattern themes for a pattern lock, number pad themes
     * for a passcode lock.
     */
    public int getThemeType(Context context) {
        // The value is the lock type itself, matching the theme types that PatternView (0) and
        // PasscodeView (1) ask ThemeHelper for.
        return getLockType(context);
    }

    public int getThemeIndex(Context context) {
        return ThemePreferences.getInstance(context).getSelectedThemeIndex();
    }
}
