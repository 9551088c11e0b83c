package com.google.android.utils.base;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.utils.R;
import com.google.android.utils.ads.AdsManager;
import com.google.android.utils.server.MySetting;

import d.a.a.b_2;
import d.a.a.k.d_2;
import d.a.a.k.e_2;
import d.a.a.k.f_2;
import d.a.b.c_2;

import java.util.List;

/**
 * List row that hosts a native ad. Its layout is item_ads, which the grid manager spans across the
 * full width.
 */
public class ItemAD extends AbstractItem<Object, ItemAD.ViewHolder> implements f_2<ItemAD.ViewHolder, e_2> {

    public ItemAD(String id, Object data) {
        super(id, data);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_ads;
    }

    @Override
    public ViewHolder createViewHolder(View view, b_2 adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(b_2<d_2> adapter, ViewHolder holder, int position, List<Object> payloads) {
        // Does not call super, so the row gets no background drawable. Each bind asks AdsManager
        // for a native ad of the type set in ads.type.n.
        AdsManager.loadNaAds((ViewGroup) holder.itemView, MySetting.getSetting().ads.type.n);
    }


    public static class ViewHolder extends c_2 {

        public ViewHolder(View view, b_2 adapter) {
            super(view, adapter);
        }

    }
}
