// Stand-in for the OneDrive SDK's ItemRequest: get (with children when expanded), update (rename or
// move) and delete one item.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

public class ItemRequest {
    private final OneDriveClient client;
    private final String id;
    private String expand;

    ItemRequest(OneDriveClient client, String id) {
        this.client = client;
        this.id = id;
    }

    public ItemRequest expand(String value) {
        expand = value;
        return this;
    }

    /**
     * The value is ignored, so all properties come back; the SDK sends it as $select.
     */
    public ItemRequest select(String value) {
        return this;
    }

    public void get(ICallback<Item> callback) {
        final boolean children = expand != null && expand.contains("children");
        client.perform(() -> client.item(client.fileOf(id), children), callback);
    }

    public void patch(final Item sourceItem, ICallback<Item> callback) {
        client.perform(() -> client.update(id, sourceItem.name,
                sourceItem.parentReference == null ? null : sourceItem.parentReference.id), callback);
    }

    public void delete(ICallback<Void> callback) {
        client.perform(() -> {
            client.delete(id);
            return null;
        }, callback);
    }
}
