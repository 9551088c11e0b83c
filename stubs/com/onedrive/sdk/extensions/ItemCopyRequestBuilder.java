// Stand-in for the OneDrive SDK's ItemCopyRequestBuilder: a copy of an item into a folder.
package com.onedrive.sdk.extensions;

public class ItemCopyRequestBuilder {
    private final OneDriveClient client;
    private final String id;
    private final String name;
    private final ItemReference parentReference;

    ItemCopyRequestBuilder(OneDriveClient client, String id, String name, ItemReference parentReference) {
        this.client = client;
        this.id = id;
        this.name = name;
        this.parentReference = parentReference;
    }

    public ItemCopyRequest buildRequest() {
        return new ItemCopyRequest(client, id, name, parentReference);
    }
}
