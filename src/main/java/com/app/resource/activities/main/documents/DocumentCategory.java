/*
 * Builds the documents category list by asking the media store for files with any of nine document
 * MIME types, leaving out whatever the recycle-bin clause from MediaStoreHelper excludes. The
 * constructor passes the context, the type key "document" and the callback to the base builder,
 * with caching and async loading enabled, and the builder applies these to this instance.
 * fetchFiles does the querying and keeps only rows whose file still exists on disk,
 * newest-modified first. createRootInfo makes the pseudo-entry that stands for the whole category.
 */
package com.app.resource.activities.main.documents;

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

public class DocumentCategory extends BaseFileList {


    public DocumentCategory(Context context, FileListCallback callback) {
        // The type key "document" is the same string that createRootInfo sets as the root entry's
        // type.
        BaseFileList.FileListBuilder builder = new BaseFileList.FileListBuilder(context, "document");
        builder.setListener(callback);
        builder.setCacheEnabled(true);
        builder.setAsync(true);
        // Copies the listener, cache and async settings gathered above onto this instance.
        builder.applyTo(this);
    }

    /**
     * The path is the literal "root" rather than a filesystem path, and the display name comes
     * from a localized string resource.
     */
    public static FileInfo createRootInfo(Context context) {
        FileInfo root = new FileInfo();
        root.setPath("root");
        root.setName(context.getString(R.string.txt_documents));
        root.setType("document");
        return root;
    }

    @Override
    protected List<FileInfo> fetchFiles() {
        List<FileInfo> files = new ArrayList<>();
        try {
            // The "external" volume's Files table covers all shared-storage files, not only media,
            // which is why documents can be found here.
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = null;
            String mimeType;
            String[] selectionArgs;

            // Each step rebuilds the array one element longer, adding the MIME type for the next
            // extension. It ends with nine entries in the order doc, pdf, txt, xml, docx, xls,
            // xlsx, ppt, pptx.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc");
            selectionArgs = new String[]{mimeType};
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
            selectionArgs = new String[]{selectionArgs[0], mimeType};
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt");
            selectionArgs = new String[]{selectionArgs[0], selectionArgs[1], mimeType};
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xml");
            selectionArgs = new String[]{selectionArgs[0], selectionArgs[1], selectionArgs[2], mimeType};
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx");
            selectionArgs = new String[]{selectionArgs[0], selectionArgs[1], selectionArgs[2], selectionArgs[3], mimeType};
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls");
            selectionArgs = new String[]{selectionArgs[0], selectionArgs[1], selectionArgs[2], selectionArgs[3], selectionArgs[4], mimeType};
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx");
            selectionArgs = new String[]{selectionArgs[0], selectionArgs[1], selectionArgs[2], selectionArgs[3], selectionArgs[4], selectionArgs[5], mimeType};
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt");
            selectionArgs = new String[]{selectionArgs[0], selectionArgs[1], selectionArgs[2], selectionArgs[3], selectionArgs[4], selectionArgs[5], selectionArgs[6], mimeType};
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx");
            selectionArgs = new String[]{selectionArgs[0], selectionArgs[1], selectionArgs[2], selectionArgs[3], selectionArgs[4], selectionArgs[5], selectionArgs[6], selectionArgs[7], mimeType};
            // Writes one "?" per argument, separated by commas, so nine arguments give
            // "?,?,?,?,?,?,?,?,?". The placeholder count must equal selectionArgs.length for the
            // query to bind.
            StringBuilder placeHolder = new StringBuilder();
            for (int i = 0; i < selectionArgs.length; ++i) {
                if (placeHolder.length() > 0) {
                    placeHolder.append(",");
                }
                placeHolder.append("?");
            }

            // The trailing " AND " is completed by the recycle-bin clause appended on the next
            // line.
            String selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN (" + placeHolder.toString() + ") AND ";
            selection = selection + MediaStoreHelper.getRecycleBinSelection(context);

            // A null projection returns all columns, which includes the DATA column read below.
            // Sorting by DATE_MODIFIED descending puts the newest files first.
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
                // runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Images.Media.DATA and Files DATA are the same column, holding the absolute
                    // file path.
                    int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String filePath = cursor.getString(dataIndex);
                    File file = new File(filePath);
                    // Rows whose file is gone are skipped. Size and modify time are read from the
                    // file itself rather than from the media store row.
                    if (file.exists()) {
                        FileInfo fileInfo = new FileInfo(filePath, file.getName());
                        fileInfo.isDirectory = false;
                        fileInfo.sizeFile = file.length();
                        fileInfo.modifyTime = file.lastModified();
                        files.add(fileInfo);
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        // Holds the rows collected so far; it is empty when the query returns null or nothing
        // matches.
        return files;
    }
}
