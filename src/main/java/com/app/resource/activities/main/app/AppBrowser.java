/*
 * Lists the APK files that MediaStore knows about, as the "app" category of the shared file-list
 * machinery. createAppsRoot builds the top entry for this category. The constructor hands the
 * listener, caching and asynchronous loading to the base class through FileListBuilder. The base
 * class calls fetchFiles to get the entries, and each entry copies its size and modification time
 * from the file on disk.
 */
package com.app.resource.activities.main.app;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.cloud.util.MediaStoreHelper;

import com.app.resource.activities.base.BaseFileList;
import com.app.resource.activities.base.FileListCallback;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppBrowser extends BaseFileList {

    /**
     * Builds the top entry of the category: the literal path "root" marks the top level, and the
     * type "app" tags it as belonging to this list.
     */
    public static FileInfo createAppsRoot(Context context) {
        FileInfo inf = new FileInfo();
        inf.setPath("root");
        inf.setName(context.getString(R.string.txt_apps));
        inf.setType("app");
        return inf;
    }

    /**
     * The builder collects the settings and writes them into this instance only when applyTo runs,
     * so applyTo must come last.
     */
    public AppBrowser(Context context, FileListCallback listener) {
        FileListBuilder builder = new FileListBuilder(context, "app");
        builder.setListener(listener);
        builder.setCacheEnabled(true);
        builder.setAsync(true);
        builder.applyTo(this);
    }

    @Override
    protected List<FileInfo> fetchFiles() {
        List<FileInfo> files = new ArrayList<>();
        try {

            Uri uri = MediaStore.Files.getContentUri("external");
            // The selection matches rows whose _data column ends in ".apk" and ANDs on the
            // recycle-bin condition from MediaStoreHelper. The sort order puts the newest first.
            String selection = "_data LIKE '%.apk'  AND " + MediaStoreHelper.getRecycleBinSelection(context);
            Cursor cursor = context.getContentResolver().query(uri,
                    null, selection, null,
                    "date_modified DESC");
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves the cursor after the last row, so the
                // loop body never runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File itemCurrent = new File(path);
                    // Rows whose file is gone from disk are dropped, so the list can be shorter
                    // than the cursor's row count.
                    if(itemCurrent.exists()) {

                        FileInfo file = new FileInfo (path,itemCurrent.getName());
                        file.sizeFile = itemCurrent.length();
                        file.isDirectory = false;
                        file.modifyTime = itemCurrent.lastModified();
                        files.add(file);
                    }

                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception exp) {

        }
        // If the query or the loop throws, the catch swallows it and the entries gathered so far
        // are returned.
        return files;
    }
}
