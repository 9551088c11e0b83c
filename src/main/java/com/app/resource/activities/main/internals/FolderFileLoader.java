/*
 * Lists a directory's contents for the folder browser and builds folder entries for internal
 * storage, the SD card, the public Downloads directory and any given path. The constructor sets up
 * the inherited BaseFileList as a cached, asynchronous "folder" list tagged with the external
 * storage path. fetchFiles lists whatever getPath() currently returns, through FileUtils2.
 */
package com.app.resource.activities.main.internals;

import android.content.Context;
import android.os.Environment;

import app.cloud.util.FileUtils2;

import com.app.resource.activities.base.BaseFileList;
import com.app.resource.activities.base.FileListCallback;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.List;

public class FolderFileLoader extends BaseFileList {

    public FolderFileLoader(Context context, FileListCallback handler) {
        BaseFileList.FileListBuilder builder = new BaseFileList.FileListBuilder(context, "folder");
        builder.setListener(handler);
        builder.setCacheEnabled(true);
        builder.setAsync(true);
        builder.setTag(FileUtils2.getExternalStoragePath());
        builder.applyTo(this);
    }

    /**
     * The SD card root path is resolved by FileUtils2 for this Context; the name is a localized
     * string, and the entry is marked as a directory.
     */
    public static FileInfo createSdcardInfo(Context context) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(FileUtils2.getSdCardPath(context));
        fileInfo.setName(context.getString(R.string.txt_sdcard));
        fileInfo.setType("folder");
        fileInfo.isDirectory = true;
        return fileInfo;
    }

    /**
     * Same shape as the SD card entry, but it points at the external storage root, which is also
     * the tag this loader's constructor uses.
     */
    public static FileInfo createInternalInfo(Context context) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(FileUtils2.getExternalStoragePath());
        fileInfo.setName(context.getString(R.string.txt_internal_storage));
        fileInfo.setType("folder");
        fileInfo.isDirectory = true;
        return fileInfo;
    }

    /**
     * A folder entry for the public Downloads directory.
     */
    public static FileInfo createDownloadsInfo() {
        String folder = Environment.DIRECTORY_DOWNLOADS;
        // The entry's name is the last path segment of the public Downloads directory, not a
        // localized string as the storage entries use.
        File f = Environment.getExternalStoragePublicDirectory(folder);
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(f.getPath());
        fileInfo.setName(f.getName());
        fileInfo.setType("folder");
        fileInfo.isDirectory = true;
        return fileInfo;
    }

    public static FileInfo createFolderInfo(Context context, String path) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setPath(path);
        // The name is the last segment of the path; for example "/storage/emulated/0/Music" gives
        // "Music".
        fileInfo.setName(new File(path).getName());
        fileInfo.setType("folder");
        return fileInfo;
    }

    @Override
    protected List<FileInfo> fetchFiles() {
        // Lists the directory given by the inherited getPath() at the moment of the call.
        return FileUtils2.listFiles(context, getPath());
    }
}
