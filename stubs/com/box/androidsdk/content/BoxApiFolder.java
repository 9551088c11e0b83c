// Stand-in for the Box Android SDK's BoxApiFolder: builds folder requests that work on the local
// folder standing for the Box account (id "0" is its root, other ids are paths relative to it).
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFolder;

public class BoxApiFolder extends BoxApi {
    public BoxApiFolder(BoxSession session) {
        super(session);
    }

    public BoxRequestsFolder.GetFolderItems getItemsRequest(String id) {
        return new BoxRequestsFolder.GetFolderItems(id, mSession);
    }

    public BoxRequestsFolder.CreateFolder getCreateRequest(String parentId, String name) {
        return new BoxRequestsFolder.CreateFolder(parentId, name, mSession);
    }

    public BoxRequestsFolder.UpdateFolder getRenameRequest(String id, String newName) {
        return new BoxRequestsFolder.UpdateFolder(id, mSession).setName(newName);
    }

    public BoxRequestsFolder.UpdateFolder getMoveRequest(String id, String parentId) {
        return new BoxRequestsFolder.UpdateFolder(id, mSession).setParentId(parentId);
    }

    public BoxRequestsFolder.CopyFolder getCopyRequest(String id, String parentId) {
        return new BoxRequestsFolder.CopyFolder(id, parentId, mSession);
    }

    public BoxRequestsFolder.DeleteFolder getDeleteRequest(String id) {
        return new BoxRequestsFolder.DeleteFolder(id, mSession);
    }
}
