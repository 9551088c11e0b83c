/*
 * Fetches listing details for one product id off the main thread. Back on the main thread, it
 * caches them as SKUModel JSON through PremiumManager.setSKU, which getSKU later reads to label
 * purchase buttons. The manager is held weakly so a pending task does not keep it alive.
 */
package com.google.android.utils.iap;

import android.os.AsyncTask;

import com.anjlab.android.iab.v3.SkuDetails;

import java.lang.ref.WeakReference;

public class PriceGetterAsyncTask extends AsyncTask<String, String, SkuDetails> {

    private WeakReference<PremiumManager> premiumManagerReference;

    public PriceGetterAsyncTask(PremiumManager premiumManager) {
        this.premiumManagerReference = new WeakReference<>(premiumManager);
    }

    @Override
    protected SkuDetails doInBackground(String... strings) {
        // Only the first argument is used; onBillingInitialized passes one id per task.
        String productId = strings[0];

        PremiumManager premiumManager = this.premiumManagerReference.get();
        if (premiumManager != null && premiumManager.getBillingProcessor() != null && productId != null) {
            SkuDetails skuDetails = premiumManager.getBillingProcessor().getSubscriptionListingDetails(productId);
            return skuDetails;
        }
        return null;

    }

    @Override
    protected void onPostExecute(SkuDetails skuDetails) {

        PremiumManager premiumManager = this.premiumManagerReference.get();
        // A null result or a null price leaves the cached entry unchanged, so buttons keep the
        // previous price or the "0" default.
        if (premiumManager != null && skuDetails != null && skuDetails.priceValue != null) {
            // The price text is the numeric value followed by the stripped symbol, so a value of
            // 4.99 with symbol "$" is saved as "4.99$".
            premiumManager.setSKU(skuDetails.productId, new SKUModel(skuDetails.productId, skuDetails.title, skuDetails.priceValue + Currency.getCurrencySymbol(skuDetails.currency), skuDetails.haveTrialPeriod).toString());
        }
    }

}
