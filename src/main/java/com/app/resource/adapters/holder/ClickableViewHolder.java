/*
 * A ViewHolder that registers itself as the click listener of its whole item view. It forwards
 * each click, with the holder's adapter position, to an optional OnItemClickListener. With a null
 * listener, clicks do nothing.
 */
package com.app.resource.adapters.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    OnItemClickListener itemListener;

    public ClickableViewHolder(View view, OnItemClickListener itemListener) {
        super(view);
        view.setOnClickListener(this);
        this.itemListener = itemListener;
    }

    @Override
    public void onClick(View view) {
        if(itemListener != null) {
            itemListener.onMoreItemClick(view, getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onMoreItemClick(View view, int position);
    }
}
