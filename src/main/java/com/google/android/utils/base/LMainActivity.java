/*
 * Base for the main screen: a second back press within two seconds shows the CLOSE full-screen ad,
 * and the activity finishes when that ad closes.
 */
package com.google.android.utils.base;

import android.os.Bundle;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.utils.MyUtils;
import com.google.android.utils.R;
import com.google.android.utils.ads.AdsManager;
import com.google.android.utils.ads.FullAdListener;

/**
 * @class LMainActivity
 * @description 离开主界面
 */
public abstract class LMainActivity extends LBaseSupportActivity implements FullAdListener {
    private boolean isBackAds = false;

    /**
     * Starts at creation time, so a press within two seconds of creation already counts as the
     * second press.
     */
    private long back_pressed = System.currentTimeMillis();

    @Override
    protected void initView(Bundle savedInstanceState) {
        MyUtils.initProRateUpdate(this, R.drawable.app_icon, null);
    }

    @Override
    public void onAdClosed(int id) {
        if (isBackAds) {
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        // Nothing else happens when showMoreApp returns true.
        if (!MyUtils.showMoreApp(this, false)) {
            // Example: a press at t=10000 shows the toast; a press at t=11500 passes 12000 > 11500
            // and shows the ad.
            if (back_pressed + 2000 > System.currentTimeMillis()) {
                isBackAds = true;
                AdsManager.showFullAds(Utils.getApp(), AdsManager.CLOSE, this);
            } else {
                ToastUtils.showShort(R.string.abc_back_to_close_app);
            }
            back_pressed = System.currentTimeMillis();
        }
    }
}
