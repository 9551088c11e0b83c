// Stand-in for the StartApp SDK's StartAppSDK: there is no ad network here, so initialising only
// records the app id; every ad then answers "no fill".
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    private static String appId;

    /**
     * enableReturnAds is ignored here, while StartApp uses it to switch return ads on or off.
     */
    public static void init(Context context, String appId, boolean enableReturnAds) {
        StartAppSDK.appId = appId;
    }

    public static void init(Context context, String appId) {
        init(context, appId, true);
    }
}
