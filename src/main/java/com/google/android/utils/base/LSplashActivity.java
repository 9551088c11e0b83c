/*
 * Splash screen base that calls the subclass's runApp once MySetting has a loaded setting. If a
 * setting is already loaded, it shows the OPEN full ad and reaches runApp when the ad closes. A
 * delayed fallback starts the app if the splash is still on top. Otherwise it shows the init text,
 * and onMessageEvent can start the app. Back presses do nothing.
 */
package com.google.android.utils.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.android.utils.R;
import com.google.android.utils.ads.AdsManager;
import com.google.android.utils.ads.FullAdListener;
import com.google.android.utils.server.MySetting;

/**
 * @class LSplashActivity
 * @description 启动流程
 */
public abstract class LSplashActivity extends LBaseSupportActivity implements FullAdListener {
    @BindView(R.id.tv_splash_init)
    public TextView tvSplashInit;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        ScreenUtils.setFullScreen(this);
        if (MySetting.getSetting().loaded != null) {
            showView(false);
            AdsManager.showFullAds(this, AdsManager.OPEN, this);
            // Fallback: start the app if the splash is still on top after the ad timeout
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Guards against calling runApp once ActivityUtils.getTopActivity() no longer yields an
                    // LSplashActivity.
                    if (ActivityUtils.getTopActivity() instanceof LSplashActivity) {
                        runApp();
                    }
                }
            }, AdsManager.MAX_TIME + 1500);
        } else {
            showView(true);
            nextCheck();
        }
    }

    protected abstract void runApp();

    /**
     * Re-reads loaded, and only when it is set does it unregister from BusUtils and run the app,
     * skipping runApp while the activity is finishing.
     */
    private void nextCheck() {
        if (MySetting.getSetting().loaded != null) {
            BusUtils.unregister(this);
            if (!isFinishing()) {
                runApp();
            }
        }
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * 展示界面
     *
     * @param isInit 是否正在初始化
     */
    protected void showView(boolean isInit) {
        // INVISIBLE rather than GONE keeps the text's layout space while it is hidden.
        if (tvSplashInit != null) {
            tvSplashInit.setVisibility(isInit ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onAdCreate() {
        showAdLoading();
    }

    @Override
    public void onAdLoaded() {
        hideLoading();
    }

    @Override
    public void onAdClosed(int id) {
        // Closing the ad goes through nextCheck, so the app starts only with a loaded setting and
        // an activity that is not finishing.
        nextCheck();
    }

    /**
     * Calls runApp directly, without the loaded or finishing checks of nextCheck.
     */
    @SuppressWarnings("unused")
    public void onMessageEvent() {
        runApp();
    }
}
