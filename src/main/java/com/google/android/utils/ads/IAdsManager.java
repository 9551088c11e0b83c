package com.google.android.utils.ads;

import android.view.ViewGroup;

import com.blankj.utilcode.util.ThreadUtils;

/**
 * Shared state for full-screen ads. The close codes are 0 for a normal dismissal, -1 for a timeout
 * or an ad not shown, -2 for a refused request, and otherwise the SDK error code.
 */
public abstract class IAdsManager {
    protected boolean isShowed = false;
    protected boolean needCheckTimeOut = true;
    protected boolean allowedRequest = true;
    protected FullAdListener listener;

    /**
     * Acts as a gate. A call while the gate is closed reports -2 and reopens it, so a repeated
     * call is refused once and the call after it goes through.
     */
    protected boolean adRequest(FullAdListener listener) {
        if (allowedRequest) {
            allowedRequest = false;
            return true;
        } else {
            if (listener != null) {
                listener.onAdClosed(-2);
            }
            allowedRequest = true;
            return false;
        }
    }

    /**
     * Reports -1 after MAX_TIME unless the ad opened or closed first. The timeout is only
     * scheduled when a listener is present.
     */
    protected void adCreate(FullAdListener listener) {
        needCheckTimeOut = true;
        if (listener != null) {
            listener.onAdCreate();
            ThreadUtils.runOnUiThreadDelayed(() -> {
                if (needCheckTimeOut) {
                    adClosed(listener, -1);
                }
            }, AdsManager.MAX_TIME);
        }
    }

    protected void adOpened(FullAdListener listener) {
        needCheckTimeOut = false;
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    /**
     * Cancels the pending timeout and reopens the gate for the next request.
     */
    protected void adClosed(FullAdListener listener, int errorCode) {
        needCheckTimeOut = false;
        allowedRequest = true;
        if (listener != null) {
            listener.onAdClosed(errorCode);
        }
    }

    protected void adLoaded(FullAdListener listener) {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    protected abstract void loadBn(ViewGroup llBanner, String types, boolean canClose);

    protected abstract void loadNaAd(ViewGroup llBanner, String types);

    protected abstract void loadMediumBanner(ViewGroup llBanner, String types);

    protected abstract void showAds(boolean showOnlyLoad, String types, FullAdListener listener);

}
