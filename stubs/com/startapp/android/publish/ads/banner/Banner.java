// Stand-in for the StartApp SDK's Banner: a banner view that never fills (see BannerBase).
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.AttributeSet;

public class Banner extends BannerBase {
    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, BannerListener listener) {
        super(context);
        setBannerListener(listener);
    }
}
