package com.app.resource.activities.base;

import com.app.resource.models.actionfile.FileInfo;

/**
 * Navigation actions that the breadcrumb bar asks its host to perform.
 */
public interface FileBrowserCallbacks {
    BaseFileFragment openPath(FileInfo filePath);

    void refresh();

    void goHome();

    boolean canGoBack();
}
