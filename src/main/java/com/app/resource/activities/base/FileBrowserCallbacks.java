/*
 * Navigation actions a file browser offers helpers such as CurrentPathView: open a folder,
 * refresh, go home, handle back.
 */
package com.app.resource.activities.base;

import com.app.resource.models.actionfile.FileInfo;

public interface FileBrowserCallbacks {
    BaseFileFragment openFolder(FileInfo filePath);

    void refresh();

    void openHome();

    boolean handleBack();
}
