/*
 * Reads name strings for the running app and for other packages: a labelled version string, an
 * installed package's label, or a name held in the app's cached app data. Failed lookups return an
 * empty string or the literal "(unknown)" instead of throwing.
 */
package app.cloud.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.appdata.AppData;
import com.topdev.filemanager.R;

public class AppInfo {

    public static String getAppVersionText(Context context) {
        try {
            // Any failure returns an empty string, so callers can display the result directly.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return context.getResources().getString(R.string.app_version) + " " + versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppLabel(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // A package that is not installed yields the placeholder instead of an exception.
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        return applicationName;
    }

    public static String getAppNameFromCache(String packageName) {
        // Only the cache is consulted, so an entry missing from it gives "(unknown)" without
        // querying the package manager.
        AppData appData = BaseApplication.getInstance().getHelper().findAppData(packageName);
        if(appData != null) {
            return appData.getAppname();
        }

        return "(unknown)";
    }

}
