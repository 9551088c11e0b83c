// Part of the Google Mobile Ads stand-in: there is no ad server here, so every load answers
// onAdFailedToLoad with a no-fill LoadAdError on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class NoFill {
    private NoFill() {
    }

    public static void answer(final AdListener listener, final Runnable afterwards) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (afterwards != null) {
                afterwards.run();
            }
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }
}
