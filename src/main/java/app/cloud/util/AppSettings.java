package app.cloud.util;

import android.content.Context;
import android.os.Environment;

import com.blankj.utilcode.util.SPUtils;
import com.google.api.services.drive.Drive;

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

    /**
     * "cloud_server" names a host:port on this machine that stands in for the Dropbox and Drive
     * servers; empty keeps their own hosts.
     */
    public static String getCloudServer() {
        return SPUtils.getInstance().getString("cloud_server", "");
    }

    public static String getDriveRootUrl() {
        return getCloudServer().isEmpty() ? Drive.DEFAULT_ROOT_URL : "http://" + getCloudServer() + "/";
    }
}
