/*
 * Loads audio files from MediaStore and groups them by parent folder in folderMap. fetchFiles,
 * getCachedFiles and onFilesLoaded all share that map. fetchFiles rebuilds the map from the query
 * and returns one folder entry per key. getCachedFiles then answers from the map with a flat list,
 * the folder list, or one folder's files. onFilesLoaded rebuilds the map from a flat list that has
 * already been loaded. ViewUtils.isGroupMediaView decides whether the top level shows folders or
 * files.
 */
package com.app.resource.activities.main.audio;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import app.cloud.util.FileUtils;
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

public class AudioBrowser extends BaseFileList {

    /**
     * Keys are parent-folder paths and values are that folder's audio files in cursor order. The
     * map is replaced as a whole on each fetch or load rather than edited.
     */
    private Map<String, List<FileInfo>> folderMap;

    public static FileInfo createAudioRoot(Context context) {
        FileInfo inf = new FileInfo();
        inf.setPath("root");
        inf.setName(context.getString(R.string.txt_audios));
        inf.setType("audio");
        return inf;
    }

    public AudioBrowser(Context context, FileListCallback listener) {
        folderMap = new HashMap<>();
        FileListBuilder builder = new FileListBuilder(context, "audio");
        builder.setListener(listener);
        builder.setCacheEnabled(true);
        builder.setAsync(true);
        builder.applyTo(this);
    }


    /**
     * The flat list follows HashMap key order, so the order of folders is unspecified, while files
     * within a folder keep cursor order.
     */
    private List<FileInfo> allFiles() {
        List<FileInfo> files = new ArrayList<>();
        for (String key : folderMap.keySet()) {
            files.addAll(folderMap.get(key));
        }
        return files;
    }

    /**
     * Builds one directory entry per folder. childFiles holds the file count, and thumbnailPath
     * holds the path of the folder's last file.
     */
    private List<FileInfo> buildFolderList() {
        List<FileInfo> files = new ArrayList<>();
        for (String key : folderMap.keySet()) {
            FileInfo file = new FileInfo();
            file.setPath(key);
            file.isDirectory = true;
            file.setName(FileUtils.getFileName(key));
            file.childFiles = folderMap.get(key) == null ? 0 : folderMap.get(key).size();
            // For a folder with 3 files, childFiles is 3 and the thumbnail comes from index 2. An
            // empty list makes the index -1; the get throws, the catch swallows it, and
            // thumbnailPath is left unset.
            try {
                file.thumbnailPath = folderMap.get(key).get(file.childFiles - 1).getPath();
            } catch (Exception e) {

            }
            File item = new File(key);
            // The modification time is read from the folder itself on disk, not from its files.
            file.modifyTime = item.lastModified();
            files.add(file);
        }
        return files;
    }

    @Override
    protected List<FileInfo> fetchFiles() {
        try {
            folderMap = new HashMap<>();
            String selection = MediaStoreHelper.getRecycleBinSelection(context);
            // Only the DATA column is fetched, and the selection is just the recycle-bin
            // condition.
            String[] projection = {MediaStore.Images.Media.DATA};
            android.net.Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, null, null);
            // Testing moveToFirst here skips the do-while entirely when the cursor is empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File itemCurrent = new File(path);
                    // Skips files that no longer exist and anything under /system.
                    if (itemCurrent.exists() && !path.startsWith("/system")) {
                        FileInfo fileInfo = new FileInfo(itemCurrent.getPath(), itemCurrent.getName());
                        fileInfo.isDirectory=false;
                        fileInfo.sizeFile = itemCurrent.length();
                        fileInfo.modifyTime = itemCurrent.lastModified();
                        String paths = itemCurrent.getParentFile().getAbsolutePath();
                        List<FileInfo> folderFiles = null;
                        if (!folderMap.containsKey(paths)) {
                            folderFiles = new ArrayList<>();
                            folderMap.put(itemCurrent.getParent(), folderFiles);
                        } else folderFiles = folderMap.get(paths);
                        folderFiles.add(fileInfo);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {

        }
        // Returns folder entries, even when the top level is set to show files. The individual
        // files stay in folderMap, where getCachedFiles reads them.
        return buildFolderList();
    }


    @Override
    public List<FileInfo> getCachedFiles(String key) {
        List<FileInfo> cached = null;

        // "root" gives either the flat list or the folder list, depending on the view setting.
        // "allfile" always gives the flat list. Any other non-empty key is looked up as a folder
        // path, so an unknown path yields whatever the map returns for a missing key. A null or
        // empty key gives a new empty list.
        if ("root".equals(key)) {
            cached = !ViewUtils.isGroupMediaView(context) ? allFiles() : buildFolderList();

        } else if ("allfile".equals(key)) {
            cached = allFiles();
        } else cached = key != null && !key.isEmpty() ? folderMap.get(key) : new ArrayList<>();

        return cached;
    }

    @Override
    protected void onFilesLoaded(List<FileInfo> files) {
        // Regroups a flat list of files by parent folder with the same logic as fetchFiles, so
        // getCachedFiles can answer from cached files without a new query.
        folderMap = new HashMap<>();
        for (FileInfo fileInfo : files) {
            File itemCurrent = new File(fileInfo.getPath());
            String paths = itemCurrent.getParentFile().getAbsolutePath();
            List<FileInfo> folderFiles = null;
            if (!folderMap.containsKey(paths)) {
                folderFiles = new ArrayList<>();
                folderMap.put(itemCurrent.getParent(), folderFiles);
            } else folderFiles = folderMap.get(paths);
            folderFiles.add(fileInfo);

        }
    }
}
