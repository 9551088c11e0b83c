/*
 * Pages through the external MediaStore files table for media files modified in the last 30 days,
 * newest first, 50 rows per page. fetchFiles restarts at page 0 and clears reachedEnd, while
 * loadFiles continues with the current page and flag. Both use queryRecentFiles, which sets
 * reachedEnd when a page is short, when the cursor is null or when the query fails.
 */
package com.app.resource.activities.main.recent;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.files.util.FileOperations;
import app.cloud.util.FileUtils2;
import app.cloud.util.MediaStoreHelper;

import com.app.resource.activities.base.BaseFileList;
import com.app.resource.activities.base.FileListCallback;
import com.app.resource.activities.base.FileLoader;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentFileBrowser extends BaseFileList implements FileLoader {
    public RecentFileBrowser(Context context, FileListCallback callback) {
        BaseFileList.FileListBuilder builder = new BaseFileList.FileListBuilder(context, "file_recent");
        builder.setListener(callback);
        builder.setAsync(true);
        builder.setLoadMore(true);
        // apply the configured options to this list
        builder.applyTo(this);
    }

    private List<FileInfo> queryRecentFiles() {
        List<FileInfo> files = new ArrayList<>();
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            String selection = "date_modified>=? AND " + MediaStoreHelper.getRecycleBinSelection(context);
            // The cutoff is in seconds, which is how date_modified is stored: now / 1000 minus
            // 2,592,000 (30 days of 86,400 seconds).
            String[] selectionArgs = {String.valueOf(System.currentTimeMillis() / 1000 - 30 * 24 * 60 * 60)};
            // LIMIT and OFFSET are appended to the sort order to page the query; for example, page
            // 2 reads rows 100 to 149.
            String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC LIMIT 50 OFFSET " + page * 50;
            Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                cursor.moveToFirst();
                // A page of fewer than 50 rows is treated as the last one. The check uses the raw
                // row count, before any filtering.
                if (cursor.getCount() < 50) {
                    reachedEnd = true;
                }
                List<String> otherFolders = new ArrayList<>();
                List<String> sdCardFolders = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File file = new File(path);
                    // A row is kept only if FileOperations.isMediaFile accepts it,
                    // shouldSkipFolder does not reject its folder and FileUtils2.isRecycleBinPath
                    // is false. File existence is not checked here.
                    if (FileOperations.isMediaFile(file)) {
                        if (!FileUtils2.shouldSkipFolder(file.getParentFile(), otherFolders, sdCardFolders) && !FileUtils2.isRecycleBinPath(file.getPath())) {
                            FileInfo fileInfo = new FileInfo(path, file.getName());
                            fileInfo.isDirectory = false;
                            fileInfo.sizeFile = file.length();
                            // date_modified is in seconds, so it is multiplied by 1000 to give
                            // milliseconds, matching File.lastModified.
                            fileInfo.modifyTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000;
                            files.add(fileInfo);
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            } else {
                reachedEnd = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            reachedEnd = true;
        }
        // keep paging while pages come back empty and the end is not reached; a failed query ends
        // the list
        if (!reachedEnd && files.isEmpty()) {
            // Each retry moves one page further; for example, a fully filtered page 0 leads
            // straight to page 1. The returned list may therefore come from a later page than the
            // one first asked for.
            page++;
            files = queryRecentFiles();
        }
        return files;
    }

    public static FileInfo createRootInfo() {
        FileInfo info = new FileInfo();
        info.setPath("root");
        info.setName(BaseApplication.getAppContext().getString(R.string.txt_recent));
        info.setType("file_recent");
        return info;
    }

    @Override
    public List<FileInfo> loadFiles() {
        return queryRecentFiles();
    }

    @Override
    protected List<FileInfo> fetchFiles() {
        // Resetting page and reachedEnd makes a fresh fetch start again from the newest files.
        page = 0;
        reachedEnd = false;
        return queryRecentFiles();
    }
}
