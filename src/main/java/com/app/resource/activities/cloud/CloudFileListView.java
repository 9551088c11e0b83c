package com.app.resource.activities.cloud;

import com.app.resource.models.onedrive.FileOneDrive;
import com.box.androidsdk.content.models.BoxItem;
import com.dropbox.core.v2.files.Metadata;
import com.google.api.services.drive.model.File;

import java.util.List;

/**
 * One show method per provider, each taking that provider SDK's own file model, plus list and grid
 * switches.
 */
public interface CloudFileListView {
    void showGoogleDriveFiles(String folderId, boolean appending, List<File> files);
    void showDropboxFiles(String folderId,boolean appending, List<Metadata> files);
    void showOneDriveFiles(String displayName,String rootId, boolean appending, List<FileOneDrive> files);
    void setListMode(boolean enable);
    void setGridMode(boolean enable);

    void showBoxFiles(String pathCurrent, boolean appending, List<BoxItem> item);
}
