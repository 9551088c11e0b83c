// Stand-in for the OneDrive SDK's DriveRequest: reads the drive's description.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

public class DriveRequest {
    private final OneDriveClient client;

    DriveRequest(OneDriveClient client) {
        this.client = client;
    }

    public void get(ICallback<Drive> callback) {
        client.perform(() -> new Drive(client.driveJson()), callback);
    }
}
