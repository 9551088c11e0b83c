/*
 * Base list item keyed by a string id. equals and hashCode use only id, so two items with the same
 * id count as the same row whatever their data, title or header. It carries an optional payload of
 * type D or a header, starts swipeable and draggable, and spans the full row in a grid. On a full
 * bind it sets a white selectable background and stores the view's Context.
 */
package com.google.android.utils.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.utils.DrawableUtils;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public abstract class AbstractItem<D, VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH> {

    protected String id;
    protected String title = "";
    protected D data;
    protected IHeader header;
    protected Context mContext;

    /**
     * data and header are set by separate constructors, so one of them stays null.
     */
    public AbstractItem(String id, D data) {
        this(id);
        this.data = data;
    }

    public AbstractItem(String id, IHeader header) {
        this(id);
        this.header = header;
    }

    public AbstractItem(String id) {
        this.id = id;
        setSwipeable(true);
        setDraggable(true);
    }

    @Override
    public boolean equals(Object o) {
        // Any two AbstractItem subclasses with the same id compare equal. id must not be null here
        // or in hashCode.
        if (o instanceof AbstractItem) {
            AbstractItem inItem = (AbstractItem) o;
            return id.equals(inItem.id);
        }
        return false;
    }

    public D getData() {
        return data;
    }

    public IHeader getHeader() {
        return this.header;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSpanSize(int spanCount, int position) {
        // Returns every span, so with spanCount 3 each item fills a whole grid row.
        return spanCount;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    public void setData(D data) {
        this.data = data;
    }

    public void setHeader(IHeader header) {
        this.header = header;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "id=" + id + ", " + "title" + "=" + title;
    }


    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, VH holder, int position, List<Object> payloads) {
        // Empty payloads mean a full bind, so the background is rebuilt only then and not on
        // partial updates.
        if (payloads.size() == 0) {
            Drawable mDrawable = DrawableUtils.getSelectableBackgroundCompat(
                    Color.WHITE, Color.parseColor("#a4a4a4"),
                    DrawableUtils.getColorControlHighlight(holder.itemView.getContext()));
            DrawableUtils.setBackgroundCompat(holder.itemView, mDrawable);
        }
        // Set on every bind, including partial ones.
        mContext = holder.itemView.getContext();
    }
}
