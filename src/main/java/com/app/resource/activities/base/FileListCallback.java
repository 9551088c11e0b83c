package com.app.resource.activities.base;

import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

/**
 * Receives what a BaseFileList has loaded, on the main thread.
 */
public interface FileListCallback {

    /**
     * A load has finished; files is the list for the path that was loaded.
     */
    void onListLoaded(BaseFileList list, List<FileInfo> files);

    /**
     * The next page of a paged list has arrived.
     */
    void onMoreLoaded(BaseFileList list, List<FileInfo> files);
}
