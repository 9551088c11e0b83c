/*
 * Drawable resource ids kept as fixed int constants, one per named drawable, so code can pass them
 * wherever Android expects a drawable id.
 */
package app.resource.ids;

public final class DrawableIds {

    public static final int blue_highlight_rectangle = 2131230835;
    public static final int box_circle_mask = 2131230837;
    public static final int boxlogo_white = 2131230838;
    public static final int boxsdk_dialog_warning = 2131230839;
    public static final int boxsdk_thumb_background = 2131230840;
    public static final int btn_blue_bordered = 2131230843;
    public static final int ic_box_contentsdk_add_grey_24dp = 2131230972;
    public static final int teal_rectangle = 2131231234;

}
