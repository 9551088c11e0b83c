/*
 * Keeps one persisted boolean in the default SPUtils store that turns off the app's background
 * storage watching, and offers the dialog that leads to it. requestPermission only shows the
 * dialog and records nothing; the caller's callback decides what the stop button does.
 * revokePermission is the call that writes the flag and stops ObserverService. isRestricted and
 * isBlocked read the same key, so they always agree.
 */
package app.cloud.util;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.resource.observer.ObserverService;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ServiceUtils;
import com.topdev.filemanager.R;

/**
 * The user's leave for the app to watch storage in the background: new-file notices and the
 * leftover-data offer after an app is removed. Once revoked, both stay off.
 */
public class AppDataPermissionUtils {
    private static final String KEY_REVOKED = "app_data_permission_revoked";

    /**
     * True once the leave was revoked: the observer service is not started and paths are not
     * tracked.
     */
    public static boolean isRestricted(Context context) {
        // An absent key reads as false, so nothing is restricted until a revoke has been recorded.
        return SPUtils.getInstance().getBoolean(KEY_REVOKED, false);
    }

    /**
     * True once the leave was revoked: no leftover-data dialog after an app is removed.
     */
    public static boolean isBlocked(Context context) {
        return SPUtils.getInstance().getBoolean(KEY_REVOKED, false);
    }

    /**
     * Explains the background watching and asks whether to stop it; callback runs on "stop".
     */
    public static void requestPermission(Context context, MaterialDialog.SingleButtonCallback callback) {
        // Only the positive button runs the caller's callback; cancel just dismisses the dialog
        // and leaves the flag as it was.
        new MaterialDialog.Builder(context)
                .title(R.string.app_name)
                .content(R.string.message_observer_description)
                .positiveText(R.string.button_stop)
                .negativeText(R.string.action_cancel)
                .onPositive(callback)
                .show();
    }

    /**
     * Records the revoke and stops the observer service if it is running.
     */
    public static void revokePermission(Context context) {
        SPUtils.getInstance().put(KEY_REVOKED, true);
        // The flag is written before this check, so the revoke is recorded whether or not the
        // service is running now.
        if (ServiceUtils.isServiceRunning(ObserverService.class)) {
            ObserverService.sendAction(context, "com.topdev.filemanager.stop_observe_all");
        }
    }
}
