/*
 * A base OneDrive callback. success does nothing, and failure logs the exception message under the
 * runtime class's simple name. Subclasses override only what they need.
 */
package com.app.resource.controller.onedrive;

import android.content.Context;
import android.util.Log;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;

public class DefaultCallback<T> implements ICallback<T> {
    private static final String SUCCESS_MUST_BE_IMPLEMENTED = "Success must be implemented";
    private final Context mContext;

    public DefaultCallback(Context context) {
        this.mContext = context;
    }

    @Override
    public void success(T item) {
    }

    @Override
    public void failure(ClientException ex) {
        if (ex != null) {
            Log.e(getClass().getSimpleName(), ex.getMessage());
        }
    }
}
