// Stand-in for the OneDrive SDK's ItemCollectionRequestBuilder: the children of a folder.
package com.onedrive.sdk.extensions;

public class ItemCollectionRequestBuilder {
    private final OneDriveClient client;
    private final String parentId;

    ItemCollectionRequestBuilder(OneDriveClient client, String parentId) {
        this.client = client;
        this.parentId = parentId;
    }

    public ItemCollectionRequest buildRequest() {
        return new ItemCollectionRequest(client, parentId);
    }

    /** The child of that name (OneDrive addresses children by name under children/). */
    public ItemRequestBuilder byId(String id) {
        // A bad name throws here at once, while the SDK's byId only builds a request.
        return new ItemRequestBuilder(client, OneDriveClient.childId(parentId, id));
    }
}
