/*
 * Serves banner, medium-rectangle, native and interstitial requests through the StartApp SDK,
 * using the single app id from MySetting's getStartapp. The SDK is initialised once, when
 * getInstance first builds the manager. The banner, Mrec and native layout are held weakly and
 * reused, while the native ad and the interstitial are held strongly. The load-result callbacks,
 * and every interstitial callback, compare the reporting view or ad with the current slot and
 * ignore any other. An empty app id or a failed load passes the request to AdsManager, using the
 * network from AdsManager.getNext("startapp", adTypes). The interstitial reports to the inherited
 * listener through adCreate, adLoaded, adOpened and adClosed.
 */
package com.google.android.utils.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.utils.MyUtils;
import com.google.android.utils.R;
import com.google.android.utils.server.MySetting;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.Mrec;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.NativeAdPreferences;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StartAppManager extends IAdsManager {
    private static StartAppManager mInstance;

    /**
     * Private, so the SDK init with the configured app id and the splash switch-off run once, on
     * the first getInstance. The id reaches the SDK only here. Later changes to getStartapp affect
     * the empty-id checks below, but not the SDK.
     */
    private StartAppManager() {
        StartAppSDK.init(Utils.getApp(), MySetting.getSetting().ads.ids.getStartapp(), false);
        StartAppAd.disableSplash();
    }

    public static StartAppManager getInstance() {
        if (mInstance == null) {
            mInstance = new StartAppManager();
        }
        return mInstance;
    }

    /**
     * Built on the first showAds that finds an app id, and reused for all later requests.
     */
    private StartAppAd INTERSTITIAL;
    private WeakReference<Banner> BANNER;
    /**
     * Updated on every loadBn, so the shared banner listener attaches to, or clears, the latest
     * caller's container rather than the first one.
     */
    private WeakReference<ViewGroup> bannerContainer;
    private WeakReference<Mrec> MEDIUMBANNER;

    private StartAppNativeAd NATIVEAD;

    /**
     * Built once together with the interstitial and passed to every showAd call.
     */
    private AdDisplayListener adDisplayListener;
    /**
     * Also built once, and reused for every later loadAd, including the reload in adHidden.
     */
    private AdEventListener adEvent;
    /**
     * The latest request's load-only flag, read by adEvent. The fallback paths use the onlyLoad
     * captured when the listeners were built.
     */
    private boolean onlyLoadAd;

    /**
     * The inflated native layout, held weakly. onReceiveAd inflates it again if it was collected.
     */
    private WeakReference<View> nadView;


    /**
     * Copies the ad's title, description, image and rating into the layout's views, then registers
     * the whole view with the ad. The icon first gets the ad's bitmap, and then
     * MyUtils.displayImage is given the secondary image URL for the same view.
     */
    private static void inflateAd(NativeAdDetails ad, View adView) {
        ImageView ivIcon = adView.findViewById(R.id.adIcon);
        TextView tvTitle = adView.findViewById(R.id.adTitle);
        TextView tvDesc = adView.findViewById(R.id.adDescription);
        RatingBar ratingBar = adView.findViewById(R.id.adRating);
        tvTitle.setText(ad.getTitle());
        tvDesc.setText(ad.getDescription());
        tvDesc.setSelected(true);
        ivIcon.setImageBitmap(ad.getImageBitmap());
        MyUtils.displayImage(ad.getSecondaryImageUrl(), ivIcon);
        float adRating = ad.getRating();
        // A rating of 0 hides the bar; any other value is set on it and shown. For example, 4.5 is
        // set and the bar made visible, while 0 leaves the bar's old value and makes it GONE.
        if (adRating != 0)
            ratingBar.setRating(adRating);
        ratingBar.setVisibility(adRating != 0 ? View.VISIBLE : View.GONE);

        ad.registerViewForInteraction(adView);
    }

    @Override
    protected void loadBn(ViewGroup container, String adTypes, boolean hasClose) {
        final WeakReference<ViewGroup> llBannerContainer = new WeakReference<>(container);
        MySetting setting = MySetting.getSetting();
        // A null container or an empty app id goes straight to the next network, before
        // bannerContainer is updated.
        if (container == null || ObjectUtils.isEmpty(setting.ads.ids.getStartapp())) {
            AdsManager.loadBn(container, AdsManager.getNext("startapp", adTypes), hasClose);
            return;
        }

        bannerContainer = llBannerContainer;
        if (BANNER == null || BANNER.get() == null) {
            Banner banner = new Banner(Utils.getApp(), new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    // Ignores callbacks from a banner that is no longer the slot's current view,
                    // such as one replaced after its predecessor was collected.
                    if (BANNER == null || BANNER.get() != view) {
                        return;
                    }

                    AdsManager.addBannerToView(bannerContainer.get(), BANNER.get(), hasClose);
                }


                @Override
                public void onFailedToReceiveAd(View view) {
                    if (BANNER == null || BANNER.get() != view) {
                        return;
                    }
                    // The failed banner stays in BANNER, so the next loadBn reuses it rather than
                    // building a new one.
                    AdsManager.loadBn(bannerContainer.get(), AdsManager.getNext("startapp", adTypes), hasClose);
                }


                @Override
                public void onClick(View view) {
                    // A click empties the latest caller's container, which removes the banner
                    // along with anything else in it.
                    if (bannerContainer.get() != null)
                        bannerContainer.get().removeAllViews();

                }

                @Override
                public void onImpression(View view) {

                }
            });
            BANNER = new WeakReference<>(banner);

            banner.loadAd();
        }

        // Attaches the banner at once on every call, whether or not its ad has arrived yet.
        AdsManager.addBannerToView(container, BANNER.get(), hasClose);
    }

    /**
     * The listener keeps the container of the call that built the Mrec. A null container passes
     * the empty-id check here and is skipped only at the resize below.
     */
    @Override
    protected void loadMediumBanner(ViewGroup container, String adTypes) {
        final WeakReference<ViewGroup> llBannerContainer = new WeakReference<>(container);
        MySetting setting = MySetting.getSetting();
        if (ObjectUtils.isEmpty(setting.ads.ids.getStartapp())) {
            AdsManager.loadMediumAds(container, AdsManager.getNext("startapp", adTypes));
            return;
        }

        if (MEDIUMBANNER == null || MEDIUMBANNER.get() == null) {
            Mrec mrec = new Mrec(Utils.getApp());
            MEDIUMBANNER = new WeakReference<>(mrec);
            mrec.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    if (MEDIUMBANNER == null || MEDIUMBANNER.get() != view) {
                        return;
                    }

                    ViewGroup group = llBannerContainer.get();
                    if (group != null) {
                        // The medium rectangle needs a SizeUtils.dp2px(300) by SizeUtils.dp2px(250) container. A failure
                        // restores WRAP_CONTENT before handing on.
                        group.getLayoutParams().width = SizeUtils.dp2px(300);
                        group.getLayoutParams().height = SizeUtils.dp2px(250);
                    }


                    AdsManager.addNativeToView(group, MEDIUMBANNER.get());

                }


                @Override
                public void onFailedToReceiveAd(View view) {
                    if (MEDIUMBANNER == null || MEDIUMBANNER.get() != view) {
                        return;
                    }
                    ViewGroup group = llBannerContainer.get();
                    if (group != null) {
                        group.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        group.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    // Hands on using the building call's container, even if it is now null.
                    AdsManager.loadMediumAds(group, AdsManager.getNext("startapp", adTypes));
                }


                @Override
                public void onClick(View view) {
                    if (llBannerContainer.get() != null)
                        llBannerContainer.get().removeAllViews();
                }

                @Override
                public void onImpression(View view) {

                }
            });

            mrec.loadAd();

        }

        // Each call sizes its own container to 300 by 250 dp at once, including calls that reuse
        // an Mrec whose ad has already arrived.
        if (container != null) {
            container.getLayoutParams().width = SizeUtils.dp2px(300);
            container.getLayoutParams().height = SizeUtils.dp2px(250);
        }

        AdsManager.addNativeToView(container, MEDIUMBANNER.get());
    }


    /**
     * Synchronized on the manager, so two calls cannot both find NATIVEAD null and each start a
     * request.
     */
    @Override
    synchronized protected void loadNaAd(ViewGroup container, String adTypes) {
        final WeakReference<ViewGroup> llBannerContainer = new WeakReference<>(container);
        MySetting setting = MySetting.getSetting();
        if (container == null || ObjectUtils.isEmpty(setting.ads.ids.getStartapp())) {
            AdsManager.loadNaAds(container, AdsManager.getNext("startapp", adTypes));
            return;
        }

        if (NATIVEAD == null) {
            NATIVEAD = new StartAppNativeAd(Utils.getApp());
            // Inflated with no parent, so addNativeToView can place it in whatever container it is
            // given.
            nadView = new WeakReference<>(LayoutInflater.from(Utils.getApp()).inflate(R.layout.startapp_native_ad, null));
            // Load an ad
            NATIVEAD.loadAd(new NativeAdPreferences(), new AdEventListener() {

                @Override
                public void onReceiveAd(Ad ad) {
                    if (NATIVEAD == null || NATIVEAD != ad) {
                        return;
                    }

                    ArrayList<NativeAdDetails> ads = NATIVEAD.getNativeAds();
                    // Only the first returned ad is used. An empty list leaves NATIVEAD set and
                    // nothing attached.
                    NativeAdDetails nativeAdDetails = ads.size() > 0 ? ads.get(0) : null;
                    if (nativeAdDetails == null)
                        return;

                    if (nadView.get() == null) {
                        nadView = new WeakReference<>(LayoutInflater.from(Utils.getApp()).inflate(R.layout.startapp_native_ad, null));
                    }
                    // Attached to the building call's container before inflateAd fills in its
                    // views.
                    AdsManager.addNativeToView(llBannerContainer.get(), nadView.get());

                    inflateAd(nativeAdDetails, nadView.get());

                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    if (NATIVEAD == null || NATIVEAD != ad) {
                        return;
                    }
                    // Clearing NATIVEAD lets the next loadNaAd start a fresh request instead of
                    // waiting on the failed one.
                    NATIVEAD = null;
                    AdsManager.loadNaAds(llBannerContainer.get(), AdsManager.getNext("startapp", adTypes));
                }
            });
        }

        // A reused native ad is attached to this call's container only once it is ready. While a
        // load is still running, onReceiveAd attaches the view to the first caller's container
        // instead.
        if (NATIVEAD.isReady())
            AdsManager.addNativeToView(container, nadView.get());

    }

    /**
     * Only an empty app id is checked here; there is no separate missing-entry branch. An empty id
     * sets allowedRequest to true and hands on to the next network.
     */
    @Override
    protected void showAds(boolean onlyLoad, String adTypes, FullAdListener listener) {
        this.listener = listener;
        if (!adRequest(this.listener)) {
            return;
        }

        //check setting
        MySetting setting = MySetting.getSetting();
        if (ObjectUtils.isEmpty(setting.ads.ids.getStartapp())) {
            allowedRequest = true;
            AdsManager.getPopupAds(onlyLoad, AdsManager.getNext("startapp", adTypes), this.listener);
            return;
        }

        isShowed = false;
        onlyLoadAd = onlyLoad;
        // The interstitial and both listeners are built once. They keep adTypes, and onlyLoad for
        // the fallbacks, from the first call.
        if (INTERSTITIAL == null) {
            INTERSTITIAL = new StartAppAd(Utils.getApp());

            adDisplayListener = new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    if (INTERSTITIAL == null || INTERSTITIAL != ad) {
                        return;
                    }

                    // Reports close code 0, then reloads through adEvent if no ad is ready.
                    // isShowed is still true at that point, so the reloaded ad is only reported as
                    // loaded, not shown.
                    adClosed(StartAppManager.this.listener, 0);
                    if (!INTERSTITIAL.isReady()) {
                        INTERSTITIAL.loadAd(StartAppAd.AdMode.AUTOMATIC, adEvent);
                    }
                }

                @Override
                public void adDisplayed(Ad ad) {
                    if (INTERSTITIAL == null || INTERSTITIAL != ad) {
                        return;
                    }
                    adOpened(StartAppManager.this.listener);
                }

                @Override
                public void adClicked(Ad ad) {
                    if (INTERSTITIAL == null || INTERSTITIAL != ad) {
                        return;
                    }
                    if (StartAppManager.this.listener != null)
                        StartAppManager.this.listener.onAdClicked();
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    if (INTERSTITIAL == null || INTERSTITIAL != ad) {
                        return;
                    }

                    // Inside the AdsManager.MAX_TIME window, a failure to display is passed to the
                    // next network, with needCheckTimeOut cleared and allowedRequest set. Past the
                    // window, it closes with code 1.
                    if (System.currentTimeMillis() - AdsManager.currentTime < AdsManager.MAX_TIME) {
                        needCheckTimeOut = false;
                        allowedRequest = true;
                        AdsManager.getPopupAds(onlyLoad, AdsManager.getNext("startapp", adTypes), StartAppManager.this.listener);
                        return;
                    }
                    adClosed(StartAppManager.this.listener, 1);
                }
            };
            adEvent = new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    if (INTERSTITIAL == null || INTERSTITIAL != ad) {
                        return;
                    }
                    adLoaded(StartAppManager.this.listener);
                    if (isShowed)
                        return;
                    isShowed = true;
                    // Shows only if the latest request was not load-only, the ad is ready, fewer
                    // than MAX_TIME ms have passed since AdsManager.currentTime and
                    // MyUtils.canShowAds allows it. Otherwise the listener is closed with -1.
                    if (!onlyLoadAd && INTERSTITIAL.isReady() && System.currentTimeMillis() - AdsManager.currentTime < AdsManager.MAX_TIME && MyUtils.canShowAds()) {
                        INTERSTITIAL.showAd(adDisplayListener);
                        return;
                    }

                    adClosed(StartAppManager.this.listener, -1);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    if (INTERSTITIAL == null || INTERSTITIAL != ad) {
                        return;
                    }

                    // Same time-window rule as adNotDisplayed: fall back while inside MAX_TIME,
                    // otherwise close with code 1.
                    if (System.currentTimeMillis() - AdsManager.currentTime < AdsManager.MAX_TIME) {
                        needCheckTimeOut = false;
                        allowedRequest = true;
                        AdsManager.getPopupAds(onlyLoad, AdsManager.getNext("startapp", adTypes), StartAppManager.this.listener);
                        return;
                    }
                    adClosed(StartAppManager.this.listener, 1);
                }
            };

        }

        // Posted through AdsManager.handler. A ready ad is reported as loaded and shown at once
        // unless the request is load-only; with onlyLoad set, only adLoaded is reported and no
        // close follows. When no ad is ready, adCreate is reported and a load starts, with no
        // check for a load already running.
        AdsManager.handler.post(() -> {
            if (INTERSTITIAL.isReady()) {
                isShowed = true;
                adLoaded(this.listener);
                if (!onlyLoad) {
                    if (MyUtils.canShowAds())
                        INTERSTITIAL.showAd(adDisplayListener);
                    else
                        adClosed(this.listener, -1);
                }
                return;
            } else {
                adCreate(this.listener);
                INTERSTITIAL.loadAd(StartAppAd.AdMode.AUTOMATIC, adEvent);
            }
        });
    }
}
