/*
 * Checks and requests runtime permissions for storage, accounts and drawing over other apps,
 * through a lazily created shared instance that holds no other state. Requests use fixed request
 * codes: 1010 for accounts, 1002 for overlay settings and 1003 for storage. The calling activity
 * or fragment must match these codes in its result callbacks. Before API 23, the storage and
 * overlay checks report granted.
 */
package app.cloud.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PermissionHelper {

    private static PermissionHelper instance;

    /**
     * Created on the first call and reused by every later call.
     */
    public static PermissionHelper getInstance() {
        if(instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasAccountsPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasOverlayPermission(Context context) {
        // Settings.canDrawOverlays exists from API 23. The version check short-circuits, so older
        // devices never call it and count as granted.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public void requestAccountsPermission(Context context) {
        // Only an Activity can show the system prompt, so any other context does nothing.
        if(context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity)context, new String[]{Manifest.permission.GET_ACCOUNTS}, 1010);
        }
    }

    public void openOverlaySettings(Context context) {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // An Activity receives a result with code 1002; any other context just opens the settings
        // screen without a result.
        if(context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1002);
        }
        else {
            context.startActivity(intent);
        }
    }

    public void openOverlaySettings(Fragment fragment) {
        // The fragment must be attached, since the package name is taken from its activity.
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + fragment.getActivity().getPackageName()));
        fragment.startActivityForResult(intent, 1002);
    }

    public void requestStoragePermission(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Requesting from a detached fragment throws, so an unattached fragment is skipped.
            // Below API 23 nothing is requested.
            if(fragment.isAdded()) {
                fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1003);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // Only write access is tested, although read access is requested alongside it.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The watcher reads storage and shows its list over other apps, so it needs both.
     */
    public boolean hasRequiredPermissions(Context context) {
        return hasStoragePermission(context) && hasOverlayPermission(context);
    }
}
