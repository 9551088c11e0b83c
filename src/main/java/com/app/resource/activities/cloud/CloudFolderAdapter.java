package com.app.resource.activities.cloud;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.cloud.util.FileUtils2;

import com.app.resource.adapters.FolderMoveAdapter;
import com.app.resource.controller.models.FileCloudInfo;
import com.app.resource.models.actionfile.FileInfo;

import java.util.List;

/**
 * Folder list for the picker that reports clicks by position through OnFolderClickListener.
 */
public class CloudFolderAdapter extends FolderMoveAdapter {
    OnFolderClickListener listener;

    public CloudFolderAdapter(Context context, List<FileInfo> folders, FolderSelectListener listener) {
        super(context, folders, listener);
    }

    public void setListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    public FileCloudInfo getItemAt(int position) {
        return (FileCloudInfo) folders.get(position);
    }

    public void setItems(List<FileInfo> folders) {
        // Notifies only when a list was already set.
        boolean isDataSourceChanged = (this.folders != null);
        this.folders = folders;
        if (isDataSourceChanged) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FolderMoveHolder holder, int position) {
        FileInfo data = folders.get(position);
        holder.tvFolder.setText(data.getName());
        holder.viewGroupItemFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the position at click time, since the bound position can be stale
                    // after items change.
                    listener.onFolderClick(holder.getAdapterPosition());
                }
            }
        });
        TextView tvCreateTimeFolder = holder.tvCreateTimeFolder;
        // A modifyTime of zero or less is treated as unknown and hides the date. Views are
        // recycled, so the hidden state must be set explicitly.
        if (tvCreateTimeFolder != null && data.modifyTime > 0) {
            tvCreateTimeFolder.setVisibility(View.VISIBLE);
            tvCreateTimeFolder.setText(FileUtils2.formatDateTime(tvCreateTimeFolder.getContext(), data.modifyTime));
        } else if (holder.tvCreateTimeFolder != null) {
            holder.tvCreateTimeFolder.setVisibility(View.GONE);
        }
    }

    public interface OnFolderClickListener {
        void onFolderClick(int position);
    }
}
