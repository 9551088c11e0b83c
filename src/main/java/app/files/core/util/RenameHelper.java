/*
 * Forwards both calls unchanged to SdCardAccess, canRename to isAccessible and rename to
 * requestAccess, so the settings-write check must still come first.
 */
package app.files.core.util;

import android.app.Activity;
import android.content.Context;

import app.cloud.FileActionDialogs;
import app.core.files.util.SdCardAccess;

/**
 * Set as ringtone for the home screen's file menu, the same two steps as SdCardAccess.
 */
public class RenameHelper {

    public static boolean canRename(Activity activity, String path) {
        return SdCardAccess.isAccessible(activity, path);
    }

    public static void rename(Context context, String path, FileActionDialogs fileActions) {
        SdCardAccess.requestAccess(context, path, fileActions);
    }
}
