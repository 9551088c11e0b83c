// Stand-in for the StartApp SDK's Ad: an ad that never fills (there is no ad network here); a load
// answers onFailedToReceiveAd on the main thread.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public abstract class Ad {
    protected final Context context;
    private String errorMessage;

    protected Ad(Context context) {
        this.context = context;
    }

    public boolean isReady() {
        return false;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    protected void answerNoFill(final AdEventListener listener) {
        errorMessage = "No fill";
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailedToReceiveAd(Ad.this));
        }
    }
}
