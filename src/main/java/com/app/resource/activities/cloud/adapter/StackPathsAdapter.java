/*
 * Shows a list of path entries, one row per FileInfo labelled with its name. The last entry is
 * colored with the primary color and the others gray. A row tap reaches a
 * DialogInterface.OnClickListener with a null dialog and the tapped adapter position, so the
 * caller maps that position back to an entry in its own list.
 */
package com.app.resource.activities.cloud.adapter;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.util.List;

public class StackPathsAdapter extends RecyclerView.Adapter<StackPathsAdapter.PathViewHolder> {

    private List<? extends FileInfo> paths;
    DialogInterface.OnClickListener clickListener;

    public StackPathsAdapter(List<? extends FileInfo> paths, DialogInterface.OnClickListener clickListener) {
        this.paths = paths;
        this.clickListener = clickListener;

    }


    /**
     * Replaces the list reference and redraws every row, which also moves the highlight to the new
     * last entry.
     */
    public void setPaths(List<FileInfo> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public PathViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()) .inflate(R.layout.item_current_path, parent, false);
        return new PathViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(PathViewHolder holder, int position) {
        FileInfo item = paths.get(position);
        holder.title.setText(item.getName());
        // With three entries only position 2 gets the primary color. Both branches set a color
        // because recycled rows would otherwise keep the previous one.
        if (position == paths.size() - 1) {
            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.colorPrimary));
        } else {
            holder.title.setTextColor(holder.title.getContext().getResources().getColor(R.color.black_gray));
        }
    }

    static class PathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.title)
        TextView title;

        private DialogInterface.OnClickListener clickListener;

        public PathViewHolder(View itemView, DialogInterface.OnClickListener clickListener) {
            super(itemView);
            ButterKnife.bind(PathViewHolder.this, itemView);
            this.clickListener = clickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(null, getAdapterPosition());
            }
        }
    }
}
