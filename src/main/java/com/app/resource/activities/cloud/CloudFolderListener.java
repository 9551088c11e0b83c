package com.app.resource.activities.cloud;

import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

/**
 * Receives a folder listing's progress, result or failure for the requested folderId.
 */
public interface CloudFolderListener {
    void showFolders(String folderId, List<FileInfo> folders);

    void showLoading(String folderId);

    void showError(String folderId, String message);
}
