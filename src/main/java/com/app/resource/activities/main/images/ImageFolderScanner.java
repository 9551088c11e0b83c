/*
 * Scans all images in the external MediaStore table and keeps readable, non-hidden files whose
 * folder FileUtils2.shouldSkipFolder does not reject. It returns one directory entry per parent
 * folder. While scanning, it sums file sizes into two totals, split by whether
 * FileUtils2.isInSdCard reports the path as on the SD card. The getters report those totals from
 * the last scanFolders call and read 0 before any scan.
 */
package com.app.resource.activities.main.images;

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

public class ImageFolderScanner {

    private Context context;
    private List<FileInfo> folders;
    /**
     * Maps a parent directory path to the images kept in it; rebuilt at each scan.
     */
    private Map<String, List<FileInfo>> filesByFolder;
    /**
     * Byte totals of the kept images, reset to 0 at the start of every scan.
     */
    private long otherSize = 0, sdCardSize = 0;

    public ImageFolderScanner(Context context){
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

    public List<FileInfo> scanFolders(){
        try {
            filesByFolder = new HashMap<>();
            folders = new ArrayList<>();
            otherSize = 0;
            sdCardSize = 0;
            final String[] projection = {
                    MediaStore.Images.Media.DATA,
            };
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // No selection is passed, so every row in the image table is considered, unlike the
            // browsers, which filter with MediaStoreHelper.
            Cursor cur = context.getContentResolver().query(images, projection, null, null, null);
            if (cur != null && cur.moveToFirst()) {
                // These lists are created once per scan and handed to every shouldSkipFolder call,
                // so anything recorded in them carries over from row to row.
                List<String> tempOtherDir = new ArrayList<String>();
                List<String> tempSdCardDir = new ArrayList<String>();
                do {
                    String filePath = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    File file = new File(filePath);
                    boolean isSdCard = FileUtils2.isInSdCard(context, filePath);
                    if (file.exists() && file.canRead() && !file.isHidden() && !FileUtils2.shouldSkipFolder(file.getParentFile(), tempOtherDir, tempSdCardDir)) {
                        FileInfo fileInfo = new FileInfo(file.getPath(), file.getName());
                        fileInfo.isDirectory = false;
                        fileInfo.sizeFile = file.length();
                        String path = file.getParentFile().getAbsolutePath();
                        List<FileInfo> files;
                        if (!filesByFolder.containsKey(path)) {
                            files = new ArrayList<>();
                            filesByFolder.put(file.getParent(), files);
                        } else {
                            files = filesByFolder.get(path);
                        }
                        files.add(fileInfo);

                        // Example: a 2,000,000-byte photo on the SD card and a 500,000-byte photo
                        // elsewhere leave sdCardSize at 2,000,000 and otherSize at 500,000.
                        if (isSdCard) {
                            sdCardSize += file.length();
                        } else {
                            otherSize += file.length();
                        }
                    }
                } while (cur.moveToNext());
                cur.close();
            }
        } catch (Exception e) {
        }

        // Runs even after a swallowed exception and summarises whatever was collected. Each list
        // holds at least one image, so childFiles - 1 is never negative, and the thumbnail is the
        // last image added for that folder.
        for (String path : filesByFolder.keySet()) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setPath(path);
            fileInfo.isDirectory = true;
            fileInfo.setName(FileUtils.getFileName(path));
            fileInfo.childFiles = filesByFolder.get(path).size();
            fileInfo.thumbnailPath = filesByFolder.get(path).get(fileInfo.childFiles - 1).getPath();
            folders.add(fileInfo);
        }

        return folders;
    }

}
