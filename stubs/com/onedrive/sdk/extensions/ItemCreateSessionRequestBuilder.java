// Stand-in for the OneDrive SDK's ItemCreateSessionRequestBuilder: an upload session for one item.
package com.onedrive.sdk.extensions;

public class ItemCreateSessionRequestBuilder {
    private final OneDriveClient client;
    private final String id;

    ItemCreateSessionRequestBuilder(OneDriveClient client, String id) {
        this.client = client;
        this.id = id;
    }

    public ItemCreateSessionRequest buildRequest() {
        return new ItemCreateSessionRequest(client, id);
    }
}
