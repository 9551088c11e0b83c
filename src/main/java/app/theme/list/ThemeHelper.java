/*
 * Caches the pattern, number-pad and extra theme lists in one lazily created instance and picks a
 * theme by type and index. getTheme reads the stored type from ThemeManager2 and passes it on.
 * getThemeForType uses the stored index only when the requested type equals the stored type.
 * getThemeAt maps the type to a list and casts the entry to the caller's T.
 */
package app.theme.list;

import android.content.Context;
import android.util.Log;

import app.theme.model.NumberPadTheme;
import app.theme.model.PatternTheme;
import app.theme.model.ThemeBase;
import lock.settings.data.manager.ThemeManager2;

import java.util.ArrayList;

public class ThemeHelper<T extends ThemeBase> {

    /**
     * Raw type shared by every caller, so T is fixed only by the cast at each call site.
     */
    private static ThemeHelper instance;

    private ArrayList<PatternTheme> patternThemes;
    private ArrayList<NumberPadTheme> numberThemes;
    private ArrayList<Object> extraThemes;


    /**
     * The context is never read, so any Context can be passed.
     */
    @Deprecated
    public ThemeHelper(Context mContext) {

        patternThemes = new PatternThemeList().getThemes();
        numberThemes = new NumberPadThemeList().getThemes();
        extraThemes = new ThemeExtras().getThemeObjects();
    }

    public static ThemeHelper getInstance(Context applicationContext) {
        if (null == instance) {
            instance = new ThemeHelper(applicationContext);
        }

        return instance;
    }


    private ArrayList<NumberPadTheme> getNumberThemes() {
        return numberThemes;
    }

    private ArrayList<PatternTheme> getPatternThemes() {
        return patternThemes;
    }

    public T getTheme(Context context) {

        int type = ThemeManager2.getInstance().getThemeType(context);
        return getThemeForType(context, type);
    }

    public T getThemeForType(Context context, int type) {

        int index = 0;

        // Example: stored type 1 and index 3 with requested type 1 gives index 3. Requested type 0
        // while the stored type is 1 gives index 0, as does a negative stored index.
        if (type == ThemeManager2.getInstance().getThemeType(context) && getThemeManager().getThemeIndex(context) >= 0) {
            index = ThemeManager2.getInstance().getThemeIndex(context);
        }

        Log.i("ThemeHelper", "getTheme, type : " + type + " index : " + index);

        return getThemeAt(index, type);

    }

    private ArrayList<Object> getExtraThemes() {
        return extraThemes;
    }

    // type 2: extra themes, type 1: number pad themes, otherwise pattern themes
    public T getThemeAt(int index, int themeType) {
        if (themeType == 2) {
            // The casts are unchecked, so a mismatched T shows up as ClassCastException where the
            // result is used. The index reaches the extra list unchecked, so an index outside it
            // throws IndexOutOfBoundsException.
            return (T) getExtraThemes().get(index);

        } else if (themeType == 1) {
            if (index >= getPatternThemes().size()) {
                index = 0;
            }
            return (T) getNumberThemes().get(index);
        } else {
            // An index at or past the list size falls back to 0; example: index 5 with one pattern
            // theme returns the first theme.
            if (index >= getPatternThemes().size()) {
                index = 0;
            }
            return (T) getPatternThemes().get(index);
        }
    }

    public ThemeManager2 getThemeManager() {
        return ThemeManager2.getInstance();
    }

}
