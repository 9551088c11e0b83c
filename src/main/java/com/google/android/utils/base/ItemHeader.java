/*
 * Models an expandable header row for a FlexibleAdapter list, holding an id, a title, an optional
 * icon reference and a lazily created list of AbstractItem children. The adapter inflates
 * item_header and builds a ViewHolder whose views ButterKnife injects. It then calls
 * bindViewHolder to fill in the title and icon and to pick the arrow from the expanded flag.
 * Equality rests only on id, so two headers with the same id count as the same item.
 */
package com.google.android.utils.base;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.utils.MyUtils;
import com.google.android.utils.R;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class ItemHeader extends AbstractFlexibleItem<ItemHeader.ViewHolder> implements IExpandable<ItemHeader.ViewHolder, AbstractItem>, IHeader<ItemHeader.ViewHolder> {

    private boolean mExpanded = false;
    private List<AbstractItem> mSubItems;
    public String title = "";
    public String icon = null;
    public String id;

    public ItemHeader(String id, String title) {
        this(id, title, null);
    }

    public ItemHeader(String id, String title, String icon) {
        setDraggable(true);
        setHidden(false);
        // Headers start expanded, so their sub items are shown on first display.
        setExpanded(true);
        setSelectable(false);
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public void addSubItem(AbstractItem item) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(item);
    }

    /**
     * Out-of-range positions, including pos equal to size, fall back to appending; with 3
     * children, pos 3 or -1 both add at the end.
     */
    public void addSubItem(int pos, AbstractItem item) {
        if (mSubItems != null && pos >= 0 && pos < mSubItems.size()) {
            mSubItems.add(pos, item);
        } else {
            addSubItem(item);
        }
    }

    public boolean removeSubItem(AbstractItem item) {
        // False for a null item, for a header with no list yet, or for an item not in the list.
        return item != null && mSubItems != null && mSubItems.remove(item);
    }

    public boolean removeSubItem(int pos) {
        if (mSubItems != null && pos >= 0 && pos < mSubItems.size()) {
            mSubItems.remove(pos);
            return true;
        }
        return false;
    }

    @Override
    public int getExpansionLevel() {
        return 0;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_header;
    }

    @Override
    public void bindViewHolder(eu.davidea.flexibleadapter.FlexibleAdapter<IFlexible> adapter, ViewHolder holder, int position, List<Object> payloads) {
        // A non-empty payload is a partial update, so title and icon are left untouched and only
        // the arrow below is refreshed.
        if (payloads.size() > 0) {
            Log.i(ItemHeader.class.getSimpleName(), "ItemHeader Payload " + payloads);
        } else {
            holder.mTitle.setText(title);
            if (icon != null) {
                holder.icon.setVisibility(View.VISIBLE);
                MyUtils.displayImage(icon, holder.icon);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
        }
        // Runs for both full and partial binds, so the arrow matches the expanded flag after every
        // bind.
        holder.isExpanded.setImageResource(isExpanded() ? R.drawable.ic_arrow_down : R.drawable.ic_arrow_up);
    }

    @Override
    public ViewHolder createViewHolder(View v, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
        return new ViewHolder(v, adapter);
    }

    @Override
    public List<AbstractItem> getSubItems() {
        // Null until the first addSubItem call, which is why hasSubItems checks for null as well
        // as empty.
        return mSubItems;
    }

    public final boolean hasSubItems() {
        return mSubItems != null && mSubItems.size() > 0;
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean b) {
        mExpanded = b;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ItemHeader) {
            ItemHeader item = (ItemHeader) obj;
            // Assumes this header's id is non-null, otherwise this call throws
            // NullPointerException.
            return this.id.equals(item.id);
        }
        return false;
    }

    static class ViewHolder extends eu.davidea.viewholders.ExpandableViewHolder {
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.title)
        TextView mTitle;
        @BindView(R.id.isExpanded)
        ImageView isExpanded;

        public ViewHolder(View view, eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
            super(view, adapter, true);
            ButterKnife.bind(this, view);
            // Full span makes the header cover every column when a staggered grid layout is used.
            setFullSpan(true);
        }

        @Override
        protected boolean shouldNotifyParentOnClick() {
            return true;
        }
    }
}
