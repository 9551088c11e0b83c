// Stand-in for the OneDrive SDK's ClientException: the failure handed to ICallback.failure.
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
    private final OneDriveErrorCodes errorCode;

    public ClientException(String message, Throwable ex, OneDriveErrorCodes errorCode) {
        super(message, ex);
        this.errorCode = errorCode;
    }

    public boolean isError(OneDriveErrorCodes expectedCode) {
        return errorCode == expectedCode;
    }

    public OneDriveErrorCodes getErrorCode() {
        return errorCode;
    }
}
