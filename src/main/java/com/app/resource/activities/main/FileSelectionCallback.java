/*
 * Declares the actions a file-browsing screen offers on one file or a list of files, plus queries
 * about whether selection is possible, active and which files are in it. It also inherits whatever
 * ClearListener declares and Reloadable's reload, and BackHandler builds on it. A fragment that
 * MainActivity.showFragment records as its BackHandler must therefore answer every one of these
 * calls.
 */
package com.app.resource.activities.main;

import android.view.View;

import com.app.resource.filemanager.listeners.ClearListener;
import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

public interface FileSelectionCallback extends ClearListener, Reloadable {
    void selectAll();

    void copyOrMove(List<FileInfo> list);

    void restoreFiles(List<FileInfo> list);

    void shareFiles(List<FileInfo> list);

    boolean isFileSelected(FileInfo fileInfo);

    boolean isSelectable();

    boolean isSelectionMode();

    void removeFavorites(List<FileInfo> list);

    void toggleFileSelection(FileInfo fileInfo);

    void extractArchive(FileInfo fileInfo);

    void rename(FileInfo fileInfo);

    void openWithApp(FileInfo fileInfo);

    void addBookmark(FileInfo fileInfo);

    void setAsWallpaper(FileInfo fileInfo);

    void setAsRingtone(FileInfo fileInfo);

    void onFileSelected(FileInfo fileInfo);

    void openParentFolder(FileInfo fileInfo);

    void openItem(View view, FileInfo fileInfo);

    void onSortClick(View v);

    void deselectAll();

    void openSettings();

    void performActionOnFiles(List<FileInfo> list);

    void copyToClipboard(List<FileInfo> list);

    void pasteFiles(List<FileInfo> list);

    void moveFiles(List<FileInfo> list);

    void compressFiles(List<FileInfo> list);
}
