/*
 * Base for the theme models shown here: it holds a style number and black and white color values.
 * The colors default to ThemeColors values, and the class has plain getters and setters.
 */
package app.theme.model;

import app.ThemeColors;

public class ThemeBase {

    /**
     * Left unset, style is 0, the int default.
     */
    public int style;
    public int black = ThemeColors.black;
    public int white = ThemeColors.white;

    public int getStyle() {
        return style;
    }

    public int getWhite() {
        return white;
    }

    public int getBlack() {
        return black;
    }

    public void setBlack(int black) {
        this.black = black;
    }

    public void setWhite(int white) {
        this.white = white;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setPreview(int resouce){

    }
    public void setBackground(int resource){

    }
    public void setTextColor(int textColor){

    }

    public void setType(int type){

    }

}
