/*
 * Scans the whole external MediaStore video table and keeps readable, non-hidden files whose
 * folder FileUtils2.shouldSkipFolder does not reject. It groups them by parent directory and
 * returns one entry per folder with its child count. sdCardSize and otherSize accumulate during
 * the scan, split by FileUtils2.isInSdCard, and each scanFolders call resets them to 0 first.
 */
package com.app.resource.activities.main.videos;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.cloud.util.FileUtils;
import app.cloud.util.FileUtils2;

import com.app.resource.models.actionfile.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoFolderScanner {
    private Context context;
    private List<FileInfo> folders;
    /**
     * Maps a parent directory path to the kept videos; rebuilt on every scan.
     */
    private Map<String, List<FileInfo>> filesByFolder;
    /**
     * Both start at 0 and are zeroed again by each scan before counting.
     */
    private long otherSize = 0, sdCardSize = 0;

    public VideoFolderScanner(Context context) {
        this.context = context;
        folders = new ArrayList<>();
        filesByFolder = new HashMap<>();
    }

    public long getSdCardSize() {
        return sdCardSize;
    }


    public long getOtherSize() {
        return otherSize;
    }


    public List<FileInfo> scanFolders() {
        try {
            otherSize = 0;
            sdCardSize = 0;
            filesByFolder = new HashMap<>();
            folders = new ArrayList<>();
            final String[] projection = {
                    MediaStore.Video.Media.DATA,
            };
            Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // No selection is passed, so every video row is examined.
            Cursor cur = context.getContentResolver().query(videosUri, projection, null, null, null);
            if (cur != null) {
                // If the cursor is empty, moveToFirst leaves it after the last row and the loop is
                // skipped.
                cur.moveToFirst();
                // These lists are shared by every shouldSkipFolder call within one scan, so
                // whatever it stores in them persists across rows.
                List<String> otherDirs = new ArrayList<>();
                List<String> sdCardDirs = new ArrayList<>();
                while (!cur.isAfterLast()) {
                    String filePath = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    File file = new File(filePath);
                    boolean isSdCard = FileUtils2.isInSdCard(context, filePath);
                    if (file.exists() && file.canRead() && !file.isHidden() && !FileUtils2.shouldSkipFolder(file.getParentFile(), otherDirs, sdCardDirs)) {
                        FileInfo fileInfo = new FileInfo(file.getPath(), file.getName());
                        fileInfo.isDirectory = false;
                        fileInfo.sizeFile = file.length();
                        otherSize++;
                        String path = file.getParentFile().getAbsolutePath();
                        List<FileInfo> files;
                        if (!filesByFolder.containsKey(path)) {
                            files = new ArrayList<>();
                            filesByFolder.put(file.getParent(), files);
                        } else {
                            files = filesByFolder.get(path);
                        }
                        files.add(fileInfo);

                        // Adds the file's byte length to sdCardSize when isInSdCard reported the
                        // SD card, and to otherSize otherwise.
                        if (isSdCard) {
                            sdCardSize += file.length();
                        } else {
                            otherSize += file.length();
                        }
                    }
                    cur.moveToNext();
                }
                cur.close();
            }
        } catch (Exception e) {
        }


        // Folder entries carry only path, name, child count and the directory flag; unlike the
        // image scanner, no thumbnail is set. Each list holds at least one video, and this loop
        // runs even if the query threw.
        for (String path : filesByFolder.keySet()) {
            FileInfo folderInfo = new FileInfo(path, FileUtils.getFileName(path));
            folderInfo.childFiles = filesByFolder.get(path).size();
            folderInfo.isDirectory = true;
            folders.add(folderInfo);
        }

        return folders;
    }
}
