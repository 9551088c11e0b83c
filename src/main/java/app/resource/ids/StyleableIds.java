/*
 * Attribute ids for the BezelImageView styleable, plus each attribute's index into that array for
 * reading its typed value.
 */
package app.resource.ids;

public final class StyleableIds {

    public static final int[] BezelImageView = { 2130968673, 2130968832, 2130969112 };

    public static final int BezelImageView_borderDrawable = 0;

    public static final int BezelImageView_desaturateOnPress = 1;

    public static final int BezelImageView_maskDrawable = 2;
}
