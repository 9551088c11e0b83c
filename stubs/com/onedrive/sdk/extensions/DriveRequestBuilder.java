// Stand-in for the OneDrive SDK's DriveRequestBuilder: the drive and its items.
package com.onedrive.sdk.extensions;

public class DriveRequestBuilder {
    private final OneDriveClient client;

    DriveRequestBuilder(OneDriveClient client) {
        this.client = client;
    }

    public DriveRequest buildRequest() {
        return new DriveRequest(client);
    }

    public ItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(client, id);
    }

    public ItemRequestBuilder getRoot() {
        return new ItemRequestBuilder(client, OneDriveClient.ROOT_ID);
    }
}
