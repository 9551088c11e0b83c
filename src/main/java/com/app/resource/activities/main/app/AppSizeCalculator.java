/*
 * Totals the sizes of APK files found through MediaStore, split into SD card and other storage.
 * Call scanApks before either getter; until then the getters return 0. Each scan clears the list
 * and zeroes both totals first, so calling it again recounts instead of adding. Unlike AppBrowser,
 * no recycle-bin condition narrows the query.
 */
package com.app.resource.activities.main.app;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.cloud.util.FileUtils2;

import com.app.resource.models.actionfile.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppSizeCalculator {

    private List<FileInfo> apkFiles;
    private  Context context;
    private long internalSize=0;
    private long externalSize=0;

    public  AppSizeCalculator(Context context) {

        apkFiles = new ArrayList<>();
        this.context = context;
    }

    public long getInternalSize() {
        return internalSize;
    }

    public long getExternalSize() {
        return externalSize;
    }

    public  void scanApks()
    {
        try {
            // The reset happens before the query, so a scan that throws halfway leaves partial
            // totals rather than the ones from an earlier scan.
            apkFiles.clear();
            internalSize = 0;
            externalSize = 0;
            Uri uri = MediaStore.Files.getContentUri("external");
            String selection ="_data LIKE '%.apk' ";
            Cursor cursor = context.getContentResolver().query(uri,
                    null, selection, null,
                    "date_modified DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    File itemCurrent = new File(path);
                    // FileUtils2.isInSdCard decides which total a file goes to. For example,
                    // existing APKs of 10 MB on the SD card and 20 MB elsewhere give externalSize
                    // 10 MB and internalSize 20 MB.
                    boolean isInSdcard = FileUtils2.isInSdCard(context, path);
                    // Only files that still exist on disk are counted. The SD card check is made
                    // for every row, even ones skipped here.
                    if(itemCurrent.exists()) {

                        FileInfo file = new FileInfo (path,itemCurrent.getName());
                        file.sizeFile = itemCurrent.length();
                        file.isDirectory = false;
                        apkFiles.add(file);
                        if(isInSdcard)
                            externalSize+=itemCurrent.length();
                        else
                            internalSize+=itemCurrent.length();
                    }

                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception exp) {

        }
    }
}
