/*
 * Pattern-lock theme adding a line color, which defaults to ThemeColors.white_transparent, and
 * nine-slot normal and active button icon arrays. clone is shallow, so copies share those arrays.
 */
package app.theme.model;

import app.ThemeColors;

public class PatternTheme extends ThemeBase implements Cloneable {


    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    int lineColor = ThemeColors.white_transparent;
	public int buttonIcons[] = new int[9];
	public int buttonActiveIcons[] = new int[9];



	@Override
	public PatternTheme clone() {
		try {

			return (PatternTheme) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}
}
