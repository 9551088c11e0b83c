// Stand-in for the OneDrive SDK's OneDriveErrorCodes: what kind of failure a ClientException is.
package com.onedrive.sdk.core;

/**
 * Only some of the SDK's error codes are listed here.
 */
public enum OneDriveErrorCodes {
    AccessDenied, GeneralException, InvalidRequest, ItemNotFound, NameAlreadyExists, NotAuthenticated,
    AuthenticationFailure, UploadSessionFailed
}
