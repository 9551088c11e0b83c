/*
 * A RecyclerView holder for one group row; it keeps only the item view passed in and adds no state
 * or behaviour.
 */
package base.widget.expandable.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a group (header) row in an expandable list. The adapter itself expands and collapses
 * the group.
 */
public class GroupItemViewHolder extends RecyclerView.ViewHolder {

    public GroupItemViewHolder(View itemView) {
        super(itemView);
    }
}
