/*
 * Gives the lock themes a fixed set of drawable id names: a passcode preview, a pattern preview,
 * one background and the pattern button, idle and pressed. It also has one key per digit plus a
 * cross key, each with a matching _active id. Every field is a compile-time constant, so javac
 * copies the value into each class that reads it. Changing a value therefore means rebuilding
 * those callers as well.
 */
package app;

/**
 * Drawable ids of the theme pictures (previews, background, pattern buttons, number keys). The
 * lock library's pictures are not part of this app, so every id is 0, meaning "no picture": the
 * lock views draw their buttons and keys themselves with the theme colors.
 */
public class ThemeResources {

    public static final int passcode_preview1 = 0;
    public static final int pattern_preview1 = 0;
    public static final int bg1 = 0;

    public static final int btn_white = 0;
    public static final int btn_active_white = 0;

    /**
     * Idle key ids, one per digit from 0 to 9, with ic_cross after them.
     */
    public static final int number0 = 0;
    public static final int number1 = 0;
    public static final int number2 = 0;
    public static final int number3 = 0;
    public static final int number4 = 0;
    public static final int number5 = 0;
    public static final int number6 = 0;
    public static final int number7 = 0;
    public static final int number8 = 0;
    public static final int number9 = 0;
    public static final int ic_cross = 0;

    /**
     * The same names as the idle keys with _active appended, one for one, so a key's pressed id is
     * found by name.
     */
    public static final int number0_active = 0;
    public static final int number1_active = 0;
    public static final int number2_active = 0;
    public static final int number3_active = 0;
    public static final int number4_active = 0;
    public static final int number5_active = 0;
    public static final int number6_active = 0;
    public static final int number7_active = 0;
    public static final int number8_active = 0;
    public static final int number9_active = 0;
    public static final int ic_cross_active = 0;
}
