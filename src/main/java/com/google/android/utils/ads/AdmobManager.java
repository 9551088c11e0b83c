/*
 * Ad manager that never serves an ad itself. Each banner, native, medium or full-screen request is
 * handed back to AdsManager with the network that getNext picks after admob in the same type list.
 */
package com.google.android.utils.ads;

import android.view.ViewGroup;

/**
 * AdMob implementation of IAdsManager. The settings carry no AdMob unit ids, so every request
 * takes the missing-id path of the other managers and goes on to the next network through
 * AdsManager.getNext("admob", types).
 */
public class AdmobManager extends IAdsManager {
    private static AdmobManager mInstance;

    /**
     * Single shared instance, created lazily on the first call.
     */
    public static AdmobManager getInstance() {
        if (mInstance == null)
            mInstance = new AdmobManager();
        return mInstance;
    }

    @Override
    protected void loadBn(ViewGroup llBanner, String types, boolean canClose) {
        // The same types list is passed on, so getNext can pick the network that follows admob in
        // it.
        AdsManager.loadBn(llBanner, AdsManager.getNext(AdsManager.ADMOB, types), canClose);
    }

    @Override
    protected void loadNaAd(ViewGroup llBanner, String types) {
        AdsManager.loadNaAds(llBanner, AdsManager.getNext(AdsManager.ADMOB, types));
    }

    @Override
    protected void loadMediumBanner(ViewGroup llBanner, String types) {
        AdsManager.loadMediumAds(llBanner, AdsManager.getNext(AdsManager.ADMOB, types));
    }

    @Override
    protected void showAds(boolean showOnlyLoad, String types, FullAdListener listener) {
        this.listener = listener;
        // The request goes on to the next network only when adRequest returns true; otherwise
        // nothing more happens here.
        if (adRequest(listener)) {
            // The gate is reopened because this network is not handling the request.
            allowedRequest = true;
            AdsManager.getPopupAds(showOnlyLoad, AdsManager.getNext(AdsManager.ADMOB, types), listener);
        }
    }
}
