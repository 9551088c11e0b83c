// Stand-in for the OneDrive SDK's ItemCollectionRequest: creates a folder among a folder's children
// (failing when the name is in use).
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;

/**
 * Unlike the SDK's request, this one has no get for listing children; only post is here.
 */
public class ItemCollectionRequest {
    private final OneDriveClient client;
    private final String parentId;

    ItemCollectionRequest(OneDriveClient client, String parentId) {
        this.client = client;
        this.parentId = parentId;
    }

    public void post(final Item newItem, ICallback<Item> callback) {
        client.perform(() -> {
            if (newItem.folder == null) {
                throw new ClientException("Only folders can be created this way", null, OneDriveErrorCodes.InvalidRequest);
            }
            return client.createFolder(parentId, newItem.name);
        }, callback);
    }
}
