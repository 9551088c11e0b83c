/*
 * Builds the list of pattern-lock themes: a single theme with fixed colors, line and text colors,
 * a preview and background, and the same white button icon in every normal slot and every active
 * slot.
 */
package app.theme.list;

import java.util.ArrayList;
import java.util.Arrays;

import app.theme.model.PatternTheme;
import app.ThemeColors;
import app.ThemeResources;

public class PatternThemeList {

	private ArrayList<PatternTheme> themes = new ArrayList<PatternTheme>();

	public PatternThemeList() {

		initThemes();
	}

	private void initThemes() {

        // Empties the existing list object instead of allocating a new one, so lists handed out
        // earlier see the refilled contents.
        themes.clear();

		PatternTheme short_8 = new PatternTheme();
        short_8.setType(0);
        short_8.setBlack(ThemeColors.black);
        short_8.setWhite(ThemeColors.white);
        short_8.setStyle(0);
        short_8.setLineColor(ThemeColors.line_color_1);
        short_8.setTextColor(ThemeColors.text_color_1);
        short_8.setPreview(ThemeResources.pattern_preview1);
        short_8.setBackground(ThemeResources.bg1);
        // The nine-slot arrays come from PatternTheme, so every dot uses one icon.
        Arrays.fill(short_8.buttonIcons, ThemeResources.btn_white);
        Arrays.fill(short_8.buttonActiveIcons, ThemeResources.btn_active_white);

        themes.add(short_8.clone());
	}

	public ArrayList<PatternTheme> getThemes() {

		if (themes.isEmpty()) {

			initThemes();

		}
		return themes;
    }
}
