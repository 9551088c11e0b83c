package com.app.resource.activities.main;

import android.view.View;

import com.app.resource.filemanager.listeners.ClearListener;
import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

/**
 * Selection and file actions that a browser screen offers. Single-file calls take one FileInfo and
 * batch calls take a list. Through ClearListener and Reloadable it also carries their callbacks.
 */
public interface FileSelectionCallback extends ClearListener, Reloadable {
    void clearSelection();

    void compressFiles(List<FileInfo> list);

    void copyFiles(List<FileInfo> list);

    void deleteFiles(List<FileInfo> list);

    boolean isFileSelected(FileInfo fileInfo);

    boolean isSelectable();

    boolean isSelectionMode();

    void moveFiles(List<FileInfo> list);

    void onFileCompress(FileInfo fileInfo);

    void onFileCopy(FileInfo fileInfo);

    void onFileDetails(FileInfo fileInfo);

    void onFileMove(FileInfo fileInfo);

    void onFileOpen(FileInfo fileInfo);

    void onFileOpenWith(FileInfo fileInfo);

    void onFileRename(FileInfo fileInfo);

    void onFileSelected(FileInfo fileInfo);

    void onFileShare(FileInfo fileInfo);

    void onItemClick2(View view, FileInfo fileInfo);

    void onItemViewClick(View v);

    void onSelectAll();

    void onSelectionChanged();

    void openFiles(List<FileInfo> list);

    void restoreFiles(List<FileInfo> list);

    void selectFiles(List<FileInfo> list);

    void shareFiles(List<FileInfo> list);

    void showFileDetails(List<FileInfo> list);
}
