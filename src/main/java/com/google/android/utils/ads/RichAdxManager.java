/*
 * Serves banner, medium-rectangle, native-slot and interstitial requests from one set of ad-unit
 * ids, read from MySetting's rxadmob entry, using Google's PublisherAdView and
 * PublisherInterstitialAd. Each view slot is held through a WeakReference. A view is built and
 * loaded only when its slot is empty or collected, and later calls reattach the same view. An
 * empty unit id or a failed load passes the request to AdsManager, using the network that
 * AdsManager.getNext("rxadmob", adTypes) returns. The interstitial flow reports to the inherited
 * listener through adCreate, adLoaded, adOpened and adClosed, and uses the inherited isShowed,
 * allowedRequest and needCheckTimeOut flags.
 */
package com.google.android.utils.ads;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.utils.MyUtils;
import com.google.android.utils.server.MySetting;

import java.lang.ref.WeakReference;

public class RichAdxManager extends IAdsManager {
    /**
     * Created lazily by getInstance without locking, and then shared by all callers along with its
     * cached views.
     */
    private static RichAdxManager mInstance;

    /**
     * Built on the first showAds that finds a unit id and reused by every later call. Its ad unit
     * id is set only at that point, so a later change to getP has no effect on it.
     */
    private PublisherInterstitialAd INTERSTITIAL;
    // The latest request's values, read by the interstitial's listener that is built only once.
    private boolean requestOnlyLoad;
    /**
     * Passed to AdsManager.getNext when a load fails, so the fallback continues from this network
     * using the latest request's type list.
     */
    private String requestAdTypes;

    /**
     * Held weakly, so the banner can be collected once nothing else holds it. A null or cleared
     * reference makes the next loadBn build a new view.
     */
    private WeakReference<PublisherAdView> BANNER;

    /**
     * Medium-rectangle view for loadMediumBanner, held and rebuilt the same way as BANNER.
     */
    private WeakReference<PublisherAdView> MEDIUMBANNER;

    /**
     * View for loadNaAd. It is also a MEDIUM_RECTANGLE PublisherAdView, but is kept apart from
     * MEDIUMBANNER and uses its own unit id from getN.
     */
    private WeakReference<PublisherAdView> NATIVEAD;


    public static RichAdxManager getInstance() {
        if (mInstance == null)
            mInstance = new RichAdxManager();
        return mInstance;
    }

    /**
     * The close option needs a LinearLayout. This check runs before any null test, so a null
     * container with hasClose set also throws.
     */
    @Override
    protected void loadBn(ViewGroup container, String adTypes, boolean hasClose) {
        if (hasClose && !(container instanceof LinearLayout)) {
            throw new RuntimeException("Close only support Linearlayout");
        }

        // Held weakly inside the listener, so a banner that finishes loading after its screen is
        // gone does not keep that screen reachable.
        final WeakReference<ViewGroup> llBannerContainer = new WeakReference<>(container);

        //check setting
        MySetting.Rxadmob rxadmob = MySetting.getSetting().ads.ids.rxadmob;
        // With no rxadmob entry the call just returns: nothing is attached and no other network is
        // tried.
        if (rxadmob == null) {
            return;
        }
        String adId = rxadmob.getB();
        // A null container or ObjectUtils.isEmpty(adId) passes the request straight to the next network.
        if (container == null || ObjectUtils.isEmpty(adId)) {
            AdsManager.loadBn(container, AdsManager.getNext("rxadmob", adTypes), hasClose);
            return;
        }

        // Only a call that finds no view (none yet, or the last one collected) builds and loads
        // one. Later calls reuse it and only reattach it, with no new request.
        if (BANNER == null || BANNER.get() == null){
            PublisherAdView adView = new PublisherAdView(Utils.getApp());
            BANNER = new WeakReference<>(adView);
            adView.setAdSizes(AdSize.BANNER);
            adView.setAdUnitId(adId);
            // The listener captures llBannerContainer, adTypes and hasClose from the call that
            // built the view. A later call that reuses the view does not change them.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // When a click takes the user out of the app, the whole container is emptied,
                    // which removes the banner and anything else placed in it.
                    if (llBannerContainer.get() != null)
                        llBannerContainer.get().removeAllViews();

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Attaches to the building call's container. BANNER.get() may already be null
                    // here if the view was collected.
                    AdsManager.addBannerToView(llBannerContainer.get(), BANNER.get(), hasClose);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError i) {
                    super.onAdFailedToLoad(i);
                    // Destroys the failed view and clears BANNER, so the next loadBn builds a
                    // fresh view instead of reusing a failed one.
                    PublisherAdView bn = BANNER.get();
                    if (bn != null) {
                        bn.destroy();
                        BANNER = null;
                    }
                    // Hands the slot to the next network, for the building call's container and
                    // type list.
                    AdsManager.loadBn(llBannerContainer.get(), AdsManager.getNext("rxadmob", adTypes), hasClose);
                }
            });
            adView.loadAd(new PublisherAdRequest.Builder().build());
        }
        // Runs on every call, including the one that has just started loading, so the view is
        // attached before its ad arrives. onAdLoaded attaches it again once it is filled.
        AdsManager.addBannerToView(container, BANNER.get(), hasClose);
    }

    /**
     * Unlike loadBn, a null container is not handed on here; it reaches addNativeToView as it is.
     * An empty getM id hands on through AdsManager.loadNaAds.
     */
    @Override
    protected void loadMediumBanner(ViewGroup container, String adTypes) {
        final WeakReference<ViewGroup> llBannerContainer = new WeakReference<>(container);
        //check setting
        MySetting.Rxadmob rxadmob = MySetting.getSetting().ads.ids.rxadmob;
        if (rxadmob == null) {
            return;
        }

        String adId = rxadmob.getM();
        if (ObjectUtils.isEmpty(adId)) {
            AdsManager.loadNaAds(container, AdsManager.getNext("rxadmob", adTypes));
            return;
        }

        if (MEDIUMBANNER == null || MEDIUMBANNER.get() == null) {
            PublisherAdView adView = new PublisherAdView(Utils.getApp());
            MEDIUMBANNER = new WeakReference<>(adView);
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(adId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError i) {
                    super.onAdFailedToLoad(i);
                    // Same failure handling as the banner: destroy the view, clear the slot, then
                    // try the next network.
                    PublisherAdView bn = MEDIUMBANNER.get();
                    if (bn != null) {
                        bn.destroy();
                        MEDIUMBANNER = null;
                    }
                    AdsManager.loadNaAds(llBannerContainer.get(), AdsManager.getNext("rxadmob", adTypes));
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (llBannerContainer.get() != null)
                        llBannerContainer.get().removeAllViews();

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Attaches to the container of the call that built the view, not the latest
                    // caller's.
                    AdsManager.addNativeToView(llBannerContainer.get(), MEDIUMBANNER.get());
                }
            });
            adView.loadAd(new PublisherAdRequest.Builder().build());
        }

        AdsManager.addNativeToView(container, MEDIUMBANNER.get());
    }


    /**
     * Synchronized on the manager, so two native requests cannot both find NATIVEAD empty and each
     * build a view.
     */
    @Override
    synchronized protected void loadNaAd(ViewGroup container, String adTypes) {
        final WeakReference<ViewGroup> llBannerContainer = new WeakReference<>(container);
        MySetting setting = MySetting.getSetting();

        //check setting
        if (setting.ads.ids.rxadmob == null) {
            return;
        }

        String nativeId = setting.ads.ids.rxadmob.getN();
        if (container == null || ObjectUtils.isEmpty(nativeId)) {
            AdsManager.loadNaAds(container, AdsManager.getNext("rxadmob", adTypes));
            return;
        }

        // Built only when the slot is empty or collected. Otherwise the existing view is simply
        // reattached below.
        if (NATIVEAD == null || NATIVEAD.get() == null) {
            PublisherAdView adView = new PublisherAdView(Utils.getApp());
            NATIVEAD = new WeakReference<>(adView);
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(nativeId);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError i) {
                    super.onAdFailedToLoad(i);
                    PublisherAdView bn = NATIVEAD.get();
                    if (bn != null) {
                        bn.destroy();
                        NATIVEAD = null;
                    }
                    // Passes the native slot on using the container and type list captured from
                    // the building call.
                    AdsManager.loadNaAds(llBannerContainer.get(), AdsManager.getNext("rxadmob", adTypes));
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (llBannerContainer.get() != null)
                        llBannerContainer.get().removeAllViews();

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdsManager.addNativeToView(llBannerContainer.get(), NATIVEAD.get());
                }
            });
            adView.loadAd(new PublisherAdRequest.Builder().build());
        }

        AdsManager.addNativeToView(container, NATIVEAD.get());

    }


    /**
     * The early exits differ. If adRequest refuses, the method returns silently. A missing rxadmob
     * entry closes with -1. An empty getP id sets allowedRequest to true and hands on to the next
     * network.
     */
    @Override
    protected void showAds(boolean onlyLoad, String adTypes, FullAdListener listener) {
        this.listener = listener;
        if (!adRequest(this.listener)) {
            return;
        }

        //check setting
        MySetting setting = MySetting.getSetting();
        MySetting.Rxadmob rxadmob = setting.ads.ids.rxadmob;
        if (rxadmob == null) {
            adClosed(this.listener, -1);
            return;
        }
        String adId = rxadmob.getP();
        if (ObjectUtils.isEmpty(adId)) {
            allowedRequest = true;
            AdsManager.getPopupAds(onlyLoad, AdsManager.getNext("rxadmob", adTypes), this.listener);
            return;
        }

        // Marks this request as not yet acted on. onAdLoaded and the posted task set the flag to
        // true, so each load result is shown or closed only once.
        isShowed = false;
        requestOnlyLoad = onlyLoad;
        requestAdTypes = adTypes;
        // The interstitial and its listener are built once. The listener reads onlyLoad and
        // adTypes of the latest call from the fields above.
        if (INTERSTITIAL == null) {
            INTERSTITIAL = new PublisherInterstitialAd(Utils.getApp());
            INTERSTITIAL.setAdUnitId(adId);
            INTERSTITIAL.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // The caller's listener may be null, so the click is passed on only when one
                    // is set.
                    if (RichAdxManager.this.listener != null)
                        RichAdxManager.this.listener.onAdClicked();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLoaded(RichAdxManager.this.listener);
                    // A load already handled by the posted task, or the reload started in
                    // onAdClosed, is reported as loaded but is not shown again.
                    if (isShowed)
                        return;
                    isShowed = true;
                    // Shows only if the request is not load-only, fewer than AdsManager.MAX_TIME
                    // ms have passed since AdsManager.currentTime, the ad is loaded and
                    // MyUtils.canShowAds allows it. For example, a load that ends after MAX_TIME
                    // closes with -1 instead of showing.
                    if (!requestOnlyLoad && System.currentTimeMillis() - AdsManager.currentTime < AdsManager.MAX_TIME && INTERSTITIAL.isLoaded() && MyUtils.canShowAds()) {
                        INTERSTITIAL.show();
                        return;
                    }
                    adClosed(RichAdxManager.this.listener, -1);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Inside the time window the failure is passed on: needCheckTimeOut is cleared
                    // and allowedRequest set before AdsManager.getPopupAds asks the next network.
                    // Past the window, the listener is closed with the SDK's error code.
                    if (System.currentTimeMillis() - AdsManager.currentTime < AdsManager.MAX_TIME) {
                        needCheckTimeOut = false;
                        allowedRequest = true;
                        AdsManager.getPopupAds(requestOnlyLoad, AdsManager.getNext("rxadmob", requestAdTypes), RichAdxManager.this.listener);
                        return;
                    }
                    adClosed(RichAdxManager.this.listener, errorCode.getCode());

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    adOpened(RichAdxManager.this.listener);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Reports close code 0 first, then starts loading the next ad unless it is
                    // both loaded and loading, so a later showAds can find one ready.
                    adClosed(RichAdxManager.this.listener, 0);
                    if (!INTERSTITIAL.isLoaded() || !INTERSTITIAL.isLoading())
                        INTERSTITIAL.loadAd(new PublisherAdRequest.Builder().build());
                }
            });
        }


        // If the ad is already loaded it is shown at once and no request is made; when it is not
        // shown, the close reports -1 as in onAdLoaded. If a load is still running, nothing starts
        // here, and the pending onAdLoaded handles it.
        AdsManager.handler.post(() -> {
            if (INTERSTITIAL.isLoaded()) {
                isShowed = true;
                // This path does not apply the MAX_TIME check used in onAdLoaded, because the ad
                // was already waiting.
                boolean show = !onlyLoad && MyUtils.canShowAds();
                if (show)
                    INTERSTITIAL.show();
                adLoaded(this.listener);
                if (!show)
                    adClosed(this.listener, -1);
                return;
            } else if (!INTERSTITIAL.isLoading()) {
                // adCreate is reported before the request starts. The result then arrives in
                // onAdLoaded or onAdFailedToLoad.
                adCreate(this.listener);
                INTERSTITIAL.loadAd(new PublisherAdRequest.Builder().build());
            }
        });
    }
}
