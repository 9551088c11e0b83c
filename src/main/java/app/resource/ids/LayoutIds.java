/*
 * Layout resource ids kept as fixed int constants, one per named layout, so code can pass them
 * wherever Android expects a layout id, such as when inflating a view.
 */
package app.resource.ids;

public final class LayoutIds {

    public static final int blocked_ip_error = 2131492921;
    public static final int boxsdk_activity_oauth = 2131492922;
    public static final int boxsdk_alert_dialog_text_entry = 2131492923;
    public static final int boxsdk_avatar_item = 2131492924;
    public static final int boxsdk_choose_auth_activity = 2131492925;
    public static final int boxsdk_list_item_account = 2131492926;
    public static final int boxsdk_list_item_new_account = 2131492927;
    public static final int ssl_certificate = 2131493132;
}
