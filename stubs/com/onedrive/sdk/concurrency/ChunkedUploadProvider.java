// Stand-in for the OneDrive SDK's ChunkedUploadProvider: uploads a stream chunk by chunk into the item
// an UploadSession was made for, on the local folder standing for the OneDrive account. It runs on the
// calling thread and reports there, like the SDK's.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.extensions.UploadSession;
import com.onedrive.sdk.options.Option;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ChunkedUploadProvider<UploadType> {
    private static final int DEFAULT_CHUNK_SIZE = 5 * 1024 * 1024;

    private final UploadSession session;
    private final IOneDriveClient client;
    private final InputStream inputStream;
    private final int streamSize;
    private final Class<UploadType> uploadTypeClass;

    public ChunkedUploadProvider(UploadSession session, IOneDriveClient client, InputStream inputStream,
                                 int streamSize, Class<UploadType> uploadTypeClass) {
        if (session == null || client == null || inputStream == null || streamSize <= 0) {
            throw new IllegalArgumentException("Upload session, client and a non-empty stream are needed");
        }
        this.session = session;
        this.client = client;
        this.inputStream = inputStream;
        this.streamSize = streamSize;
        this.uploadTypeClass = uploadTypeClass;
    }

    public void upload(List<Option> options, IProgressCallback<UploadType> callback, int... configs) throws IOException {
        int chunkSize = configs != null && configs.length > 0 && configs[0] > 0 ? configs[0] : DEFAULT_CHUNK_SIZE;
        // Only options whose name ends in conflictBehavior are read, with "replace" as the
        // default; all other options are dropped.
        String conflictBehavior = "replace";
        if (options != null) {
            for (Option o : options) {
                if (o.getName().endsWith("conflictBehavior")) {
                    conflictBehavior = o.getValue();
                }
            }
        }
        try {
            Item item = ((OneDriveClient) client).writeContent(session.uploadUrl, inputStream, streamSize,
                    conflictBehavior, chunkSize, callback, false);
            callback.success(uploadTypeClass.cast(item));
        } catch (ClientException e) {
            callback.failure(e);
        } catch (RuntimeException e) {
            callback.failure(new ClientException("Upload failed", e, OneDriveErrorCodes.UploadSessionFailed));
        } finally {
            inputStream.close();
        }
    }
}
