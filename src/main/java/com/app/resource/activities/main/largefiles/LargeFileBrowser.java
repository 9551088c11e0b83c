/*
 * Lists every file in the external MediaStore files table that still exists and is at least 5 MiB,
 * newest first. The result is one flat list, with no folder grouping and no caching enabled on the
 * builder. The root entry from createRootInfo labels this view with the "file_large" type.
 */
package com.app.resource.activities.main.largefiles;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.cloud.util.MediaStoreHelper;

import com.app.resource.activities.base.BaseFileList;
import com.app.resource.activities.base.FileListCallback;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LargeFileBrowser extends BaseFileList {

    public LargeFileBrowser(Context context, FileListCallback callback) {
        BaseFileList.FileListBuilder builder = new BaseFileList.FileListBuilder(context, "file");
        builder.setListener(callback);
        // apply the configured options to this list
        builder.applyTo(this);
    }

    /**
     * Reads its label through the application context, so it needs no Context argument.
     */
    public static FileInfo createRootInfo() {
        FileInfo key = new FileInfo();
        key.setPath("root");
        key.setName(BaseApplication.getAppContext().getString(R.string.txt_large_file));
        key.setType("file_large");
        return key;
    }

    @Override
    protected List<FileInfo> fetchFiles() {
        List<FileInfo> files = new ArrayList<>();
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            String selection = MediaStoreHelper.getRecycleBinSelection(context);
            // A null projection returns all columns, and sorting by DATE_MODIFIED DESC puts the
            // newest files first in the result.
            Cursor cursor = context.getContentResolver().query(uri, null, selection, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC ");
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File file = new File(path);
                    // 5 * 1024 * 1024 is 5,242,880 bytes, so a file of 5,242,879 bytes is skipped.
                    // Size and modify time are taken from disk, not from the cursor.
                    if (file.exists() && file.length() >= 5 * 1024 * 1024) {
                        FileInfo fileInfo = new FileInfo(path, file.getName());
                        fileInfo.sizeFile = file.length();
                        fileInfo.isDirectory = false;
                        fileInfo.modifyTime = file.lastModified();
                        files.add(fileInfo);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            // The error is printed, and the files collected before the failure are still returned.
            e.printStackTrace();
        }
        return files;
    }
}
