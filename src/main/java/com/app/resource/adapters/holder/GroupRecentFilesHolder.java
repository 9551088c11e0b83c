/*
 * Shows a group header for the recent-files list: its title and a count of the group's items in
 * parentheses. The whole header view is clickable and reports its adapter position to an optional
 * listener. The two-argument constructor leaves that listener null, so its clicks are ignored.
 */
package com.app.resource.adapters.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import base.widget.expandable.holder.GroupItemViewHolder;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.resource.models.GroupRecentFiles;
import com.topdev.filemanager.R;

public class GroupRecentFilesHolder extends GroupItemViewHolder implements View.OnClickListener {
    @BindView(R.id.tv_day_group)
    TextView tvDayOrHourGroup;

    @BindView(R.id.tv_total_file_group)
    TextView tvTotalFileGroup;

    private OnItemClickListener itemListener;
    private Context context;

    public GroupRecentFilesHolder(View view, Context context, OnItemClickListener itemListener) {
        // Delegates view binding and click registration to the two-argument constructor, then
        // stores the listener.
        this(view, context);
        this.itemListener = itemListener;
    }

    public GroupRecentFilesHolder(View view, Context context) {
        super(view);
        ButterKnife.bind(this, view);
        this.context = context;
        view.setOnClickListener(this);
    }

    public void bind(GroupRecentFiles groupFile) {
        // A null group leaves the texts from the previous bind in place.
        if(groupFile != null) {
            tvDayOrHourGroup.setText(groupFile.title);
            int totalFile = groupFile.items.size();
            // Only counts above one use the plural label lbl_items. A count of one or zero uses
            // lbl_item, so 3 files give "(3 " plus lbl_items plus ")".
            if(totalFile > 1) {
                tvTotalFileGroup.setText("(" + totalFile + " " +  context.getString(R.string.lbl_items) + ")");
            }else {
                tvTotalFileGroup.setText("(" + totalFile + " " +  context.getString(R.string.lbl_item) + ")");
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(itemListener != null) {
            itemListener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
