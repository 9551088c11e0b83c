/*
 * Placeholder row that a FlexibleAdapter list shows while it loads the next page. It carries no
 * data and binds nothing.
 */
package com.google.android.utils.base;

import android.view.View;

import com.google.android.utils.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * The row at the end of a list while the next page loads: a progress bar.
 */
public class ProgressItem extends AbstractFlexibleItem<FlexibleViewHolder> {

    @Override
    public boolean equals(Object o) {
        // Identity equality means two progress rows are never equal, so the adapter treats each
        // instance as a separate row.
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.progress_item;
    }

    @Override
    public FlexibleViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        // An anonymous subclass is enough because the holder only wraps the inflated progress
        // layout.
        return new FlexibleViewHolder(view, adapter) {
        };
    }

    /**
     * Empty on purpose: the progress layout needs no data.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, FlexibleViewHolder holder, int position, List<Object> payloads) {
    }
}
