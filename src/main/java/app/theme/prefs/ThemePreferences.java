/*
 * Reads and writes theme and unlock settings in one private SharedPreferences file, through a
 * lazily created instance built from the application context. Getters return fixed defaults when a
 * key is absent: index 0, style 0, an empty password, and true for both boolean flags. Writers
 * open an editor, put one value and call apply. That updates the in-memory values at once, so a
 * read right after sees them, while the write to disk happens later in the background.
 */
package app.theme.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ThemePreferences {

    private static final String INDEX_THEME_DEFAULT = "INDEX_THEME_DEFAULT";
    public static final String UNLOCK_PASSWORD = "UNLOCK_PASSWORD";
    private static final String THEME_INDEX_SELECTED = "THEME_INDEX_SELECTED";
    private static final String IS_PATTERN_VISIBLE_ON_DRAWING = "IS_PATTERN_VISIBLE_ON_DRAWING";
    private static final String IS_USE_THEME_SUBJECT_DEFAULT = "IS_USE_THEME_SUBJECT_DEFAULT";
    private static final String CURRENT_THEME_STYLE = "CURRENT_THEME_STYLE";

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    public static ThemePreferences instance;

    /**
     * Any instance, singleton or not, reads the same preference file by name.
     */
    public ThemePreferences(Context mContext) {
        preferences = mContext.getSharedPreferences("TohLockThemeSubjects", Context.MODE_PRIVATE);
    }

    public static ThemePreferences getInstance(Context context) {
        if (null == instance) {
            // Passing the application context keeps the cached instance from holding on to an
            // activity.
            instance = new ThemePreferences(context.getApplicationContext());
        }

        return instance;
    }

    public int getDefaultThemeIndex() {
        return preferences.getInt(INDEX_THEME_DEFAULT, 0);
    }

    public String getUnlockPassword() {
        return preferences.getString(UNLOCK_PASSWORD, "");
    }

    public int getSelectedThemeIndex() {
        return preferences.getInt(THEME_INDEX_SELECTED, 0);
    }

    public boolean isPatternVisibleOnDrawing() {
        return getBooleanPreference(IS_PATTERN_VISIBLE_ON_DRAWING, true);
    }

    public boolean isUseThemeSubjectDefault() {
        return preferences.getBoolean(IS_USE_THEME_SUBJECT_DEFAULT, true);
    }

    public void setCurrentThemeStyle(int style){
        // A new editor is taken on every write; the field only keeps the latest one.
        editor = preferences.edit();
        editor.putInt(CURRENT_THEME_STYLE, style);
        editor.apply();
    }

    public int getCurrentThemeStyle() {
        return preferences.getInt(CURRENT_THEME_STYLE, 0);
    }

    /**
     * Stores the given string exactly as passed, under UNLOCK_PASSWORD.
     */
    public void setUnlockPassword(String data) {
        Log.w("PreferencesThemeHelper", "saveLockedPassword");
        editor = preferences.edit();
        editor.putString(UNLOCK_PASSWORD, data);
        editor.apply();
    }

    /**
     * Reads any boolean key in this file; isPatternVisibleOnDrawing goes through it, while
     * isUseThemeSubjectDefault reads directly with the same result.
     */
    public boolean getBooleanPreference(String key, boolean def){
        return preferences.getBoolean(key,def);
    }

}
