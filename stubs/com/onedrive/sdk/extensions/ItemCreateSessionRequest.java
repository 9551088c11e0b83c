// Stand-in for the OneDrive SDK's ItemCreateSessionRequest: opens an upload session (at once, on the
// calling thread) for an item whose parent folder exists.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;

import java.io.File;

public class ItemCreateSessionRequest {
    private final OneDriveClient client;
    private final String id;

    ItemCreateSessionRequest(OneDriveClient client, String id) {
        this.client = client;
        this.id = id;
    }

    public UploadSession post() throws ClientException {
        File target = client.locate(id);
        if (target.getParentFile() == null || !target.getParentFile().isDirectory()) {
            throw new ClientException("Parent folder not found for " + id, null, OneDriveErrorCodes.ItemNotFound);
        }
        return new UploadSession(id);
    }
}
