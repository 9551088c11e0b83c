/*
 * Shows Unity Ads full-screen placements and Unity banner views, and hands each request to
 * AdsManager through getNext("unity", refList) when the top activity, the Unity id or a ready
 * placement is missing. Once the SDK is initialized, showAds tries the three video placements in a
 * fixed order. Otherwise it calls initUnity, whose SDK listener shows the first ready placement
 * or, after three errors, passes the popup request on. The three banner loaders share one pattern:
 * reuse a weakly cached BannerView, load it only when its placement is ready, and drop the cache
 * and hand off if loading fails. lockInit keeps initialize from running again until three errors
 * clear it.
 */
package com.google.android.utils.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.utils.server.MySetting;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.unity3d.services.core.properties.SdkProperties;

import java.lang.ref.WeakReference;

public class UnityManager extends IAdsManager {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static UnityManager mInstance;

    /**
     * Each flag records that load() was requested on the native, medium or standard banner view.
     * It is set right after load and cleared by the matching failure callback; badLoaded is also
     * cleared when a new view is built.
     */
    private boolean nadLoaded = false;
    private boolean madLoaded = false;
    private boolean badLoaded = false;

    /**
     * Cached banner views, held weakly. A null reference or a cleared referent makes the matching
     * loader build a new view.
     */
    private WeakReference<BannerView> BANNER;
    private WeakReference<BannerView> MEDIUMBANNER;
    private WeakReference<BannerView> NATIVEAD;

    /**
     * True from the first initUnity call until the third SDK error, so later initUnity calls only
     * run adCreate and return.
     */
    private boolean lockInit = false;
    /**
     * Counts SDK errors since the last initialize; only reaching exactly 3 acts. initUnity resets
     * it after lockInit has been cleared.
     */
    private int numberPlaceFailed = 0;

    public static UnityManager getInstance() {
        if (mInstance == null) {
            mInstance = new UnityManager();
        }
        return mInstance;
    }


    /**
     * Starts the Unity SDK once and wires its callbacks to listener, which may be null as the
     * banner loaders pass it. When isLoadPop is true, a ready ad is reported through adLoaded and
     * then adClosed with -1 instead of being shown.
     */
    private void initUnity(boolean isLoadPop, Activity mActivity, String refList, FullAdListener listener) {
        // adCreate runs on every call, even when the lock below makes the rest a no-op.
        adCreate(listener);
        if (lockInit) return;
        lockInit = true;
        // A fresh initialize starts the error count from zero.
        numberPlaceFailed = 0;
        UnityAds.setDebugMode(false);
        // The final false argument is the SDK's test-mode flag. The callbacks below capture the
        // isLoadPop, refList and listener of this first call.
        UnityAds.initialize(mActivity, MySetting.getSetting().ads.ids.getUnity(), new IUnityAdsExtendedListener() {

            @Override
            public void onUnityAdsClick(String placementId) {
                // Null check is needed because the banner loaders start the SDK with a null
                // listener.
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                // Every SDK error counts toward the failure total, since the second argument is
                // the error message rather than a placement id.
                numberPlaceFailed++;
                // Errors one and two only count. The third clears lockInit, so a later initUnity
                // initializes again. It then either passes the popup request on while still within
                // AdsManager.MAX_TIME of AdsManager.currentTime, or closes the listener with the
                // error's ordinal as the code.
                if (numberPlaceFailed == 3) {
                    lockInit = false;
                    if (System.currentTimeMillis() - AdsManager.currentTime < AdsManager.MAX_TIME) {
                        // Set before the hand-off, as showAds also sets allowedRequest before each
                        // of its hand-offs.
                        needCheckTimeOut = false;
                        allowedRequest = true;
                        AdsManager.getPopupAds(isLoadPop, AdsManager.getNext("unity", refList), listener);
                    }else adClosed(listener, unityAdsError.ordinal());
                }
            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                // Only the three full-screen placements close the listener with code 0; a finish
                // on any other placement, such as a banner, is ignored.
                if (s.equals("video") || s.equals("rewardedVideo") || s.equals("interstitialVideo")) {
                    adClosed(listener, 0);
                }
            }

            @Override
            public void onUnityAdsReady(String s) {
                // isShowed, which showAds clears before each attempt, keeps a second ready
                // callback from reporting or showing again.
                if (!isShowed) {
                    // Checked in this order, so the interstitial wins over the rewarded and plain
                    // video when several are ready.
                    String[] placements = new String[]{"interstitialVideo", "rewardedVideo", "video"};
                    for (String AD : placements) {
                        if (UnityAds.isReady(AD)) {
                            isShowed = true;
                            adLoaded(listener);

                            // The ad is shown only for a non-preload request that is still within
                            // MAX_TIME and has a top activity. In every other case the listener
                            // gets adClosed with -1 right after adLoaded.
                            if (!isLoadPop && (System.currentTimeMillis() - AdsManager.currentTime < AdsManager.MAX_TIME)) {
                                Activity mActivity = ActivityUtils.getTopActivity();
                                if (mActivity != null) {
                                    UnityAds.show(mActivity, AD);
                                    return;
                                }
                            }

                            adClosed(listener, -1);
                            return;
                        }
                    }
                }

            }

            @Override
            public void onUnityAdsStart(String s) {
                // The SDK start callback is reported to the listener as the ad opening.
                adOpened(listener);
            }

        }, false);
    }


    /**
     * Attaches a dynamic-size Unity banner to adViewGroup, reusing the cached view. It hands off
     * to AdsManager.loadBn when there is no activity, container or Unity id, or when the placement
     * is not ready and the view was never loaded.
     */
    @Override
    protected void loadBn(ViewGroup adViewGroup, String refList, boolean needPadding) {
        // Held weakly so the listener below does not keep the container alive.
        WeakReference<ViewGroup> llBannerContainer = new WeakReference<>(adViewGroup);
        MySetting setting = MySetting.getSetting();
        Activity mActivity = ActivityUtils.getTopActivity();
        if (mActivity == null || adViewGroup == null || ObjectUtils.isEmpty(setting.ads.ids.getUnity())) {
            AdsManager.loadBn(adViewGroup, AdsManager.getNext("unity", refList), needPadding);
        } else {
            // A newly built view has not been loaded, so badLoaded is reset along with it.
            if (BANNER == null || BANNER.get() == null) {
                BANNER = new WeakReference<>(new BannerView(mActivity, "banner", UnityBannerSize.getDynamicSize(Utils.getApp())));
                badLoaded = false;
            }
            BannerView bannerView = BANNER.get();
            // An already loaded view is only re-added to the new container.
            if (badLoaded) {
                AdsManager.addBannerToView(adViewGroup, bannerView, needPadding);
            } else if (UnityAds.isReady("banner")) {
                AdsManager.addBannerToView(adViewGroup, bannerView, needPadding);
                // The listener is set only on the first load, so its callbacks keep the container,
                // refList and needPadding of that first call.
                bannerView.setListener(new BannerView.Listener() {
                    @Override
                    public void onBannerClick(BannerView bannerView) {
                        // A click clears the whole container, which removes the banner with it.
                        super.onBannerClick(bannerView);
                        if (llBannerContainer.get() != null) {
                            llBannerContainer.get().removeAllViews();
                        }
                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                        super.onBannerFailedToLoad(bannerView, errorInfo);
                        // Ignores failures from a view that is no longer the cached one, so a
                        // stale callback cannot destroy or replace the current banner.
                        if (BANNER == null || BANNER.get() != bannerView) return;
                        bannerView.destroy();
                        // Clearing the cache makes the next loadBn build a fresh view.
                        BANNER = null;
                        badLoaded = false;
                        AdsManager.loadBn(llBannerContainer.get(), AdsManager.getNext("unity", refList), needPadding);
                    }

                });
                bannerView.load();
                // Marked loaded as soon as load() is requested, before any success is reported, so
                // later calls re-add the view at once.
                badLoaded = true;
            } else {
                AdsManager.loadBn(adViewGroup, AdsManager.getNext("unity", refList), needPadding);
            }
            // Runs on every path that has an activity, even after a hand-off, so banner requests
            // also start the SDK. With isLoadPop true, its ready callback shows no full-screen ad.
            initUnity(true, mActivity, refList, null);
        }

    }

    /**
     * Same flow as loadBn for the mediumBanner placement. The view is placed through
     * addNativeToView without padding, and adViewGroup is not checked for null here.
     */
    @Override
    protected void loadMediumBanner(ViewGroup adViewGroup, String refList) {
        WeakReference<ViewGroup> llBannerContainer = new WeakReference<>(adViewGroup);
        MySetting setting = MySetting.getSetting();
        Activity mActivity = ActivityUtils.getTopActivity();
        if (mActivity == null || ObjectUtils.isEmpty(setting.ads.ids.getUnity())) {
            AdsManager.loadMediumAds(adViewGroup, AdsManager.getNext("unity", refList));
        } else {
            if (MEDIUMBANNER == null || MEDIUMBANNER.get() == null) {
                // Fixed 728 by 90 size, the same size the native placement uses.
                MEDIUMBANNER = new WeakReference<>(new BannerView(mActivity, "mediumBanner", new UnityBannerSize(728, 90)));
            }
            BannerView bannerView = MEDIUMBANNER.get();
            if (madLoaded) {
                AdsManager.addNativeToView(adViewGroup, bannerView);
            } else if (UnityAds.isReady("mediumBanner")) {
                AdsManager.addNativeToView(adViewGroup, bannerView);
                bannerView.setListener(new BannerView.Listener() {
                    @Override
                    public void onBannerClick(BannerView bannerView) {
                        super.onBannerClick(bannerView);
                        if (llBannerContainer.get() != null) {
                            llBannerContainer.get().removeAllViews();
                        }
                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                        super.onBannerFailedToLoad(bannerView, errorInfo);
                        if (MEDIUMBANNER == null || MEDIUMBANNER.get() != bannerView) return;

                        madLoaded = false;
                        bannerView.destroy();
                        MEDIUMBANNER = null;
                        AdsManager.loadMediumAds(llBannerContainer.get(), AdsManager.getNext("unity", refList));
                    }
                });
                bannerView.load();
                madLoaded = true;
            } else {
                AdsManager.loadMediumAds(adViewGroup, AdsManager.getNext("unity", refList));
            }
            initUnity(true, mActivity, refList, null);
        }
    }

    /**
     * Same flow as the medium banner for the nativeBanner placement, but synchronized on the
     * instance.
     */
    @Override
    protected synchronized void loadNaAd(ViewGroup adViewGroup, String refList) {
        WeakReference<ViewGroup> llBannerContainer = new WeakReference<>(adViewGroup);
        MySetting setting = MySetting.getSetting();
        Activity mActivity = ActivityUtils.getTopActivity();
        if (mActivity == null || adViewGroup == null || ObjectUtils.isEmpty(setting.ads.ids.getUnity())) {
            AdsManager.loadNaAds(adViewGroup, AdsManager.getNext("unity", refList));
        } else {
            if (NATIVEAD == null || NATIVEAD.get() == null) {
                NATIVEAD = new WeakReference<>(new BannerView(mActivity, "nativeBanner", new UnityBannerSize(728, 90)));
            }
            BannerView bannerView = NATIVEAD.get();
            if (nadLoaded) {
                AdsManager.addNativeToView(adViewGroup, bannerView);
            } else if (UnityAds.isReady("nativeBanner")) {
                AdsManager.addNativeToView(adViewGroup, bannerView);
                bannerView.setListener(new BannerView.Listener() {
                    @Override
                    public void onBannerClick(BannerView bannerView) {
                        if (llBannerContainer.get() != null) {
                            llBannerContainer.get().removeAllViews();
                        }
                    }

                    @Override
                    public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
                        super.onBannerFailedToLoad(bannerView, errorInfo);
                        if (NATIVEAD == null || NATIVEAD.get() != bannerView) return;

                        nadLoaded = false;
                        bannerView.destroy();
                        NATIVEAD = null;
                        AdsManager.loadNaAds(llBannerContainer.get(), AdsManager.getNext("unity", refList));
                    }
                });
                bannerView.load();
                nadLoaded = true;
            } else {
                AdsManager.loadNaAds(adViewGroup, AdsManager.getNext("unity", refList));
            }
            initUnity(true, mActivity, refList, null);
        }
    }

    /**
     * Entry point for a full-screen ad. isLoadPop is passed to initUnity and on to each hand-off.
     */
    @Override
    protected void showAds(boolean isLoadPop, String refList, FullAdListener listener) {
        // Stored on the instance so that the hand-offs below pass this.listener.
        this.listener = listener;
        // adRequest decides whether to go on; on false nothing else happens here.
        if (!adRequest(listener)) return;

        Activity mActivity = ActivityUtils.getTopActivity();
        if (mActivity == null || ObjectUtils.isEmpty(MySetting.getSetting().ads.ids.getUnity())) {
            allowedRequest = true;
            AdsManager.getPopupAds(isLoadPop, AdsManager.getNext("unity", refList), this.listener);
        } else {
            // Cleared so that the SDK ready callback may report a result for this request.
            isShowed = false;
            // Once the SDK is initialized, placements are tried directly in the same order as the
            // ready callback, without calling adLoaded. Before that, initUnity leaves the choice
            // to onUnityAdsReady.
            if (SdkProperties.isInitialized()) {
                String[] placements = new String[]{"interstitialVideo", "rewardedVideo", "video"};
                for (String AD : placements) {
                    if (UnityAds.isReady(AD)) {
                        isShowed = true;
                        UnityAds.show(mActivity, AD);
                        return;
                    }
                }

                // Reached only when no placement was ready, because a show returns at once.
                if (!isShowed) {
                    allowedRequest = true;
                    AdsManager.getPopupAds(isLoadPop, AdsManager.getNext("unity", refList), this.listener);
                }
            } else {
                // If lockInit is already set, only adCreate runs, and the SDK callbacks keep the
                // listener from the first initUnity call.
                initUnity(isLoadPop, mActivity, refList, this.listener);
            }
        }
    }


}
