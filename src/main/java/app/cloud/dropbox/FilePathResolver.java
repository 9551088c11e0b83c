/*
 * Turns an Android content or file Uri into a java.io.File, or returns null when no local path can
 * be found. Document Uris from the external storage, downloads and media providers are decoded
 * from their document ids. Other content Uris are queried for their _data column, and file Uris
 * give their path directly.
 */
package app.cloud.dropbox;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * TargetApi marks the DocumentsContract calls as needing KitKat for lint; it does not check the
 * version at runtime.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public final class FilePathResolver {

    public static File getFile(Context context, Uri uri) {
        String filePath = null;

        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageUri(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Ids take the form "type:rest", so "primary:Download/a.txt" becomes the external
                // storage directory plus "/Download/a.txt". Volumes other than primary give null.
                String[] parts = docId.split(":");
                String type = parts[0];

                if ("primary".equalsIgnoreCase(type)) {
                    filePath = Environment.getExternalStorageDirectory() + "/" + parts[1];
                }
            } else if (isDownloadsUri(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // Only a numeric id is a public_downloads row; other ids, such as "raw:/..." or
                // "msf:12" on newer Android, give null.
                if (docId.matches("\\d+")) {
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    filePath = getDataColumn(context, uri, null, null);
                }
            } else if (isMediaUri(uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                // For "image:57", the type picks the images table and "57" becomes the _id in the
                // selection.
                String[] parts = docId.split(":");
                String type = parts[0];
                Uri contentUri = null;

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String selection = "_id=?";
                String[] selectionArgs = new String[]{parts[1]};

                // Types other than image, video and audio leave contentUri null, so the result is
                // null.
                if (contentUri != null) {
                    filePath = getDataColumn(context, contentUri, selection, selectionArgs);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Plain content Uris are looked up directly by their _data column.
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        }

        if (filePath != null) {
            return new File(filePath);
        }
        return null;
    }

    private static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Reads the _data column of the first matching row. It returns null when the query gives no
     * cursor or no rows. The cursor is closed in finally, which also covers the case where
     * getColumnIndexOrThrow throws because the provider has no such column.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

}
