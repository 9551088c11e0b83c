// Stand-in for the OneDrive SDK's ItemStreamRequestBuilder: the contents of a file item.
package com.onedrive.sdk.extensions;

public class ItemStreamRequestBuilder {
    private final OneDriveClient client;
    private final String id;

    ItemStreamRequestBuilder(OneDriveClient client, String id) {
        this.client = client;
        this.id = id;
    }

    public ItemStreamRequest buildRequest() {
        return new ItemStreamRequest(client, id);
    }
}
