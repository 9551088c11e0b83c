// Stand-in for the OneDrive SDK's ItemStreamRequest: reads or replaces a file item's contents.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IProgressCallback;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class ItemStreamRequest {
    private final OneDriveClient client;
    private final String id;

    ItemStreamRequest(OneDriveClient client, String id) {
        this.client = client;
        this.id = id;
    }

    public void get(ICallback<InputStream> callback) {
        client.perform(() -> new FileInputStream(client.fileOf(id)), callback);
    }

    public void put(final byte[] fileContents, final IProgressCallback<Item> callback) {
        client.perform(() -> client.writeContent(id, new ByteArrayInputStream(fileContents), fileContents.length,
                "replace", 64 * 1024, callback, true), callback);
    }
}
