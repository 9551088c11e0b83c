/*
 * Scans the media store for documents of seven MIME types and totals their sizes in bytes, split
 * by whether FileUtils2.isInSdCard places each file on the SD card. scan resets the list and both
 * totals, then queries and accumulates. getMatchedSize and getOtherSize report the totals from the
 * most recent scan. Unlike DocumentCategory, no recycle-bin clause is added, and hidden or
 * unreadable files are skipped.
 */
package com.app.resource.activities.main.documents;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import app.cloud.util.FileUtils2;

import com.app.resource.models.actionfile.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentScanner {
    /**
     * Used both for the content resolver query and for the SD card check on each path.
     */
    private Context context;
    private List<FileInfo> files = new ArrayList<>();
    /**
     * Byte total of the accepted files that are not on the SD card.
     */
    private long otherSize = 0;
    /**
     * Byte total of the accepted files on the SD card.
     */
    private long matchedSize = 0;


    public DocumentScanner(Context context) {
        this.context = context;
    }

    /**
     * Zero until scan has run.
     */
    public long getMatchedSize() {
        return matchedSize;
    }

    public long getOtherSize() {
        return otherSize;
    }


    public void scan() {
        try {
            // Clearing first keeps a repeated scan from adding onto the previous list and totals.
            files.clear();
            otherSize = 0;
            matchedSize = 0;
            Uri uri = MediaStore.Files.getContentUri("external");
            String[] projection = null;
            String mimeType;
            String[] selectionArgs;

            // Built the same growing way as in DocumentCategory but stopping at seven entries:
            // doc, pdf, txt, xml, docx, xls, xlsx, with no ppt or pptx.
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
            StringBuilder placeHolder = new StringBuilder();
            for (int i = 0; i < selectionArgs.length; ++i) {
                if (placeHolder.length() > 0) {
                    placeHolder.append(",");
                }
                placeHolder.append("?");
            }
            // Seven placeholders to match the seven arguments; there is no extra clause here.
            String selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN (" + placeHolder.toString() + ")";
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String filePath = cursor.getString(dataIndex);
                    // Computed for every row, including rows that the check below then rejects.
                    boolean isInSDCard = FileUtils2.isInSdCard(context, filePath);
                    File file = new File(filePath);
                    // A file that does not exist also fails canRead, so missing files are skipped
                    // along with hidden and unreadable ones.
                    if (!file.isHidden() && file.canRead()) {
                        FileInfo fileInfo = new FileInfo(filePath, file.getName());
                        fileInfo.isDirectory = false;
                        fileInfo.sizeFile = file.length();
                        files.add(fileInfo);
                        // For example, a 2048-byte file on the SD card adds 2048 to matchedSize;
                        // the same file elsewhere adds 2048 to otherSize.
                        if (isInSDCard) {
                            matchedSize += file.length();
                        } else {
                            otherSize += file.length();
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
    }

}
