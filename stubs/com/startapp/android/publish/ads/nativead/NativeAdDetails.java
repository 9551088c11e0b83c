// Stand-in for the StartApp SDK's NativeAdDetails: one native ad's content (none is ever delivered here).
package com.startapp.android.publish.ads.nativead;

import android.graphics.Bitmap;
import android.view.View;

public interface NativeAdDetails {
    String getTitle();

    String getDescription();

    Bitmap getImageBitmap();

    String getSecondaryImageUrl();

    float getRating();

    void registerViewForInteraction(View view);
}
