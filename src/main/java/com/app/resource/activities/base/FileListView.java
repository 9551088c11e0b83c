package com.app.resource.activities.base;

import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

/**
 * The screen a FileNavigator drives: progress while a list loads, the list or an empty message
 * once it has, the next page of a paged list, and the name of the location opened.
 */
public interface FileListView {

    void showMessage(String msg);

    void showProgress();

    void showEntries(List<FileInfo> files);

    void addFiles(List<FileInfo> files);

    void onPathChanged(String name);
}
