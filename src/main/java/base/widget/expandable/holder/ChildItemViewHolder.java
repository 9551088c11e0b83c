/*
 * A RecyclerView holder for one child row; it keeps only the item view passed in and has no fields
 * of its own.
 */
package base.widget.expandable.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a child row shown under an expanded group.
 */
public class ChildItemViewHolder extends RecyclerView.ViewHolder {

    public ChildItemViewHolder(View itemView) {
        super(itemView);
    }
}
