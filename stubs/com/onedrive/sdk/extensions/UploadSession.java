// Stand-in for the OneDrive SDK's UploadSession: a chunked upload into one item; uploadUrl names that
// item's id on the local folder standing for the OneDrive account.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ChunkedUploadProvider;

import java.io.InputStream;

public class UploadSession {
    public String uploadUrl;

    UploadSession(String itemId) {
        uploadUrl = itemId;
    }

    public <UploadType> ChunkedUploadProvider<UploadType> createUploadProvider(IOneDriveClient client, InputStream inputStream,
                                                                             int streamSize, Class<UploadType> uploadTypeClass) {
        return new ChunkedUploadProvider<>(this, client, inputStream, streamSize, uploadTypeClass);
    }
}
