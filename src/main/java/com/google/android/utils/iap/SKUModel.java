package com.google.android.utils.iap;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;

/**
 * Cached price data for one product, stored as JSON in preferences through toString and read back
 * by PremiumManager.getSKU.
 */
public class SKUModel {
    public String productId, title, price;
    public boolean isTrial;

    public SKUModel(String productId, String title, String price, boolean isTrial) {
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.isTrial = isTrial;
    }

    @NonNull
    @Override
    public String toString() {
        return GsonUtils.toJson(this);
    }

    /**
     * Leaves title null; used as the fallback with price "0" when nothing is cached.
     */
    public SKUModel(String productId, String price, boolean isTrial) {
        this.productId = productId;
        this.price = price;
        this.isTrial = isTrial;
    }
}
