/*
 * A one-method listener handed the ANError of a failed network request.
 */
package app.net.common;

import com.androidnetworking.error.ANError;

/**
 * Told of a server error before the error gets its code and detail.
 */
public interface ErrorCallback {
    void onError(ANError error);
}
