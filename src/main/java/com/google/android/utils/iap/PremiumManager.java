package com.google.android.utils.iap;

import a.h.n.d_2;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.blankj.utilcode.util.a_2;
import com.blankj.utilcode.util.d0;
import com.blankj.utilcode.util.e0;
import com.blankj.utilcode.util.g0;
import com.blankj.utilcode.util.g_2;
import com.blankj.utilcode.util.i0;
import com.blankj.utilcode.util.m;
import com.blankj.utilcode.util.z;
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

    private static final String PREF_IS_PAIDED = "is_paided";
    private BillingProcessor billingProcessor;
    private String googlePlayLicenseKey;
    private static boolean isPremiumEnabled;
    private WeakReference<Activity> mActivityRef;
    //Pairs of product id and its display title
    private d_2[] types;

    public PremiumManager(Activity activity) {
        this(activity, d0.a(R.string.google_play_license_key),
                new d_2<>(d0.a(R.string.free_day), d0.a(R.string.abc_try_vip_free)),
                new d_2<>(d0.a(R.string.vip_month), d0.a(R.string.abc_1_month)),
                new d_2<>(d0.a(R.string.vip_year),d0.a(R.string.abc_1_year)));
    }

    @SafeVarargs
    public PremiumManager(Activity activity, String googlePlayLicenseKey, d_2<String, String>... types) {
        this.mActivityRef = new WeakReference<>(activity);
        this.googlePlayLicenseKey = googlePlayLicenseKey;
        this.types = types;
        this.billingProcessor = new BillingProcessor(activity, googlePlayLicenseKey, this);
    }


    public PremiumManager(Activity activity, String googlePlayLicenseKey) {
        this(activity, googlePlayLicenseKey, new d_2<>(d0.a(R.string.free_day), d0.a(R.string.abc_try_vip_free)),
                new d_2<>(d0.a(R.string.vip_month), d0.a(R.string.abc_1_month)),
                new d_2<>(d0.a(R.string.vip_year),d0.a(R.string.abc_1_year)));
    }

    private void checkInAppPurchaseHistory() {
        if (billingProcessor != null && billingProcessor.f()) {
            for (d_2 type : types) {
                if (billingProcessor.e((String) type.a_5) ||
                        billingProcessor.d((String) type.a_5)) {
                    setPremiumVersionFromIAP();
                }
            }
        }
    }

    //Run the piracy check and close the activity when it fails
    private void checkPlayPass() {
        if (mActivityRef.get() != null) {
            PiracyChecker checker = new PiracyChecker(mActivityRef.get());
            checker.display(Display.ACTIVITY)
                    .a(googlePlayLicenseKey)
                    .enableInstallerId(InstallerID.GOOGLE_PLAY)
                    .enableInstallerId(InstallerID.AMAZON_APP_STORE)
                    .enableInstallerId(InstallerID.GALAXY_APPS)
                    .b()
                    .callback(new PiracyCheckerCallback() {
                        @Override
                        public void allow() {
                        }

                        @Override
                        public void doNotAllow(PiracyCheckerError error, PirateApp app) {
                            //Close Activity
                            mActivityRef.get().finish();
                        }
                    }).e();

        }
    }

    //check the refund
    private void checkRefund() {
        if (billingProcessor != null && !isPremiumEnabled && billingProcessor.f()) {
            if (billingProcessor.d().size() == 0
                    && billingProcessor.e().size() == 0) {
                disablePremiumFromIAP();
            }
        }
    }


    private void disablePremiumFromIAP() {
        isPremiumEnabled = false;
        z.a().b(PREF_IS_PAIDED, isPremiumEnabled);
    }

    private void displayErrorMessage() {
        e0.a(() -> g0.a(android.R.string.cancel));
    }

    public static boolean isPremiumVersion() {
        boolean isPro = false;
        try {
            isPro = isPremiumEnabled || BuildConfig.FULL_VERSION || z.a().a(PREF_IS_PAIDED);
        } catch (Exception e) {

        }
        return isPro;
    }


    private void setPremiumVersionFromIAP() {
        isPremiumEnabled = true;
        z.a().b(PREF_IS_PAIDED, isPremiumEnabled);
    }

    public void askInAppPurchase(String promoProductId) {
        if (!isPremiumVersion()) {
            if (mActivityRef.get() != null)
                billingProcessor.a(mActivityRef.get(), promoProductId);
        }
    }


    public boolean canHandleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }

    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    public String getListOwnedProductsStr() {
        if (billingProcessor == null) return "null";
        StringBuilder buffer = new StringBuilder();
        for (String item : billingProcessor.d()) {
            buffer.append(item).append(" - ");
        }

        for (String item : billingProcessor.e()) {
            buffer.append(item).append(" - ");
        }
        return buffer.toString();
    }

    public d_2<String, String>[] getProductIds() {
        return types;
    }

    public SKUModel getSKU(String productId) {
        SKUModel skuModel = m.a(z.a().a(productId, ""), SKUModel.class);
        skuModel = skuModel == null ? new SKUModel(productId, "0", false) : skuModel;
        return skuModel;
    }

    public void launchProActivity(boolean isDark) {
        launchProActivity(isDark, com.blankj.utilcode.util.d_2.b() + "+");
    }


    public void launchProActivity(boolean isDark, String appName) {
        launchProActivity(new ArrayList<ProFeature>() {
            {
                add(new ProFeature(d0.a(R.string.pro_feature_title_1), d0.a(R.string.pro_feature_sum_1_2),
                        R.drawable.ic_security,
                        g_2.a(R.color.colorPro1)));

                add(new ProFeature(d0.a(R.string.pro_feature_title_5), d0.a(R.string.pro_feature_sum_5),
                        R.drawable.ic_stars,
                        g_2.a(R.color.bluePro)));

                add(new ProFeature(d0.a(R.string.pro_feature_title_4), String.format(d0.a(R.string.pro_feature_sum_4_2),
                        d0.a(R.string.app_name)),
                        R.drawable.ic_favorite,
                        g_2.a(R.color.redPro)));

                add(new ProFeature());
            }
        }, isDark, appName);
    }

    public void launchProActivity(final List<ProFeature> features, final boolean isDark, final String subTitle) {
        e0.a(new Runnable() {
            @Override
            public void run() {
                if (mActivityRef.get() != null) {
                    View dialogView = LayoutInflater.from(mActivityRef.get()).inflate(R.layout.pro_dialog, null);
                    dialogView.setBackgroundResource(isDark ? R.color.thankYouBackground : android.R.color.white);
                    new BottomDialog.Builder(mActivityRef.get())
                            .setCustomView(dialogView, 0, 0, 0, 0)
                            .show();
                    TextView summary = (TextView) dialogView.findViewById(R.id.summary);
                    summary.setText(String.format(d0.a(R.string.abc_get_pro_title), subTitle));
                    summary.setTextColor(isDark ? g_2.a(R.color.pro_title_night) : g_2.a(R.color.pro_title));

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
        for (d_2 type : types) {
            new PriceGetterAsyncTask(this).execute((String) type.a_5);
        }
    }

    public void onDestroy() {
        if (billingProcessor != null) billingProcessor.g();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        for (d_2 pair : types) {
            if (((String) pair.a_5).equals(productId)) {
                setPremiumVersionFromIAP();
                com.blankj.utilcode.util.d_2.g();
                e0.a(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent intent = new Intent(d0.a(R.string.action_custom_thanks));
                            if (intent.resolveActivity(i0.a().getPackageManager()) == null) {
                                a_2.b(new Intent(d0.a(R.string.action_thanks)));
                            } else {
                                a_2.b(intent);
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
        for (String sku : billingProcessor.d()) {
            for (d_2 pair : types) {
                if (((String) pair.a_5).equals(sku)) {
                    setPremiumVersionFromIAP();
                }
            }
        }
        checkRefund();
    }

    public void onResume() {
        e0.a(() -> PremiumManager.this.checkPlayPass(), 150);
    }

    public void setSKU(String productId, String skuModel) {
        z.a().b(productId, skuModel);
    }
}
