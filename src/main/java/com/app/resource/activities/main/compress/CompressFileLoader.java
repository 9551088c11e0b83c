/*
 * Lists zip archives indexed in the MediaStore files table as FileInfo entries, newest first, and
 * builds the entry that stands for this whole list. The constructor sets up the inherited
 * BaseFileList through a FileListBuilder keyed "compress", with caching and asynchronous loading
 * turned on. fetchFiles supplies the items. Only rows whose path still exists on disk become
 * entries, and each entry's size and time are read from the file.
 */
package com.app.resource.activities.main.compress;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import app.cloud.util.MediaStoreHelper;

import com.app.resource.activities.base.BaseFileList;
import com.app.resource.activities.base.FileListCallback;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompressFileLoader extends BaseFileList {


    public CompressFileLoader(Context context, FileListCallback listCallback) {
        FileListBuilder builder = new FileListBuilder(context, "compress");
        builder.setListener(listCallback);
        builder.setCacheEnabled(true);
        builder.setAsync(true);
        builder.applyTo(this);
    }

    /**
     * Builds the category entry rather than a real directory: the path is the fixed marker "root",
     * the name is the localized lbl_compress string, and the type "compress" matches the key the
     * constructor registers with.
     */
    public static FileInfo createCompressInfo(Context context) {
        FileInfo info = new FileInfo();
        info.setPath("root");
        info.setName(context.getString(R.string.lbl_compress));
        info.setType("compress");
        return info;
    }

    @Override
    protected List<FileInfo> fetchFiles() {
        List<FileInfo> files = new ArrayList<>();
        try {
            // The shared "external" files table holds every indexed file, so one query finds
            // archives wherever they were indexed.
            Uri tableUri = MediaStore.Files.getContentUri("external");
            // zip archives, restricted by the recycle bin selection
            String selection = "mime_type IN (?) AND " + MediaStoreHelper.getRecycleBinSelection(context);
            MimeTypeMap mimeTypeMapExt = MimeTypeMap.getSingleton();
            // The zip MIME type comes from the platform's extension map and is bound as the only
            // value for the single IN (?) placeholder.
            String mimeTypeExt = mimeTypeMapExt.getMimeTypeFromExtension("zip");
            String[] selectionArgs = {mimeTypeExt};
            // A null projection returns all columns; DATE_MODIFIED DESC puts the most recently
            // changed archives first.
            Cursor c = context.getContentResolver().query(tableUri, null, selection, selectionArgs,
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
            if (c != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop never
                // runs and an empty list is returned.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int idx = c.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    String filePath = c.getString(idx);
                    File file = new File(filePath);
                    // Index rows can point at files that are gone, so those rows are skipped; size
                    // and modification time come from the file itself, not from the index.
                    if (file.exists()) {
                        FileInfo f = new FileInfo(filePath, file.getName());
                        f.isDirectory = false;
                        f.sizeFile = file.length();
                        f.modifyTime = file.lastModified();
                        files.add(f);
                    }
                    c.moveToNext();
                }
                c.close();
            }
        } catch (Exception e) {
        }
        return files;
    }
}
