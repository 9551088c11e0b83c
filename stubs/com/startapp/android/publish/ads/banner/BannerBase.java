// Stand-in for the StartApp SDK's BannerBase: an empty banner view that never fills; loadAd answers
// onFailedToReceiveAd on the main thread.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BannerBase extends FrameLayout {
    private BannerListener listener;

    protected BannerBase(Context context) {
        super(context);
    }

    protected BannerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final BannerListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onFailedToReceiveAd(BannerBase.this));
        }
    }

    public void hideBanner() {
        setVisibility(GONE);
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }
}
