// Stand-in for the Box Android SDK's BoxApiFile: builds file requests that work on the local folder
// standing for the Box account (file ids are paths relative to that folder).
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BoxApiFile extends BoxApi {
    public BoxApiFile(BoxSession session) {
        super(session);
    }

    public BoxRequestsFile.UpdateFile getRenameRequest(String id, String newName) {
        return new BoxRequestsFile.UpdateFile(id, mSession).setName(newName);
    }

    public BoxRequestsFile.UpdateFile getMoveRequest(String id, String parentId) {
        return new BoxRequestsFile.UpdateFile(id, mSession).setParentId(parentId);
    }

    public BoxRequestsFile.CopyFile getCopyRequest(String id, String parentId) {
        return new BoxRequestsFile.CopyFile(id, parentId, mSession);
    }

    public BoxRequestsFile.DeleteFile getDeleteRequest(String id) {
        return new BoxRequestsFile.DeleteFile(id, mSession);
    }

    public BoxRequestsFile.UploadFile getUploadRequest(File file, String destinationFolderId) {
        return new BoxRequestsFile.UploadFile(file, destinationFolderId, mSession);
    }

    public BoxRequestsFile.UploadNewVersion getUploadNewVersionRequest(File file, String destinationFileId) {
        return new BoxRequestsFile.UploadNewVersion(file, destinationFileId, mSession);
    }

    public BoxRequestsFile.DownloadFile getDownloadRequest(File target, String fileId) throws IOException {
        if (!target.exists()) {
            throw new FileNotFoundException(target.getPath());
        }
        return new BoxRequestsFile.DownloadFile(target, fileId, mSession);
    }
}
