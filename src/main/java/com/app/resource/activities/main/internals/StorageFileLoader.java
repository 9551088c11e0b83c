/*
 * Lists a directory through FileUtils2 using the Context given at construction, and keeps the
 * latest result in files, replacing it on each loadFiles call.
 */
package com.app.resource.activities.main.internals;

import android.content.Context;

import app.cloud.util.FileUtils2;

import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

public class StorageFileLoader {

    private Context context;
    private List<FileInfo> files;

    public StorageFileLoader(Context context) {
        this.context = context;
    }

    public List<FileInfo> loadFiles(String path) {
        this.files = FileUtils2.listFiles(context, path);
        return this.files;
    }
}
