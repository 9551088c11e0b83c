/*
 * List row that hosts a native ad. It inflates item_ads, which the base grid layout gives the full
 * width. It overrides the base bind, so neither the selectable background nor mContext is set for
 * this row.
 */
package com.google.android.utils.base;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.utils.R;
import com.google.android.utils.ads.AdsManager;
import com.google.android.utils.server.MySetting;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ItemAD extends AbstractItem<Object, ItemAD.ViewHolder> implements ISectionable<ItemAD.ViewHolder, IHeader> {

    public ItemAD(String id, Object data) {
        super(id, data);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_ads;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
        // Runs on every bind, including rebinds, passing the row's root view and the configured
        // native type value to AdsManager.loadNaAds.
        AdsManager.loadNaAds((ViewGroup) holder.itemView, MySetting.getSetting().ads.type.n);
    }


    public static class ViewHolder extends FlexibleViewHolder {

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }

    }
}
