/*
 * Holds fixed color ints that theme code reads by field name. Each is packed as 0xAARRGGBB, with
 * the alpha in the top byte.
 */
package app;

/**
 * Color values (ARGB) the lock themes start from. The lock screens sit on the app's light
 * background, so the line and text colors are dark enough to show on white.
 */
public class ThemeColors {

    public static final int black = 0xFF000000;
    public static final int white = 0xFFFFFFFF;
    public static final int white_transparent = 0x80FFFFFF;
    public static final int line_color_1 = 0xFF1565C0;
    public static final int text_color_1 = 0xFF616161;
}
