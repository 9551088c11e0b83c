/*
 * Drives Google Play billing for the premium unlock and shows the upgrade dialog. Each instance
 * owns a BillingProcessor that calls back into this class. Once billing is ready, it reads owned
 * purchases, may clear the saved premium flag, and starts one PriceGetterAsyncTask per product id;
 * each task caches a JSON SKUModel under that id. Purchase callbacks set both the static flag and
 * the saved preference, which are what isPremiumVersion reads. The host activity must forward
 * onResume, onDestroy and activity results to the matching methods.
 */
package com.google.android.utils.iap;

import androidx.core.util.Pair;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.github.javiersantos.piracychecker.PiracyChecker;
import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.Display;
import com.github.javiersantos.piracychecker.enums.InstallerID;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;
import com.github.javiersantos.piracychecker.enums.PirateApp;
import com.google.android.utils.BuildConfig;
import com.google.android.utils.R;
import com.google.android.utils.customview.BottomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PremiumManager implements BillingProcessor.IBillingHandler {

    /**
     * Preference key for the saved premium flag. It shares the default SPUtils store with the
     * cached SKU JSON, which is keyed by the product id itself.
     */
    private static final String PREF_IS_PAIDED = "is_paided";
    private BillingProcessor billingProcessor;
    private String googlePlayLicenseKey;
    /**
     * Static, so the flag is shared by every instance and by the static isPremiumVersion. It
     * starts false in each process and is set again only from billing callbacks.
     */
    private static boolean isPremiumEnabled;
    /**
     * Held weakly so the manager does not keep the activity alive; get() returns null once the
     * activity is collected.
     */
    private WeakReference<Activity> mActivityRef;
    //Pairs of product id and its display title
    private Pair[] types;

    /**
     * Uses the license key and three product-id and title pairs, all read from string resources.
     */
    public PremiumManager(Activity activity) {
        this(activity, StringUtils.getString(R.string.google_play_license_key),
                new Pair<>(StringUtils.getString(R.string.free_day), StringUtils.getString(R.string.abc_try_vip_free)),
                new Pair<>(StringUtils.getString(R.string.vip_month), StringUtils.getString(R.string.abc_1_month)),
                new Pair<>(StringUtils.getString(R.string.vip_year),StringUtils.getString(R.string.abc_1_year)));
    }

    @SafeVarargs
    public PremiumManager(Activity activity, String googlePlayLicenseKey, Pair<String, String>... types) {
        this.mActivityRef = new WeakReference<>(activity);
        this.googlePlayLicenseKey = googlePlayLicenseKey;
        this.types = types;
        // onBillingInitialized iterates types, so types must be non-null by the time the processor
        // reports ready.
        this.billingProcessor = new BillingProcessor(activity, googlePlayLicenseKey, this);
    }


    public PremiumManager(Activity activity, String googlePlayLicenseKey) {
        this(activity, googlePlayLicenseKey, new Pair<>(StringUtils.getString(R.string.free_day), StringUtils.getString(R.string.abc_try_vip_free)),
                new Pair<>(StringUtils.getString(R.string.vip_month), StringUtils.getString(R.string.abc_1_month)),
                new Pair<>(StringUtils.getString(R.string.vip_year),StringUtils.getString(R.string.abc_1_year)));
    }

    /**
     * Marks premium if any configured id is an active subscription or a purchased product. It only
     * ever sets the flag, never clears it, and runs only when the owned-purchase refresh from
     * Google succeeds.
     */
    private void checkInAppPurchaseHistory() {
        if (billingProcessor != null && billingProcessor.loadOwnedPurchasesFromGoogle()) {
            for (Pair type : types) {
                if (billingProcessor.isSubscribed((String) type.first) ||
                        billingProcessor.isPurchased((String) type.first)) {
                    setPremiumVersionFromIAP();
                }
            }
        }
    }

    //Run the piracy check and close the activity when it fails
    private void checkPlayPass() {
        // Checks Play licensing with the same key, requires the installer to be one of three
        // stores, and looks for unauthorized apps. allow does nothing, so a passing check leaves
        // the activity untouched.
        if (mActivityRef.get() != null) {
            PiracyChecker checker = new PiracyChecker(mActivityRef.get());
            checker.display(Display.ACTIVITY)
                    .enableGooglePlayLicensing(googlePlayLicenseKey)
                    .enableInstallerId(InstallerID.GOOGLE_PLAY)
                    .enableInstallerId(InstallerID.AMAZON_APP_STORE)
                    .enableInstallerId(InstallerID.GALAXY_APPS)
                    .enableUnauthorizedAppsCheck()
                    .callback(new PiracyCheckerCallback() {
                        @Override
                        public void allow() {
                        }

                        @Override
                        public void doNotAllow(PiracyCheckerError error, PirateApp app) {
                            //Close Activity
                            mActivityRef.get().finish();
                        }
                    }).start();

        }
    }

    //check the refund
    private void checkRefund() {
        // Runs only while the in-memory flag is false and the refresh succeeds. With no owned
        // products and no subscriptions, it writes false to the saved flag, so a premium state
        // kept only in preferences is dropped.
        if (billingProcessor != null && !isPremiumEnabled && billingProcessor.loadOwnedPurchasesFromGoogle()) {
            if (billingProcessor.listOwnedProducts().size() == 0
                    && billingProcessor.listOwnedSubscriptions().size() == 0) {
                disablePremiumFromIAP();
            }
        }
    }


    private void disablePremiumFromIAP() {
        isPremiumEnabled = false;
        SPUtils.getInstance().put(PREF_IS_PAIDED, isPremiumEnabled);
    }

    /**
     * Posts to the UI thread so it can be called from billing callbacks on any thread; the toast
     * shows the platform cancel string.
     */
    private void displayErrorMessage() {
        ThreadUtils.runOnUiThread(() -> ToastUtils.showShort(android.R.string.cancel));
    }

    /**
     * True if the in-memory flag, the FULL_VERSION build constant or the saved preference is set.
     * Any exception while reading them yields false.
     */
    public static boolean isPremiumVersion() {
        boolean isPro = false;
        try {
            isPro = isPremiumEnabled || BuildConfig.FULL_VERSION || SPUtils.getInstance().getBoolean(PREF_IS_PAIDED);
        } catch (Exception e) {

        }
        return isPro;
    }


    /**
     * Persists the flag as well, so isPremiumVersion still returns true after a restart, before
     * billing has reported anything.
     */
    private void setPremiumVersionFromIAP() {
        isPremiumEnabled = true;
        SPUtils.getInstance().put(PREF_IS_PAIDED, isPremiumEnabled);
    }

    public void askInAppPurchase(String promoProductId) {
        if (!isPremiumVersion()) {
            // Always goes through the subscription flow, for one-time product ids too. Nothing
            // happens when the user is already premium or the activity is gone.
            if (mActivityRef.get() != null)
                billingProcessor.subscribe(mActivityRef.get(), promoProductId);
        }
    }


    /**
     * Returns true when there is no processor or the processor did not consume the result, meaning
     * the caller should handle it itself.
     */
    public boolean canHandleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    /**
     * Lists owned product ids, then subscription ids, each followed by " - ". For example, owned
     * "a" and subscribed "b" give "a - b - ". Returns the literal "null" when there is no
     * processor.
     */
    public String getListOwnedProductsStr() {
        if (billingProcessor == null) return "null";
        StringBuilder buffer = new StringBuilder();
        for (String item : billingProcessor.listOwnedProducts()) {
            buffer.append(item).append(" - ");
        }

        for (String item : billingProcessor.listOwnedSubscriptions()) {
            buffer.append(item).append(" - ");
        }
        return buffer.toString();
    }

    public Pair<String, String>[] getProductIds() {
        return types;
    }

    /**
     * Reads the JSON cached by setSKU. Gson yields null for the empty default, so an id with no
     * cached price gets a model with price "0", no trial and a null title.
     */
    public SKUModel getSKU(String productId) {
        SKUModel skuModel = GsonUtils.fromJson(SPUtils.getInstance().getString(productId, ""), SKUModel.class);
        skuModel = skuModel == null ? new SKUModel(productId, "0", false) : skuModel;
        return skuModel;
    }

    public void launchProActivity(boolean isDark) {
        launchProActivity(isDark, com.blankj.utilcode.util.AppUtils.getAppName() + "+");
    }


    /**
     * The empty fourth feature is a placeholder: ProAdapter renders the list's last position as
     * the row of purchase buttons, so any list passed here must end with one.
     */
    public void launchProActivity(boolean isDark, String appName) {
        launchProActivity(new ArrayList<ProFeature>() {
            {
                add(new ProFeature(StringUtils.getString(R.string.pro_feature_title_1), StringUtils.getString(R.string.pro_feature_sum_1_2),
                        R.drawable.ic_security,
                        ColorUtils.getColor(R.color.colorPro1)));

                add(new ProFeature(StringUtils.getString(R.string.pro_feature_title_5), StringUtils.getString(R.string.pro_feature_sum_5),
                        R.drawable.ic_stars,
                        ColorUtils.getColor(R.color.bluePro)));

                add(new ProFeature(StringUtils.getString(R.string.pro_feature_title_4), String.format(StringUtils.getString(R.string.pro_feature_sum_4_2),
                        StringUtils.getString(R.string.app_name)),
                        R.drawable.ic_favorite,
                        ColorUtils.getColor(R.color.redPro)));

                add(new ProFeature());
            }
        }, isDark, appName);
    }

    /**
     * Runs on the UI thread. The dialog is shown before its views are filled, and the adapter gets
     * this manager so its buttons can read cached prices and start purchases.
     */
    public void launchProActivity(final List<ProFeature> features, final boolean isDark, final String subTitle) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivityRef.get() != null) {
                    View dialogView = LayoutInflater.from(mActivityRef.get()).inflate(R.layout.pro_dialog, null);
                    // Dark mode swaps the background, the summary color and the adapter's whole
                    // palette.
                    dialogView.setBackgroundResource(isDark ? R.color.thankYouBackground : android.R.color.white);
                    new BottomDialog.Builder(mActivityRef.get())
                            .setCustomView(dialogView, 0, 0, 0, 0)
                            .show();
                    TextView summary = (TextView) dialogView.findViewById(R.id.summary);
                    summary.setText(String.format(StringUtils.getString(R.string.abc_get_pro_title), subTitle));
                    summary.setTextColor(isDark ? ColorUtils.getColor(R.color.pro_title_night) : ColorUtils.getColor(R.color.pro_title));

                    RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.pro_list);
                    ProAdapter adapter = new ProAdapter(mActivityRef.get(), isDark, PremiumManager.this, features);
                    recyclerView.setLayoutManager(new LinearLayoutManager(mActivityRef.get(), RecyclerView.VERTICAL, false));
                    recyclerView.setAdapter(adapter);
                }
            }
        });
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Only these four codes show the toast; every other code, and the throwable, are ignored.
        if (errorCode == 1
                || errorCode == 113
                || errorCode == 104
                || errorCode == 102) {
            displayErrorMessage();
        }
    }

    @Override
    public void onBillingInitialized() {
        checkInAppPurchaseHistory();
        checkRefund();
        for (Pair type : types) {
            new PriceGetterAsyncTask(this).execute((String) type.first);
        }
    }

    /**
     * Releases the processor; the host should call this from its own onDestroy.
     */
    public void onDestroy() {
        if (billingProcessor != null) billingProcessor.release();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Compares the purchased id against each configured id. A match saves the flag, relaunches
        // the app, then 1500 ms later opens the custom thanks action if something resolves it,
        // otherwise the default thanks action. Ids not in types are ignored.
        for (Pair pair : types) {
            if (((String) pair.first).equals(productId)) {
                setPremiumVersionFromIAP();
                com.blankj.utilcode.util.AppUtils.relaunchApp();
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(StringUtils.getString(R.string.action_custom_thanks));
                            if (intent.resolveActivity(Utils.getApp().getPackageManager()) == null) {
                                ActivityUtils.startActivity(new Intent(StringUtils.getString(R.string.action_thanks)));
                            } else {
                                ActivityUtils.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1500);
            }
        }

    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Only one-time products are matched here. Afterwards, checkRefund can clear the saved
        // flag when nothing at all is owned.
        for (String sku : billingProcessor.listOwnedProducts()) {
            for (Pair pair : types) {
                if (((String) pair.first).equals(sku)) {
                    setPremiumVersionFromIAP();
                }
            }
        }
        checkRefund();
    }

    public void onResume() {
        // Delays the piracy check by 150 ms on the UI thread; a failed check finishes the
        // activity.
        ThreadUtils.runOnUiThreadDelayed(() -> PremiumManager.this.checkPlayPass(), 150);
    }

    /**
     * Stores the JSON string under the product id itself; getSKU reads it back.
     */
    public void setSKU(String productId, String skuModel) {
        SPUtils.getInstance().put(productId, skuModel);
    }
}
