/*
 * Routes ad requests for banners, medium banners, native ads and full-screen ads to one network
 * manager per request. Each request reads a comma-separated list of network tokens from MySetting
 * and takes the first entry, or a random one when the random flag is set. Premium users get
 * nothing. For full-screen requests, a declined request is reported to the listener as
 * onAdClosed(-2). The static timestamps are shared by all callers: view attachment is throttled to
 * one per 300 ms, and full-screen requests to one per 500 ms.
 */
package com.google.android.utils.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.utils.MyUtils;
import com.google.android.utils.R;
import com.google.android.utils.iap.PremiumManager;
import com.google.android.utils.server.MySetting;

public class AdsManager {
    /**
     * Tokens matched against entries of the settings lists; RICHADX's token text differs from its
     * constant name.
     */
    static final String ADMOB = "admob";
    static final String FAN = "fan";
    static final String STARTAPP = "startapp";
    static final String UNITY = "unity";
    static final String RICHADX = "rxadmob";
    /**
     * Returned by getNext when the list has no next entry; it matches no dispatch case, so popups
     * report -2 and banner loads do nothing.
     */
    private static final String NOADS = "noads";

    /**
     * Position codes for showFullAds; each one selects a different list under setting.ads.type.p.
     */
    public static final int CLICK = 2;
    public static final int CLOSE = 1;
    public static final int OPEN = 0;
    public static final int GIFT = 3;
    public static final int SWS = 4;

    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last accepted showFullAds call; starting at 0 lets the first call through.
     */
    public static long currentTime = 0;
    public static long MAX_TIME = 7000;
    /**
     * Set at class load, so attach calls in the first 300 ms after loading are rejected too.
     */
    private static long currentTimeAddBanner = System.currentTimeMillis();
    private static long currentTimeNativeBanner = System.currentTimeMillis();

    /**
     * Replaces the container's children with view, optionally followed by a close button. It
     * rejects null arguments, a view already in this container, and calls within 300 ms of the
     * last completed attach.
     */
    public static boolean addBannerToView(ViewGroup bnViewTemp, View view, boolean setShowClose) {
        if (bnViewTemp == null || view == null) {
            return false;
        }
        if (view.getParent() == bnViewTemp) {
            return false;
        }
        // Example: last attach at 1000 ms, call at 1250 ms gives 250 <= 300 and is rejected; a
        // call at 1301 ms passes.
        if (System.currentTimeMillis() - currentTimeAddBanner <= 300) {
            return false;
        }

        // A view can have only one parent, and addView throws if it is still attached elsewhere,
        // so it is detached first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Also removes any close button left from the previous banner.
        bnViewTemp.removeAllViews();
        try {
            bnViewTemp.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (setShowClose) {
            ImageView imageView = new ImageView(Utils.getApp());
            imageView.setImageResource(R.drawable.ic_cancel);
            // Hides the container itself, so ads attached to it later stay invisible until the
            // caller shows it again.
            imageView.setOnClickListener(view1 -> bnViewTemp.setVisibility(View.GONE));
            // Only LinearLayout and RelativeLayout containers get the button; other ViewGroups add
            // none.
            if (bnViewTemp instanceof LinearLayout) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.END;
                bnViewTemp.addView(imageView, layoutParams);
            }
            if (bnViewTemp instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                // Anchors the button under the ad view through the view's id.
                layoutParams.addRule(RelativeLayout.BELOW, view.getId());
                bnViewTemp.addView(imageView, layoutParams);
            }
        }
        currentTimeAddBanner = System.currentTimeMillis();
        return false;
    }

    /**
     * Same attach steps as addBannerToView, with its own 300 ms timestamp and no close button. The
     * throttle is checked before the parent check here.
     */
    public static void addNativeToView(ViewGroup bnViewTemp, View view) {
        if (bnViewTemp == null || view == null) {
            return;
        }
        if (System.currentTimeMillis() - currentTimeNativeBanner <= 300) {
            return;
        }
        if (view.getParent() == bnViewTemp) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        bnViewTemp.removeAllViews();
        try {
            bnViewTemp.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentTimeNativeBanner = System.currentTimeMillis();
    }

    /**
     * Returns the entry that follows the first occurrence of thisAds whose next entry differs from
     * it. Example: with "admob,admob,fan" and thisAds "admob", index 0 is skipped because its next
     * entry is also admob, and index 1 returns "fan". A last or absent thisAds gives NOADS.
     */
    protected static String getNext(String thisAds, String bannerAds) {
        // When ObjectUtils.isEmpty reports false for the priority setting, that setting replaces bannerAds as the
        // list to walk.
        if (ObjectUtils.isEmpty(MySetting.getSetting().ads.priority) == false) {
            bannerAds = MySetting.getSetting().ads.priority;
        }
        // A list with no commas yields one entry, so the loop never runs and NOADS results.
        String[] split1 = bannerAds.split(",");
        for (int i = 0; i < split1.length - 1; i++) {
            if (split1[i].equals(thisAds) && !split1[i].equals(split1[i + 1])) {
                return split1[i + 1];
            }
        }
        return NOADS;
    }

    /**
     * Picks one token from ads, maps it to the matching FullAdsActivity constant, and passes the
     * whole list on with the listener.
     */
    protected static void getPopupAds(boolean isForce, String ads, FullAdListener fullAdListener) {
        if (PremiumManager.isPremiumVersion()) {
            if (fullAdListener != null) {
                fullAdListener.onAdClosed(-2);
            }
            return;
        }
        String[] split = ads.split(",");
        // Uses index 0 unless the random flag is set; then it uses MyUtils.random over
        // 0..length-1.
        String type = split[MySetting.getSetting().ads.random ? MyUtils.random(0, split.length - 1) : 0];
        switch (type) {
            case ADMOB:
                showFromNetwork(isForce, FullAdsActivity.ADMOB, ads, fullAdListener);
                break;
            case STARTAPP:
                showFromNetwork(isForce, FullAdsActivity.STARTAPP, ads, fullAdListener);
                break;
            case FAN:
                showFromNetwork(isForce, FullAdsActivity.FACEBOOK, ads, fullAdListener);
                break;
            case UNITY:
                showFromNetwork(isForce, FullAdsActivity.UNITY, ads, fullAdListener);
                break;
            case RICHADX:
                showFromNetwork(isForce, FullAdsActivity.RXADMOB, ads, fullAdListener);
                break;
            // Unknown tokens, including NOADS and empty entries, tell the listener nothing was
            // shown.
            default:
                if (fullAdListener != null) {
                    fullAdListener.onAdClosed(-2);
                }
        }

    }

    /**
     * Picks a network the same way as getPopupAds; an unmatched token loads nothing and reports
     * nothing.
     */
    public static void loadBn(ViewGroup bnViewTemp, String ads, boolean otherClose) {
        if (PremiumManager.isPremiumVersion()) {
            return;
        }
        String[] split = ads.split(",");
        String type = split[MySetting.getSetting().ads.random ? MyUtils.random(0, split.length - 1) : 0];
        switch (type) {
            case ADMOB:
                AdmobManager.getInstance().loadBn(bnViewTemp, ads, otherClose);
                break;
            case STARTAPP:
                StartAppManager.getInstance().loadBn(bnViewTemp, ads, otherClose);
                break;
            case FAN:
                FanManager.getInstance().loadBn(bnViewTemp, ads, otherClose);
                break;
            case UNITY:
                UnityManager.getInstance().loadBn(bnViewTemp, ads, otherClose);
                break;
            case RICHADX:
                RichAdxManager.getInstance().loadBn(bnViewTemp, ads, otherClose);
                break;
        }
    }

    /**
     * Same selection and dispatch as loadBn, for medium banners; it has no otherClose argument.
     */
    public static void loadMediumAds(ViewGroup bnViewTemp, String ads) {
        if (PremiumManager.isPremiumVersion()) {
            return;
        }
        String[] split = ads.split(",");
        
        String type = split[MySetting.getSetting().ads.random ? MyUtils.random(0, split.length - 1) : 0];
        switch (type) {
            case ADMOB:
                AdmobManager.getInstance().loadMediumBanner(bnViewTemp, ads);
                break;
            case STARTAPP:
                StartAppManager.getInstance().loadMediumBanner(bnViewTemp, ads);
                break;
            case FAN:
                FanManager.getInstance().loadMediumBanner(bnViewTemp, ads);
                break;
            case UNITY:
                UnityManager.getInstance().loadMediumBanner(bnViewTemp, ads);
                break;
            case RICHADX:
                RichAdxManager.getInstance().loadMediumBanner(bnViewTemp, ads);
                break;
        }
    }

    /**
     * Same selection and dispatch as loadBn, for native ads in the given layout.
     */
    public static void loadNaAds(ViewGroup layoutNativeAds, String ads) {
        if (PremiumManager.isPremiumVersion()) {
            return;
        }

        String[] split = ads.split(",");
        String type = split[MySetting.getSetting().ads.random ? MyUtils.random(0, split.length - 1) : 0];
        switch (type) {
            case ADMOB:
                AdmobManager.getInstance().loadNaAd(layoutNativeAds, ads);
                break;
            case STARTAPP:
                StartAppManager.getInstance().loadNaAd(layoutNativeAds, ads);
                break;
            case FAN:
                FanManager.getInstance().loadNaAd(layoutNativeAds, ads);
                break;
            case UNITY:
                UnityManager.getInstance().loadNaAd(layoutNativeAds, ads);
                break;
            case RICHADX:
                RichAdxManager.getInstance().loadNaAd(layoutNativeAds, ads);
                break;
        }
    }

    /**
     * Non-forced form: the MyUtils.canShowAds gate in showFromNetwork applies.
     */
    public static void showFullAds(Context context, int position, FullAdListener fullAdListener) {
        showFullAds(false, context, position, fullAdListener);
    }

    /**
     * Unless forced, a false MyUtils.canShowAds ends the request with -2 before any manager is
     * called.
     */
    private static void showFromNetwork(boolean isForce, int type, String ad, FullAdListener fullAdListener) {
        if (!isForce) {
            if (!MyUtils.canShowAds()) {
                if (fullAdListener != null) {
                    fullAdListener.onAdClosed(-2);
                }
                return;
            }
        }
        switch (type) {
            case FullAdsActivity.ADMOB:
                AdmobManager.getInstance().showAds(isForce, ad, fullAdListener);
                break;
            case FullAdsActivity.STARTAPP:
                StartAppManager.getInstance().showAds(isForce, ad, fullAdListener);
                break;
            case FullAdsActivity.FACEBOOK:
                FanManager.getInstance().showAds(isForce, ad, fullAdListener);
                break;
            case FullAdsActivity.UNITY:
                UnityManager.getInstance().showAds(isForce, ad, fullAdListener);
                break;
            case FullAdsActivity.RXADMOB:
                RichAdxManager.getInstance().showAds(isForce, ad, fullAdListener);
                break;
            default:
                if (fullAdListener != null) {
                    fullAdListener.onAdClosed(-2);
                }
        }
    }

    /**
     * Rejects premium users and calls within 500 ms of the last accepted call, then picks the list
     * for the given position.
     */
    public static void showFullAds(boolean isForce, Context context, int position, FullAdListener fullAdListener) {
        if (PremiumManager.isPremiumVersion()) {
            if (fullAdListener != null) {
                fullAdListener.onAdClosed(-2);
            }
            return;
        }
        if (System.currentTimeMillis() - currentTime <= 500) {
            if (fullAdListener != null) {
                fullAdListener.onAdClosed(-2);
            }
            return;
        }
        MySetting setting = MySetting.getSetting();
        // The timestamp is set before the position checks, so a request declined below still
        // blocks the next 500 ms.
        currentTime = System.currentTimeMillis();
        switch (position) {
            case OPEN:
                try {
                    long firstInstallTime = context.getPackageManager().getPackageInfo(AppUtils.getAppPackageName(), 0).firstInstallTime;
                    // Example: with a delay of 60000 ms, an app installed 30000 ms ago gets -2,
                    // and one installed 90000 ms ago gets the ad. This branch always passes
                    // isForce as false.
                    if (System.currentTimeMillis() - firstInstallTime > setting.ads.delay.intValue()) {
                        getPopupAds(false, setting.ads.type.p.open, fullAdListener);
                    } else {
                        if (fullAdListener != null) {
                            fullAdListener.onAdClosed(-2);
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // Without package info the install-age check is skipped, and the caller's
                    // isForce is used.
                    getPopupAds(isForce, setting.ads.type.p.open, fullAdListener);
                }
                break;
            case CLOSE:
                // Close-position ads require MyUtils.canShowContent; otherwise the listener gets
                // -2.
                if (MyUtils.canShowContent()) {
                    getPopupAds(isForce, setting.ads.type.p.close, fullAdListener);
                } else {
                    if (fullAdListener != null) {
                        fullAdListener.onAdClosed(-2);
                    }
                }
                break;
            case CLICK:
                getPopupAds(isForce, setting.ads.type.p.click, fullAdListener);
                break;
            case GIFT:
                getPopupAds(isForce, setting.ads.type.p.gift, fullAdListener);
                break;
            case SWS:
                getPopupAds(isForce, setting.ads.type.p.sws, fullAdListener);
                break;
            // Unknown position codes show nothing and report -2.
            default:
                if (fullAdListener != null) {
                    fullAdListener.onAdClosed(-2);
                }
        }
    }

}
