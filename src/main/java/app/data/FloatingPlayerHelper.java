/*
 * The floating media player counts as enabled only when overlay permission is granted; then the
 * stored preference decides, and it defaults to on.
 */
package app.data;

import android.content.Context;

import app.cloud.util.PermissionHelper;

import com.blankj.utilcode.util.SPUtils;

public class FloatingPlayerHelper {
    public static boolean isFloatingPlayerEnabled(Context context){
        if (PermissionHelper.getInstance().hasOverlayPermission(context)){
           return SPUtils.getInstance().getBoolean("floating_media_player",true);
        }
        return false;
    }
}
