package app.cloud.util;

import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.util.SPUtils;

public class AppSettings {

    /**
     * Returns the saved path, or the public Downloads directory when none is stored.
     */
    public static String getDownloadPath(Context context) {
        return SPUtils.getInstance().getString("cloud_download_path", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }

    public static boolean shouldShowHiddenFiles(Context context) {
        return SPUtils.getInstance().getBoolean("show_hidden_files", false);
    }
}
