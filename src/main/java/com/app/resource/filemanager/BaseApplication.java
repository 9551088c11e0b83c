package com.app.resource.filemanager;

import android.content.Context;
import android.os.Environment;

import app.cloud.util.AppDataPermissionUtils;
import app.data.BookMarkRepository;

import com.google.android.utils.language.LBaseApplication;

/**
 * Application of the file manager. It holds the one bookmark store (which also keeps app labels
 * by package) and the storage state that the home screen reads.
 */
public class BaseApplication extends LBaseApplication {

    private static BaseApplication instance;

    private BookMarkRepository helper;

    /**
     * True while external storage is mounted and watching it for new files is not restricted.
     * Updated by refreshStorage().
     */
    public boolean storageReady;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        refreshStorage();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * The store is opened on first use and the same one is returned afterwards.
     */
    public synchronized BookMarkRepository getHelper() {
        if (helper == null) {
            helper = new BookMarkRepository(this);
        }
        return helper;
    }

    public void refreshStorage() {
        storageReady = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !AppDataPermissionUtils.isRestricted(this);
    }
}
