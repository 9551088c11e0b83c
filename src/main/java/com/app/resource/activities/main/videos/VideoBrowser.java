/*
 * Loads every row of the external MediaStore video table, keeps the files that still exist, and
 * groups them by parent directory in filesByFolder. fetchFiles replaces the map and returns one
 * directory entry per folder, and onFilesLoaded rebuilds the map from a flat list already loaded.
 * getCachedFiles answers the "root", "allfile" and folder-path views from whichever of the two
 * filled the map last. The row count and every path are written to the debug log under the
 * "media_scan" tag.
 */
package com.app.resource.activities.main.videos;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import app.cloud.util.FileUtils;
import app.cloud.util.FileUtils2;
import app.cloud.util.MediaStoreHelper;
import app.cloud.util.ViewUtils;

import com.app.resource.activities.base.BaseFileList;
import com.app.resource.activities.base.FileListCallback;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoBrowser extends BaseFileList {
    /**
     * Maps a parent directory path to the videos found there. A list is only created right before
     * its first add, so none is empty. The map is replaced, never cleared.
     */
    private Map<String, List<FileInfo>> filesByFolder = new HashMap<>();

    public VideoBrowser(Context context, FileListCallback callback) {
        BaseFileList.FileListBuilder builder = new BaseFileList.FileListBuilder(context, "video");
        builder.setListener(callback);
        builder.setCacheEnabled(true);
        builder.setAsync(true);
        // apply the configured options to this list
        builder.applyTo(this);
    }

    /**
     * Uses "root", the path getCachedFiles maps to the top-level view, and the same "video" type
     * passed to the builder.
     */
    public static FileInfo createRootInfo(Context context) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath("root");
        fileInfo.setName(context.getString(R.string.txt_videos));
        fileInfo.setType("video");
        return fileInfo;
    }

    /**
     * Folder order follows HashMap iteration, while files within one folder keep cursor order.
     */
    private List<FileInfo> allFiles() {
        List<FileInfo> files = new ArrayList<>();
        for (String key : filesByFolder.keySet()) {
            files.addAll(filesByFolder.get(key));
        }
        return files;
    }

    /**
     * Builds folder summaries from the current map without a query. Each entry gets the child
     * count, the last video added as thumbnail, and the directory's own modify time, which
     * File.lastModified gives as 0 if the directory is gone.
     */
    private List<FileInfo> buildFolderList() {
        List<FileInfo> folders = new ArrayList<>();
        for (String path : filesByFolder.keySet()) {
            FileInfo folderInfo = new FileInfo();
            folderInfo.setPath(path);
            folderInfo.isDirectory = true;
            folderInfo.setName(FileUtils.getFileName(path));
            List<FileInfo> filesInFolder = filesByFolder.get(path);
            folderInfo.childFiles = filesInFolder == null ? 0 : filesInFolder.size();
            // A null or empty list makes childFiles 0 and get(-1) throw. The catch leaves the
            // thumbnail unset instead of dropping the whole list.
            try {
                folderInfo.thumbnailPath = filesByFolder.get(path).get(folderInfo.childFiles - 1).getPath();
            } catch (Exception ignored) {
            }
            folderInfo.modifyTime = new File(path).lastModified();
            folders.add(folderInfo);
        }
        return folders;
    }

    @Override
    protected List<FileInfo> fetchFiles() {
        try {
            // The map is replaced before the query, so if the query fails only this run's partial
            // results remain.
            filesByFolder = new HashMap<>();
            final String[] projection = {
                    MediaStore.Video.Media.DATA,
            };
            Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Only the DATA path column is read, with the selection from
            // MediaStoreHelper.getRecycleBinSelection.
            Cursor cur = context.getContentResolver().query(videosUri, projection, MediaStoreHelper.getRecycleBinSelection(context), null, null);
            if (cur != null && cur.moveToFirst()) {
                Log.d("media_scan", "command :: countVideo :: " + cur.getCount());
                do {
                    String filePath = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    File file = new File(filePath);
                    FileUtils2.isInSdCard(context, filePath);
                    Log.d("media_scan", "command :: path ::" + filePath);
                    // MediaStore rows whose file no longer exists are dropped here.
                    if (file.exists()) {
                        FileInfo fileInfo = new FileInfo(file.getPath(), file.getName());
                        fileInfo.isDirectory = false;
                        fileInfo.sizeFile = file.length();
                        fileInfo.modifyTime = file.lastModified();
                        // Example: /sdcard/Movies/a.mp4 and /sdcard/Movies/b.mp4 share the key
                        // /sdcard/Movies.
                        String path = file.getParentFile().getAbsolutePath();
                        List<FileInfo> files;
                        if (!filesByFolder.containsKey(path)) {
                            files = new ArrayList<>();
                            filesByFolder.put(file.getParent(), files);
                        } else {
                            files = filesByFolder.get(path);
                        }
                        files.add(fileInfo);
                    }
                } while (cur.moveToNext());
                cur.close();
            }
        } catch (Exception e) {
        }

        // Produces the same summary as buildFolderList but inline and without the try. Every list
        // is non-empty here, so childFiles - 1 is at least 0. This loop runs even after a
        // swallowed query exception.
        List<FileInfo> folders = new ArrayList<>();
        for (String path : filesByFolder.keySet()) {
            FileInfo folderInfo = new FileInfo();
            folderInfo.setPath(path);
            folderInfo.isDirectory = true;
            folderInfo.setName(FileUtils.getFileName(path));
            folderInfo.childFiles = filesByFolder.get(path).size();
            folderInfo.thumbnailPath = filesByFolder.get(path).get(folderInfo.childFiles - 1).getPath();
            folderInfo.modifyTime = new File(path).lastModified();
            folders.add(folderInfo);
        }
        return folders;
    }

    @Override
    public List<FileInfo> getCachedFiles(String path) {
        // "root" gives folder entries in the group-media view and a flat list otherwise, and
        // "allfile" is always flat. Any other non-empty path returns that folder's list, or null
        // for an unknown path. A null or empty path gives a fresh empty list.
        if ("root".equals(path)) {
            if (ViewUtils.isGroupMediaView(context)) {
                return buildFolderList();
            } else {
                return allFiles();
            }
        } else if ("allfile".equals(path)) {
            return allFiles();
        } else if (path != null && !path.isEmpty()) {
            return filesByFolder.get(path);
        }
        return new ArrayList<>();
    }

    @Override
    protected void onFilesLoaded(List<FileInfo> files) {
        // Regroups a flat list, such as a cached one, by the same parent-directory keys as
        // fetchFiles, so later getCachedFiles calls see it.
        filesByFolder = new HashMap<>();
        for (FileInfo fileInfo : files) {
            File file = new File(fileInfo.getPath());
            String path = file.getParentFile().getAbsolutePath();
            List<FileInfo> filesInFolder;
            if (!filesByFolder.containsKey(path)) {
                filesInFolder = new ArrayList<>();
                filesByFolder.put(file.getParent(), filesInFolder);
            } else {
                filesInFolder = filesByFolder.get(path);
            }
            filesInFolder.add(fileInfo);
        }
    }
}
