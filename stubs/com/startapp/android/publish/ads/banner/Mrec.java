// Stand-in for the StartApp SDK's Mrec (medium rectangle): a banner view that never fills (see BannerBase).
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.AttributeSet;

public class Mrec extends BannerBase {
    public Mrec(Context context) {
        super(context);
    }

    public Mrec(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Mrec(Context context, BannerListener listener) {
        super(context);
        setBannerListener(listener);
    }
}
