package com.google.android.utils.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.utils.MyUtils;
import com.google.android.utils.R;
import com.google.android.utils.server.MySetting;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Audience Network implementation of IAdsManager. It keeps at most one ad object of each kind and
 * reuses it across calls, so a later call can attach an ad that finished loading during an earlier
 * call.
 */
class FanManager extends IAdsManager {
    private static FanManager mInstance;
    private WeakReference<AdView> MEDIUMBANNER;
    private WeakReference<AdView> BANNER;
    private NativeAd NATIVEAD;
    private NativeBannerAd NBANNER;
    private WeakReference<View> mNAdView;
    private WeakReference<View> mBAdView;
    private InterstitialAd INTERSTITIAL;

    /**
     * Private so instances come only from getInstance. The SDK is initialized only when it is not
     * already initialized.
     */
    private FanManager() {
        if (!AudienceNetworkAds.isInitialized(Utils.getApp())) {
            AudienceNetworkAds.buildInitSettings(Utils.getApp()).withInitListener(LogUtils::d).initialize();
        }
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static FanManager getInstance() {
        if (mInstance == null) {
            mInstance = new FanManager();
        }
        return mInstance;
    }

    /**
     * Shows a 50 dp banner in llBanner. An id starting with "n_" selects a native banner, and "n_"
     * is removed before the id reaches the SDK ("n_abc" becomes "abc"). Any other id is used as a
     * plain AdView placement.
     */
    @Override
    protected void loadBn(ViewGroup llBanner, String types, boolean canClose) {
        // Held weakly so callbacks that fire after the container is gone do not keep it alive.
        // Those callbacks then pass null on to the next network.
        WeakReference<ViewGroup> llBannerContainer = new WeakReference<>(llBanner);
        String bid = MySetting.getSetting().ads.ids.fan.getB();
        // With no container, or when ObjectUtils.isEmpty(bid) holds, the request goes to the next network in
        // types.
        if (llBanner == null || ObjectUtils.isEmpty(bid)) {
            AdsManager.loadBn(llBanner, AdsManager.getNext("fan", types), canClose);
            return;
        }
        if (bid.startsWith("n_")) {
            // Only one native banner is requested at a time. Later calls reuse it and attach it
            // below if it has already loaded.
            if (NBANNER == null) {
                NBANNER = new NativeBannerAd(Utils.getApp(), bid.replace("n_", ""));
                NativeAdListener listener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        if (null != NBANNER && NBANNER == ad) {
                            // The identity check ignores callbacks from an ad that was replaced.
                            // Clearing NBANNER makes the next loadBn start a fresh request.
                            NBANNER.destroy();
                            NBANNER = null;
                            AdsManager.loadBn(llBannerContainer.get(), AdsManager.getNext("fan", types), canClose);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (null != NBANNER && NBANNER == ad) {
                            // The view is held weakly and may have been collected, so it is
                            // inflated again.
                            if (null == mBAdView || null == mBAdView.get()) {
                                mBAdView = new WeakReference<>(LayoutInflater.from(Utils.getApp()).inflate(R.layout.fan_banner_ad_unit, null));
                            }
                            // The ad is bound only when the view was actually added.
                            // unregisterView runs first so the ad is not left registered on an
                            // earlier view.
                            if (AdsManager.addBannerToView(llBannerContainer.get(), mBAdView.get(), canClose)) {
                                NBANNER.unregisterView();
                                inflateAd(NBANNER, mBAdView.get());
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // A click empties the container, which removes the ad.
                        if (llBannerContainer.get() != null) {
                            llBannerContainer.get().removeAllViews();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                NBANNER.loadAd(NBANNER.buildLoadAdConfig().withAdListener(listener).build());
            }
            // Covers an ad that loaded during an earlier call. onAdLoaded will not fire again, so
            // it is attached here.
            if (NBANNER.isAdLoaded()) {
                if (null == mBAdView || null == mBAdView.get()) {
                    mBAdView = new WeakReference<>(LayoutInflater.from(Utils.getApp()).inflate(R.layout.fan_banner_ad_unit, null));
                }
                if (AdsManager.addBannerToView(llBanner, mBAdView.get(), canClose)) {
                    NBANNER.unregisterView();
                    inflateAd(NBANNER, mBAdView.get());
                }
            }
        } else {
            // BANNER is weak, so a collected AdView leads to a new one being created and loaded.
            if (BANNER == null || BANNER.get() == null) {
                AdView adView = new AdView(Utils.getApp(), bid, AdSize.BANNER_HEIGHT_50);
                BANNER = new WeakReference<>(adView);
                com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {

                    @Override
                    public void onError(Ad ad, AdError error) {
                        // Banner failed to load; try the next network
                        if (null != BANNER && BANNER.get() == ad) {
                            AdView adView = BANNER.get();
                            if (adView != null) {
                                adView.destroy();
                            }
                            BANNER = null;
                            // After a load error the request falls through to the next network.
                            AdsManager.loadBn(llBannerContainer.get(), AdsManager.getNext("fan", types), canClose);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ad loaded callback
                        if (null != BANNER && BANNER.get() == ad) {
                            AdsManager.addBannerToView(llBannerContainer.get(), BANNER.get(), canClose);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (llBannerContainer.get() != null) {
                            llBannerContainer.get().removeAllViews();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                adView.loadAd(adView.buildLoadAdConfig().withAdListener(listener).build());
            }
            // Attached at once, even before loading finishes. onAdLoaded attaches it again once it
            // is ready.
            AdsManager.addBannerToView(llBanner, BANNER.get(), canClose);
        }
    }

    /**
     * Shows a native ad in llNative. The same fallback rule as loadBn applies when the container
     * is null or ObjectUtils.isEmpty(nid) holds.
     */
    @Override
    protected synchronized void loadNaAd(ViewGroup llNative, String types) {
        String nid = MySetting.getSetting().ads.ids.fan.getN();
        if (llNative == null || ObjectUtils.isEmpty(nid)) {
            AdsManager.loadNaAds(llNative, AdsManager.getNext("fan", types));
        } else {
            WeakReference<ViewGroup> llBannerContainer = new WeakReference<>(llNative);
            if (NATIVEAD == null) {
                NATIVEAD = new NativeAd(Utils.getApp(), nid);
                // The view is inflated before the ad loads and held weakly. onAdLoaded inflates it
                // again if it was collected.
                mNAdView = new WeakReference<>(LayoutInflater.from(Utils.getApp()).inflate(R.layout.fan_native_ad_unit, null));
                NativeAdListener listener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad failed to load
                        if (NATIVEAD != null && NATIVEAD == ad) {
                            NATIVEAD.destroy();
                            // Cleared so the next call starts a fresh request instead of reusing a
                            // failed ad.
                            NATIVEAD = null;
                            AdsManager.loadNaAds(llBannerContainer.get(), AdsManager.getNext("fan", types));
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (null != NATIVEAD && NATIVEAD == ad) {
                            if (mNAdView.get() == null) {
                                mNAdView = new WeakReference<>(LayoutInflater.from(Utils.getApp()).inflate(R.layout.fan_native_ad_unit, null));
                            }
                            AdsManager.addNativeToView(llBannerContainer.get(), mNAdView.get());
                            // Unregister before binding so the ad is only registered on the
                            // current view.
                            NATIVEAD.unregisterView();
                            inflateAd(NATIVEAD, mNAdView.get());
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (llBannerContainer.get() != null) {
                            llBannerContainer.get().removeAllViews();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                NATIVEAD.loadAd(NATIVEAD.buildLoadAdConfig().withAdListener(listener).build());
            }
            // Only a loaded, non-invalidated ad is attached here; otherwise onAdLoaded handles it.
            // This path does not bind again, so the view keeps the binding made in onAdLoaded.
            if (NATIVEAD.isAdLoaded() && !NATIVEAD.isAdInvalidated()) {
                AdsManager.addNativeToView(llNative, mNAdView.get());
            }
        }
    }

    /**
     * Shows a 250 dp rectangle ad, reusing the AdView while it has not been collected.
     */
    @Override
    protected void loadMediumBanner(ViewGroup llBanner, String types) {
        String bid = MySetting.getSetting().ads.ids.fan.getM();
        if (llBanner == null || ObjectUtils.isEmpty(bid)) {
            AdsManager.loadMediumAds(llBanner, AdsManager.getNext("fan", types));
        } else {
            WeakReference<ViewGroup> llBannerContainer = new WeakReference<>(llBanner);
            if (MEDIUMBANNER == null || MEDIUMBANNER.get() == null) {
                AdView adView = new AdView(Utils.getApp(), bid, AdSize.RECTANGLE_HEIGHT_250);
                MEDIUMBANNER = new WeakReference<>(adView);
                com.facebook.ads.AdListener listener = new com.facebook.ads.AdListener() {

                    @Override
                    public void onError(Ad ad, AdError error) {
                        // Banner failed to load; try the next network
                        if (MEDIUMBANNER != null && MEDIUMBANNER.get() == ad) {
                            AdView adView = MEDIUMBANNER.get();
                            if (adView != null) {
                                adView.destroy();
                            }
                            MEDIUMBANNER = null;
                            // After a load error the request falls through to the next medium-ad
                            // network.
                            AdsManager.loadMediumAds(llBannerContainer.get(), AdsManager.getNext("fan", types));
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ad loaded callback
                        if (null != MEDIUMBANNER && MEDIUMBANNER.get() == ad) {
                            AdsManager.addNativeToView(llBannerContainer.get(), MEDIUMBANNER.get());
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (llBannerContainer.get() != null) {
                            llBannerContainer.get().removeAllViews();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                adView.loadAd(adView.buildLoadAdConfig().withAdListener(listener).build());
            }
            // Attached before loading completes; onAdLoaded attaches it again when ready.
            AdsManager.addNativeToView(llBanner, MEDIUMBANNER.get());
        }
    }

    /**
     * Shows an interstitial. adRequest refuses the call when a previous request still holds the
     * gate.
     */
    @Override
    protected void showAds(boolean showOnlyLoad, String types, FullAdListener listener) {
        this.listener = listener;
        if (adRequest(listener)) {
            String id = MySetting.getSetting().ads.ids.fan.getP();
            if (ObjectUtils.isEmpty(id)) {
                // The gate is reopened because this network is not handling the request.
                allowedRequest = true;
                AdsManager.getPopupAds(showOnlyLoad, AdsManager.getNext("fan", types), listener);
                return;
            }
            // Lets the first onAdLoaded show the ad; it then sets the flag so a later load does
            // not show it again.
            isShowed = false;
            // A loaded, still-valid interstitial is reused instead of requested again.
            if (INTERSTITIAL == null || INTERSTITIAL.isAdInvalidated()) {
                INTERSTITIAL = new InterstitialAd(Utils.getApp(), id);
                InterstitialAdListener listener1 = new InterstitialAdListener() {

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial displayed callback
                        if (INTERSTITIAL != null && INTERSTITIAL == ad) {
                            adOpened(FanManager.this.listener);
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Interstitial dismissed callback
                        if (INTERSTITIAL != null && INTERSTITIAL == ad) {
                            adClosed(FanManager.this.listener, 0);
                            // Preloads the next interstitial after dismissal so a later showAds
                            // can show it at once. The same listener is reused.
                            if (!INTERSTITIAL.isAdLoaded()) {
                                INTERSTITIAL.loadAd(INTERSTITIAL.buildLoadAdConfig().withAdListener(this).build());
                            }
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Ad error callback
                        if (INTERSTITIAL != null && INTERSTITIAL == ad
                                && (System.currentTimeMillis() - AdsManager.currentTime) < AdsManager.MAX_TIME) {
                            allowedRequest = true;
                            AdsManager.getPopupAds(showOnlyLoad, AdsManager.getNext("fan", types), FanManager.this.listener);
                        } else {
                            adClosed(FanManager.this.listener, adError.getErrorCode());
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
                        if (INTERSTITIAL != null && INTERSTITIAL == ad) {
                            adLoaded(FanManager.this.listener);
                            if (!isShowed) {
                                isShowed = true;
                                // Shown only while still inside the time window and when
                                // MyUtils.canShowAds() allows it; otherwise the close reports -1.
                                if ((System.currentTimeMillis() - AdsManager.currentTime) < AdsManager.MAX_TIME && INTERSTITIAL.isAdLoaded() && !INTERSTITIAL.isAdInvalidated() && MyUtils.canShowAds()) {
                                    INTERSTITIAL.show();
                                } else {
                                    adClosed(FanManager.this.listener, -1);
                                }
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        if (INTERSTITIAL != null && INTERSTITIAL == ad && FanManager.this.listener != null) {
                            FanManager.this.listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                };
                INTERSTITIAL.loadAd(INTERSTITIAL.buildLoadAdConfig().withAdListener(listener1).build());
            }
            // Shows an interstitial that was already loaded by an earlier call. isShowed is set
            // first so onAdLoaded does not show it a second time.
            AdsManager.handler.post(() -> {
                if (INTERSTITIAL != null && INTERSTITIAL.isAdLoaded() && !INTERSTITIAL.isAdInvalidated() && MyUtils.canShowAds()) {
                    isShowed = true;
                    INTERSTITIAL.show();
                    adLoaded(FanManager.this.listener);
                }
            });
        }
    }

    /**
     * Fills the native-banner layout. The view must contain every id looked up here, since the
     * results are used without null checks. Only the call-to-action button is clickable.
     */
    private static void inflateAd(NativeBannerAd nativeBannerAd, View adView) {
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        MediaView adIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the call-to-action button is clickable.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(
                adView, adIconView, clickableViews);
    }

    /**
     * Fills the native layout. The icon, media and call-to-action views are clickable, and the
     * media and icon views are passed to the SDK for rendering.
     */
    private static void inflateAd(NativeAd nativeAd, View adView) {
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
        // Tags tell the SDK which ad component each view shows.
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
    }
}
