package com.app.resource.activities.main;

import com.app.resource.models.actionfile.FileInfo;

/**
 * Callbacks for actions on one FileInfo, with canHandleFile as a per-file check.
 */
public interface FileOperationListener {
    boolean canHandleFile(FileInfo fileInfo);

    void onFileDeleted(FileInfo fileInfo);

    void onFileOpened(FileInfo fileInfo);

    void onFileRenamed(FileInfo fileInfo);

    void onFileShared(FileInfo fileInfo);
}
