package com.google.android.utils.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.AppUtils;

/**
 * Blank full-screen host that starts an interstitial from the network named by the "ad_type"
 * extra, which defaults to STARTAPP. "only_load" is passed through as showOnlyLoad, and no
 * listener is given.
 */
public class FullAdsActivity extends Activity {
    public static final int ADMOB = 1;
    public static final int STARTAPP = 2;
    public static final int FACEBOOK = 3;
    public static final int UNITY = 4;
    public static final int RXADMOB = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE blocks screenshots and display on non-secure outputs while this activity is
        // shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(linearLayout);
        int adsType = getIntent().getIntExtra("ad_type", STARTAPP);
        boolean onlyLoad = getIntent().getBooleanExtra("only_load", false);
        // An unknown ad_type starts no ad.
        switch (adsType) {
            case RXADMOB:
                RichAdxManager.getInstance().showAds(onlyLoad, AdsManager.RICHADX, null);
                break;
            case UNITY:
                UnityManager.getInstance().showAds(onlyLoad, AdsManager.UNITY, null);
                break;
            case ADMOB:
                AdmobManager.getInstance().showAds(onlyLoad, AdsManager.ADMOB, null);
                break;
            case FACEBOOK:
                FanManager.getInstance().showAds(onlyLoad, AdsManager.FAN, null);
                break;
            case STARTAPP:
                StartAppManager.getInstance().showAds(onlyLoad, AdsManager.STARTAPP, null);
                break;
        }
        // Tapping the empty layout calls AppUtils.exitApp().
        linearLayout.setOnClickListener(v -> AppUtils.exitApp());
    }
}
