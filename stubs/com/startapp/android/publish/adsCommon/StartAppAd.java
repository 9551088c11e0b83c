// Stand-in for the StartApp SDK's StartAppAd (full-screen ad): never fills; loads answer
// onFailedToReceiveAd and showAd answers adNotDisplayed, on the main thread.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    private static boolean splashDisabled;

    public enum AdMode {
        AUTOMATIC, FULLPAGE, OFFERWALL, REWARDED_VIDEO, VIDEO, OVERLAY
    }

    public StartAppAd(Context context) {
        super(context);
    }

    /**
     * Only a flag is set here, and nothing reads it. In StartApp this turns off the splash ad
     * shown at launch, and no splash ever appears here.
     */
    public static void disableSplash() {
        splashDisabled = true;
    }

    public boolean loadAd(AdMode mode, AdEventListener listener) {
        answerNoFill(listener);
        return false;
    }

    public boolean loadAd(AdEventListener listener) {
        return loadAd(AdMode.AUTOMATIC, listener);
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.adNotDisplayed(StartAppAd.this));
        }
        return false;
    }

    public boolean showAd() {
        return showAd(null);
    }
}
