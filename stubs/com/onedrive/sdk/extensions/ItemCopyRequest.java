// Stand-in for the OneDrive SDK's ItemCopyRequest: copies an item (a folder with all it holds) into a
// folder, failing when the name is in use there; the callback gets a monitor of the finished copy.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.AsyncMonitor;
import com.onedrive.sdk.concurrency.ICallback;

public class ItemCopyRequest {
    private final OneDriveClient client;
    private final String id;
    private final String name;
    private final ItemReference parentReference;

    ItemCopyRequest(OneDriveClient client, String id, String name, ItemReference parentReference) {
        this.client = client;
        this.id = id;
        this.name = name;
        this.parentReference = parentReference;
    }

    public void post(ICallback<AsyncMonitor<Item>> callback) {
        client.perform(() -> new AsyncMonitor<>(client.copy(id,
                parentReference == null ? null : parentReference.id, name)), callback);
    }
}
