/*
 * Builds the numbers and lists behind a file-manager home screen from the device media database
 * and the file system. Most count methods run their own MediaStore query or directory listing.
 * They filter rows by whether the file is present or readable and return an int without touching
 * this object's lists. loadRecentFiles fills recentFiles with media files changed in the last
 * seven days, then calls groupFilesByTime, which rebuilds categoryKeys and filesByCategory, so
 * those two are only meaningful after that call. loadStorageFiles separately refills storageFiles
 * from the storage roots, and the getters hand out the live collections.
 */
package com.app.resource.activities.main.home;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import app.data.BookMarkRepository;
import app.recyclebin.RecycleBinManager;
import app.cloud.util.MediaStoreHelper;
import app.cloud.util.FileUtils2;
import app.files.util.FileOperations;

import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HomeFileScanner {


    /**
     * Must be an Activity; it supplies the content resolver, the resources and the recycle-bin
     * selection for each query.
     */
    private Context context;
    private List<FileInfo> storageFiles = new ArrayList<>();
    /**
     * Media files from the last seven days, newest first as the query returns them, with
     * modifyTime in milliseconds; cleared in place on each loadRecentFiles.
     */
    private List<FileInfo> recentFiles = new ArrayList<>();
    /**
     * Bucket names from R.array.id_array in resource order, pruned by groupFilesByTime to those
     * whose bucket is non-empty.
     */
    private List<String> categoryKeys = new ArrayList<>();
    /**
     * Maps a bucket name to its files: indices 0-23 of the resource array name hourly buckets of
     * the newest day, and 24-29 name day buckets 1 through 6.
     */
    private HashMap<String, List<FileInfo>> filesByCategory = new HashMap<>();
    private RecycleBinManager recycleBinManager;
    private BookMarkRepository bookMarkRepository;

    /**
     * Casts context to Activity and its application to BaseApplication to reach the bookmark
     * helper, so any other Context type throws ClassCastException here.
     */
    public HomeFileScanner(Context context) {
        this.context = context;
        recycleBinManager = new RecycleBinManager(context);
        bookMarkRepository = ((BaseApplication) ((Activity) context).getApplication()).getHelper();
    }

    /**
     * Splits recentFiles into seven day-wide age buckets, then splits the newest day into 24
     * hour-wide buckets, and files both sets under names from the resource array. A file 90
     * minutes old has an age of 5,400,000 ms. That is in day bucket 0 (0 to 86,400,000) and hour
     * bucket 1 (3,600,000 to 7,200,000), so it lands under key index 1. Int arithmetic suffices
     * because the largest bound, 7 days, is 604,800,000 ms.
     */
    private void groupFilesByTime() {
        List<Integer> filesFileManager;
        List<List<FileInfo>> filesFileManager1 = new ArrayList<>();
        List<List<FileInfo>> filesFileManager2 = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        // Bucket i-1 takes ages in [(i-1) days, i days); ages of seven days or more, and negative
        // ages, fall in no bucket.
        for (int i = 1; i <= 7; i++) {
            List<FileInfo> filesFileManager3 = new ArrayList<>();
            for (int j = 0; j < recentFiles.size(); j++) {
                FileInfo infoFileManager = recentFiles.get(j);
                File fileFileManager = new File(infoFileManager.getPath());
                long timeCal = currentTime - infoFileManager.modifyTime;
                if (timeCal >= (i - 1) * 24 * 60 * 60 * 1000 && timeCal < i * 24 * 60 * 60 * 1000) {
                    filesFileManager3.add(infoFileManager);
                }
            }
            filesFileManager1.add(filesFileManager3);
        }

        // This list always holds seven buckets after the loop above, so the hourly split always
        // runs on bucket 0.
        if (filesFileManager1.size() != 0) {
            for (int i = 1; i <= 24; i++) {
                List<FileInfo> filesFileManager3 = new ArrayList<>();
                for (FileInfo infoFileManager : filesFileManager1.get(0)) {
                    // The hourly age comes from the file's on-disk lastModified, not from
                    // modifyTime, so a file can sit in day bucket 0 yet in no hour bucket when the
                    // two times differ.
                    long timeCal = currentTime - new File(infoFileManager.getPath()).lastModified();
                    if (timeCal >= (i - 1) * 60 * 60 * 1000 && timeCal < i * 60 * 60 * 1000) {

                        filesFileManager3.add(infoFileManager);
                    }
                }

                filesFileManager2.add(filesFileManager3);
            }
        }

        categoryKeys.clear();
        filesByCategory.clear();

        // The array must have at least 30 entries, since keys up to index 29 are read below; a
        // shorter array throws IndexOutOfBoundsException.
        String[] fileManagers = context.getResources().getStringArray(R.array.id_array);
        Collections.addAll(categoryKeys, fileManagers);
        for (int i = 0; i <= 23; i++) {
            if (filesFileManager2.size() != 0 && filesFileManager2.size() > i) {
                filesByCategory.put(categoryKeys.get(i), filesFileManager2.get(i));
            }
        }
        // x runs 1 to 6 while i runs 24 to 29, so day bucket 0 is skipped here because its files
        // are already spread over the hourly keys. For example, a file 2.5 days old (216,000,000
        // ms, day bucket 2) goes under key index 25.
        int x = 1;
        for (int i = 24; i <= 29; i++) {
            if (filesFileManager1.size() != 0 && filesFileManager1.size() > x) {
                filesByCategory.put(categoryKeys.get(i), filesFileManager1.get(x));
            }
            x++;
        }
        filesFileManager = new ArrayList<>();

        // Collects, in ascending order, the indices of keys whose bucket is missing or empty.
        for (int i = 0; i < categoryKeys.size(); i++) {
            List<FileInfo> files = filesByCategory.get(categoryKeys.get(i));
            if (files == null || files.size() == 0) {
                filesFileManager.add(i);
            }
        }
        // Removes from the highest index down so earlier indices stay valid; z is a primitive int,
        // so remove(int) drops by position rather than by value.
        for (int i = filesFileManager.size() - 1; i >= 0; i--) {
            int z = filesFileManager.get(i);
            categoryKeys.remove(z);

        }
    }


    /**
     * Counts MediaStore file rows whose path ends in .apk and that pass the recycle-bin filter,
     * keeping only paths that still exist on disk. An empty result puts the cursor after the last
     * row at once, so the loop is skipped and 0 is returned; a query failure is not caught here.
     */
    public int countApkFiles() {
        Uri uriFileManager = MediaStore.Files.getContentUri("external");
        String select = MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'";
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
        // The recycle-bin clause from MediaStoreHelper is ANDed onto each MediaStore query in this
        // class so excluded entries are not counted.
        String selectionFileManager = select + " AND " + MediaStoreHelper.getRecycleBinSelection(context);
        Cursor cursorFileManager = context.getContentResolver().query(uriFileManager, null, selectionFileManager, null, sortOrder);
        int count = 0;
        if (cursorFileManager != null) {
            cursorFileManager.moveToFirst();
            while (!cursorFileManager.isAfterLast()) {
                int pathIndex = cursorFileManager.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = cursorFileManager.getString(pathIndex);
                File file = new File(path);
                if (file.exists()) {
                    count++;
                }
                cursorFileManager.moveToNext();
            }
            cursorFileManager.close();
        }
        return count;
    }

    /**
     * Counts audio rows whose path exists and is not under /system. The do-while reads a row
     * before checking the cursor, so an empty result throws on the first read; that and any other
     * exception is swallowed and the count reached so far is returned.
     */
    public int countAudioFiles() {
        int count = 0;
        try {
            String[] proj = {MediaStore.Audio.Media.DATA};
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStoreHelper.getRecycleBinSelection(context);
            Cursor cursorFileManager = context.getContentResolver().query(uri, proj, selection, null, null);
            if (cursorFileManager != null) {
                cursorFileManager.moveToFirst();
                do {
                    int pathIndex = cursorFileManager.getColumnIndex(MediaStore.Audio.Media.DATA);
                    String path = cursorFileManager.getString(pathIndex);
                    if (new File(path).exists() && !path.startsWith("/system"))
                        count++;
                } while (cursorFileManager.moveToNext());
                cursorFileManager.close();
            }
        } catch (Exception ex) {

        }
        return count;
    }

    /**
     * Counts file rows whose MIME type equals the one MimeTypeMap gives for zip and whose path
     * exists; any exception yields the count reached so far.
     */
    public int countZipFiles() {
        int count = 0;
        try {
            Uri uriFileManager = MediaStore.Files.getContentUri("external");
            String select = MediaStore.Files.FileColumns.MIME_TYPE + " IN (?)";
            String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            String selectionFileManager = select + " AND " + MediaStoreHelper.getRecycleBinSelection(context);
            String[] args = new String[1];
            args[0] = MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip");
            Cursor cursorFileManager = context.getContentResolver().query(uriFileManager, null, selectionFileManager, args, sortOrder);
            if (cursorFileManager != null) {
                cursorFileManager.moveToFirst();
                while (!cursorFileManager.isAfterLast()) {
                    int pathIndex = cursorFileManager.getColumnIndex(MediaStore.MediaColumns.DATA);
                    String path = cursorFileManager.getString(pathIndex);
                    File file = new File(path);
                    if (file.exists()) {
                        count++;
                    }
                    cursorFileManager.moveToNext();
                }
                cursorFileManager.close();
            }
        } catch (Exception ex) {

        }
        return count;
    }

    /**
     * Matches nine MIME types looked up from extensions, one per placeholder in the IN clause, so
     * the args length must match the nine question marks. A row counts when its file is not hidden
     * and is readable; canRead is false for a missing file, so absent paths are dropped too.
     */
    public int countDocumentFiles() {
        Uri uriFileManager = MediaStore.Files.getContentUri("external");
        String select = MediaStore.Files.FileColumns.MIME_TYPE + " IN (?,?,?,?,?,?,?,?,?)";
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
        String selectionFileManager = select + " AND " + MediaStoreHelper.getRecycleBinSelection(context);
        String[] args = new String[9];
        args[0] = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
        args[1] = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        args[2] = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");
        args[3] = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xml");
        args[4] = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");
        args[5] = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
        args[6] = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
        args[7] = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
        args[8] = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx");

        Cursor cursorFileManager = context.getContentResolver().query(uriFileManager, null, selectionFileManager, args,
                sortOrder);
        int count = 0;

        if (cursorFileManager != null) {
            cursorFileManager.moveToFirst();
            while (!cursorFileManager.isAfterLast()) {
                int pathIndex = cursorFileManager.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = cursorFileManager.getString(pathIndex);
                File file = new File(path);
                if (!file.isHidden() && file.canRead()) {
                    count++;
                }
                cursorFileManager.moveToNext();
            }
            cursorFileManager.close();
        }
        return count;
    }

    /**
     * Counts the direct children of the Download folder under the EXTERNAL_STORAGE environment
     * path that are visible and readable, files and folders alike, without recursing. If the
     * folder cannot be listed, listFiles returns null and the loop throws, which is caught and
     * gives 0.
     */
    public int countDownloadFiles() {
        String fileDownload = System.getenv("EXTERNAL_STORAGE") + "/Download/";
        int m = 0;
        if (fileDownload.contains("/Download/")) {
            File dir2 = new File(fileDownload);
            File[] listFileManager2 = dir2.listFiles();
            try {
                for (File fileFileManager : listFileManager2) {
                    if (!fileFileManager.isHidden() && fileFileManager.canRead()) {
                        m += 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return m;
    }

    public int countFavorites() {
        return bookMarkRepository.countExistingBookMarks();
    }

    /**
     * Same pattern as countAudioFiles without the /system filter; failures, including an empty
     * result, print a stack trace and return the count so far.
     */
    public int countImageFiles() {
        int count = 0;
        try {
            String[] projFileManager = {MediaStore.Images.Media.DATA};
            Uri uriFileManager = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStoreHelper.getRecycleBinSelection(context);
            Cursor cursorFileManager = context.getContentResolver().query(uriFileManager, projFileManager, selection, null, null);
            if (cursorFileManager != null) {
                cursorFileManager.moveToFirst();
                do {
                    int pathIndex = cursorFileManager.getColumnIndex(MediaStore.Images.Media.DATA);
                    String path = cursorFileManager.getString(pathIndex);
                    if (new File(path).exists())
                        count++;
                } while (cursorFileManager.moveToNext());
                cursorFileManager.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return count;
    }

    /**
     * Reloads recentFiles with media files modified within the last 604,800 seconds, regroups them
     * and returns how many were kept. DATE_MODIFIED is in seconds, so the threshold divides
     * currentTimeMillis by 1000 and each row's value is multiplied by 1000 before it is stored.
     * With the clock at 1,700,000,000,000 ms the argument is 1,699,395,200.
     */
    public int loadRecentFiles() {
        recentFiles.clear();

        Uri uri = MediaStore.Files.getContentUri("external");
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
        String qs = MediaStore.Files.FileColumns.DATE_MODIFIED + ">=? " + " AND " + MediaStoreHelper.getRecycleBinSelection(context);
        String[] qsArgs = new String[]{String.valueOf(System.currentTimeMillis() / 1000 - (7 * 24 * 3600))};

        Cursor cursorFileManager = context.getContentResolver().query(uri, null,
                qs, qsArgs, sortOrder);

        if (cursorFileManager != null) {
            cursorFileManager.moveToFirst();
            // Both skip lists start empty for each call and are handed to every shouldSkipFolder
            // check made during this query.
            List<String> listNameFileSkip = new ArrayList<>();
            List<String> listPathFileSkip = new ArrayList<>();
            while (!cursorFileManager.isAfterLast()) {
                int path_index = cursorFileManager.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = cursorFileManager.getString(path_index);
                File fileFileManager = new File(path);
                // Only rows FileOperations treats as media, and whose parent folder is not
                // skipped, become FileInfo entries; the size is read from disk, not from the
                // cursor.
                if (FileOperations.isMediaFile(fileFileManager)) {
                    if (!FileUtils2.shouldSkipFolder(fileFileManager.getParentFile(), listNameFileSkip, listPathFileSkip)) {
                        FileInfo infoFileManager = new FileInfo(path, fileFileManager.getName());
                        infoFileManager.sizeFile = fileFileManager.length();
                        long timeCreated = cursorFileManager.getLong(cursorFileManager.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L;
                        infoFileManager.modifyTime = timeCreated;
                        recentFiles.add(infoFileManager);
                    }
                }
                cursorFileManager.moveToNext();
            }
            cursorFileManager.close();
        }

        // Must run after recentFiles is filled, since the bucket keys and map are derived from it.
        groupFilesByTime();
        return recentFiles.size();

    }

    public int countRecycleBinItems() {
        return recycleBinManager.countItems();
    }

    /**
     * Same pattern as countImageFiles for the video table, but exceptions are swallowed without
     * printing.
     */
    public int countVideoFiles() {
        int countFileRecyclerView = 0;
        try {
            String[] proj = {MediaStore.Video.Media.DATA};
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String selection = MediaStoreHelper.getRecycleBinSelection(context);
            Cursor cursorFileManager = context.getContentResolver().query(uri, proj, selection, null, null);
            if (cursorFileManager != null) {
                cursorFileManager.moveToFirst();
                do {
                    int pathIndex = cursorFileManager.getColumnIndex(MediaStore.Video.Media.DATA);
                    String path = cursorFileManager.getString(pathIndex);
                    if (new File(path).exists())
                        countFileRecyclerView++;
                } while (cursorFileManager.moveToNext());
                cursorFileManager.close();
            }
        } catch (Exception ex) {

        }
        return countFileRecyclerView;
    }

    /**
     * Assigns a new list rather than clearing, so a list obtained earlier from getStorageFiles
     * keeps its old contents; internal storage entries come first, then the SD card's when one is
     * present.
     */
    public void loadStorageFiles() {

        storageFiles = new ArrayList<>();
        storageFiles.addAll(FileUtils2.listFilesRecursive(Environment.getExternalStorageDirectory().getAbsolutePath
                ()));
        if (FileUtils2.hasSdCard(context)) {
            storageFiles.addAll(FileUtils2.listFilesRecursive(FileUtils2.getSdCardPath(context)));
        }
    }

    /**
     * The getters return live fields: categoryKeys, recentFiles and filesByCategory are cleared
     * and refilled in place by later loads.
     */
    public List<String> getCategoryKeys() {
        return categoryKeys;
    }

    public List<FileInfo> getStorageFiles() {
        return storageFiles;
    }

    public List<FileInfo> getRecentFiles() {
        return recentFiles;
    }

    public HashMap<String, List<FileInfo>> getFilesByCategory() {
        return filesByCategory;
    }
}
