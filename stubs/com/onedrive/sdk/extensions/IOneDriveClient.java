// Stand-in for the OneDrive SDK's IOneDriveClient: the entry point to the drive.
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.logger.ILogger;

public interface IOneDriveClient {
    DriveRequestBuilder getDrive();

    IAuthenticator getAuthenticator();

    ILogger getLogger();
}
