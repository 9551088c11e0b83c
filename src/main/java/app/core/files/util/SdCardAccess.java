/*
 * Checks that the app may write system settings, then passes a file path to
 * MediaStoreHelper.setAsRingtone. Callers call isAccessible first and call requestAccess only when
 * it returned true. On false, the system settings screen has been launched and nothing else
 * happens.
 */
package app.core.files.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.cloud.FileActionDialogs;
import app.cloud.util.MediaStoreHelper;

/**
 * Set as ringtone for the file menu: the app first needs the system-settings write grant, then the
 * file becomes the default ringtone.
 */
public class SdCardAccess {

    /**
     * True when the app may change system settings. Otherwise the system screen that grants it is
     * opened (request 1023) and false is returned; the user then picks the action again.
     */
    public static boolean isAccessible(Activity activity, String path) {
        // Below API level M there is no runtime grant to check, so the check passes without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity)) {
            return true;
        }
        // The package: URI opens the settings page for this app alone; the user's return reaches
        // the activity's onActivityResult under request code 1023.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 1023);
        return false;
    }

    /**
     * Makes the file the default ringtone. The dialogs are not needed for this step; the file is
     * only read.
     */
    public static void requestAccess(Context context, String path, FileActionDialogs fileActions) {
        MediaStoreHelper.setAsRingtone(context, path);
    }
}
