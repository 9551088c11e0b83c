package com.app.resource.activities.main;

import com.app.resource.models.actionfile.FileInfo;

/**
 * Callbacks for actions on one FileInfo, with isBookMarked as a per-file check.
 */
public interface FileOperationListener {
    boolean isBookMarked(FileInfo fileInfo);

    void onShowProperties(FileInfo fileInfo);

    void onBookMark(FileInfo fileInfo);

    void onShare(FileInfo fileInfo);

    void onUnBookMark(FileInfo fileInfo);
}
