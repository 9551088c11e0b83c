/*
 * Builds the list of number-pad themes: a single theme with fixed black and white colors, style 0,
 * a preview and background resource, and icon arrays for the keys in normal and active states. The
 * constructor fills the list. getThemes rebuilds it only if it is empty, then returns the live
 * list itself, not a copy.
 */
package app.theme.list;

import java.util.ArrayList;

import app.theme.model.NumberPadTheme;
import app.ThemeColors;
import app.ThemeResources;

public class NumberPadThemeList {

    private ArrayList<NumberPadTheme> themes = new ArrayList<>();

    public NumberPadThemeList() {
        initThemes();
    }

    private void initThemes() {
        // Replaces the list object rather than clearing it, so a list handed out earlier by
        // getThemes keeps its old contents after a rebuild.
        themes = new ArrayList<NumberPadTheme>();

        NumberPadTheme badgeSet1 = new NumberPadTheme();
        badgeSet1.setType(1);
        badgeSet1.setBlack(ThemeColors.black);
        badgeSet1.setWhite(ThemeColors.white);
        badgeSet1.setStyle(0);
        badgeSet1.setPreview(ThemeResources.passcode_preview1);
        badgeSet1.setBackground(ThemeResources.bg1);

        badgeSet1.setTextColor(ThemeColors.white);

        // Index i holds the icon for digit i, for 0 to 9, and index 10 holds the cross key, giving
        // 11 entries; numberActiveIcons below follows the same order.
        badgeSet1.numberIcons = new int[]{
                ThemeResources.number0, ThemeResources.number1, ThemeResources.number2,  ThemeResources.number3,
                ThemeResources.number4, ThemeResources.number5,  ThemeResources.number6, ThemeResources.number7,
                ThemeResources.number8, ThemeResources.number9,  ThemeResources.ic_cross
        };

        badgeSet1.numberActiveIcons = new int[]{
                ThemeResources.number0_active, ThemeResources.number1_active, ThemeResources.number2_active,  ThemeResources.number3_active,
                ThemeResources.number4_active, ThemeResources.number5_active,  ThemeResources.number6_active, ThemeResources.number7_active,
                ThemeResources.number8_active, ThemeResources.number9_active,  ThemeResources.ic_cross_active
        };

        // The clone is shallow, so the stored theme shares both icon arrays with badgeSet1.
        themes.add(badgeSet1.clone());
    }


    public ArrayList<NumberPadTheme> getThemes() {
        if (themes.isEmpty())
            initThemes();
        return themes;
    }
}
