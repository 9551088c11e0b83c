/*
 * Listener for one full-screen ad request. Callers pass it to the ad managers, which report each
 * stage of the request through these callbacks.
 */
package com.google.android.utils.ads;

/**
 * Callbacks of a full-screen ad request. Every method has an empty default, so implementers
 * override only what they need. onAdClosed gets 0 for a normal close, -1 for a timeout or an ad
 * not shown, -2 for a refused request, otherwise the SDK error code.
 */
public interface FullAdListener {

    default void onAdCreate() {
    }

    default void onAdLoaded() {
    }

    default void onAdOpened() {
    }

    default void onAdClicked() {
    }

    default void onAdClosed(int error) {
    }
}
