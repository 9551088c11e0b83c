// Stand-in for Unity Ads' UnityBannerSize: a banner's size in dp.
package com.unity3d.services.banners;

import android.content.Context;

public class UnityBannerSize {
    private final int width;
    private final int height;

    public UnityBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The standard banner (320x50), or the leaderboard (728x90) on screens at least 728dp wide. */
    public static UnityBannerSize getDynamicSize(Context context) {
        android.util.DisplayMetrics m = context.getResources().getDisplayMetrics();
        float widthDp = m.widthPixels / m.density;
        return widthDp >= 728 ? new UnityBannerSize(728, 90) : new UnityBannerSize(320, 50);
    }
}
