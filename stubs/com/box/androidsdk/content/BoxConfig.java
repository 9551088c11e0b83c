// Stand-in for the Box Android SDK's BoxConfig: the SDK's static settings, plus the local folder that
// stands for the Box account (settable for tests and runs; by default <filesDir>/cloud/box).
package com.box.androidsdk.content;

import android.content.Context;

import java.io.File;

public class BoxConfig {
    public static boolean IS_LOG_ENABLED = false;
    public static String CLIENT_ID = null;
    public static String CLIENT_SECRET = null;
    public static String REDIRECT_URL = null;

    private static File localRoot;

    public static synchronized void setLocalRoot(File root) {
        localRoot = root;
    }

    /** The folder standing for the account's root folder (Box id "0"); created when missing. */
    public static synchronized File getLocalRoot(Context context) {
        File root = localRoot != null ? localRoot
                : new File(context.getApplicationContext().getFilesDir(), "cloud" + File.separator + "box");
        if (!root.isDirectory()) {
            root.mkdirs();
        }
        return root;
    }
}
