// Stand-in for the OneDrive SDK's ItemRequestBuilder: one item and what hangs off it.
package com.onedrive.sdk.extensions;

public class ItemRequestBuilder {
    private final OneDriveClient client;
    private final String id;

    ItemRequestBuilder(OneDriveClient client, String id) {
        this.client = client;
        this.id = id;
    }

    public ItemRequest buildRequest() {
        return new ItemRequest(client, id);
    }

    public ItemCollectionRequestBuilder getChildren() {
        return new ItemCollectionRequestBuilder(client, id);
    }

    public ItemStreamRequestBuilder getContent() {
        return new ItemStreamRequestBuilder(client, id);
    }

    public ItemCopyRequestBuilder getCopy(String name, ItemReference parentReference) {
        return new ItemCopyRequestBuilder(client, id, name, parentReference);
    }

    /**
     * The descriptor is ignored here; the SDK sends it in the session request's body.
     */
    public ItemCreateSessionRequestBuilder getCreateSession(ChunkedUploadSessionDescriptor item) {
        return new ItemCreateSessionRequestBuilder(client, id);
    }
}
