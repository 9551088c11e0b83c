/*
 * Scans MediaStore's audio table and groups the files that qualify by parent folder. It sums their
 * sizes into SD card and other-storage totals and returns one directory entry per folder. A file
 * qualifies if it exists, is readable, is not hidden, sits in a folder that FileUtils2 does not
 * skip, and has a name that FileUtils2 accepts as audio. Read the getters after scanFolders; each
 * scan resets the map, the list and both totals.
 */
package com.app.resource.activities.main.audio;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import app.cloud.util.FileUtils;
import app.cloud.util.FileUtils2;

import com.app.resource.models.actionfile.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioSizeCalculator {

    private List<FileInfo> folders;
    private Map<String, List<FileInfo>> foldersByPath;
    private Context context;
    private long internalSize = 0;
    private long externalSize = 0;

    public  AudioSizeCalculator(Context context) {
        folders = new ArrayList<>();
        foldersByPath = new HashMap<String, List<FileInfo>>();
        this.context = context;
    }

    public long getExternalSize() {
        return externalSize;
    }


    public long getInternalSize() {
        return internalSize;
    }

    public List<FileInfo> scanFolders() {
        try {
            foldersByPath = new HashMap<String, List<FileInfo>>();
            folders = new ArrayList<>();
            internalSize = 0;
            externalSize = 0;
            // Only the DATA column is fetched, and there is no selection, so the recycle-bin
            // condition that AudioBrowser uses is not applied here.
            String[] projection = {MediaStore.Images.Media.DATA};
            android.net.Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // The same two lists go to every shouldSkipFolder call within one scan, so
                // whatever that helper stores in them carries from row to row. They are new for
                // each scan.
                List<String> trustedFolders = new ArrayList<>();
                List<String> ignoredFolders = new ArrayList<>();
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File itemCurrent = new File(path);
                    boolean isInSdcard = FileUtils2.isInSdCard(context, path);
                    // The cheap file checks come first, then the folder check, then the name
                    // check, and a row must pass all of them to be counted.
                    if (itemCurrent.exists() && itemCurrent.canRead() && !itemCurrent.isHidden()) {
                        if (!FileUtils2.shouldSkipFolder(itemCurrent.getParentFile(), trustedFolders, ignoredFolders)) {
                            if (FileUtils2.isAudioFile(itemCurrent.getName())) {
                                FileInfo fileInfo = new FileInfo(itemCurrent.getPath(), itemCurrent.getName());
                                fileInfo.isDirectory=false;
                                fileInfo.sizeFile = itemCurrent.length();
                                String paths = itemCurrent.getParentFile().getAbsolutePath();
                                List<FileInfo> folderFiles = null;
                                if (!foldersByPath.containsKey(paths)) {
                                    folderFiles = new ArrayList<>();
                                    foldersByPath.put(itemCurrent.getParent(), folderFiles);
                                } else folderFiles = foldersByPath.get(paths);
                                folderFiles.add(fileInfo);
                                // Only files that pass every filter add to a total. For example,
                                // two 4 MB songs on the SD card and one 3 MB song elsewhere give
                                // externalSize 8 MB and internalSize 3 MB.
                                if(isInSdcard)
                                    externalSize+=itemCurrent.length();
                                else
                                    internalSize+=itemCurrent.length();
                            }

                        }
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {

        }
        // The folder entries are built after the cursor is done, even when the scan threw partway.
        // For example, /music/a.mp3 and /music/b.mp3 become a single /music entry with childFiles
        // 2.
        for (String path : foldersByPath.keySet()) {
            FileInfo info = new FileInfo(path, FileUtils.getFileName(path));
            info.childFiles = foldersByPath.get(path).size();
            info.isDirectory = true;
            folders.add(info);

        }
        return folders;
    }
}
