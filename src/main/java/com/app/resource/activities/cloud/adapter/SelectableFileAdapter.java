/*
 * Adds multi-selection on top of BaseFileAdapter. Each FileInfo's isSelectItem flag marks whether
 * it is picked. The selectionMode field, which is not declared here, decides whether rows show a
 * checkbox or the overflow button. An optional OnSelectionChangedListener is told the new count
 * after every toggle. bindFileItem draws each row from the item's name, modification time and
 * thumbnail.
 */
package com.app.resource.activities.cloud.adapter;

import android.content.Context;
import android.view.View;

import app.cloud.util.FileUtils2;

import com.app.resource.adapters.BaseFileAdapter;
import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.R;

import java.util.List;

/**
 * Adapter with multi-selection support
 * Extends BaseFileAdapter
 */
public class SelectableFileAdapter extends BaseFileAdapter {
    
    protected OnSelectionChangedListener selectionListener;
    
    /**
     * selectedCount is the count after the toggle. deselected is true when the toggled item has
     * just become unselected.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedCount, boolean deselected);
    }

    public SelectableFileAdapter(Context context, List<FileInfo> files, OnItemClickListener listener) {
        super(context, files, listener);
        refresh(false);
    }

    public void setSelectionListener(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * The count is taken after the flag flips. Only the first selection (count 1 with the item now
     * selected) and the last deselection (count 0) rebind every row. Any other change, including
     * going from 2 selected down to 1, redraws only the toggled row. pos must be a valid index for
     * getFileAt.
     */
    @Override
    public void toggleSelection(int pos) {
        FileInfo fileInfo = getFileAt(pos);
        fileInfo.isSelectItem = !fileInfo.isSelectItem;
        int size = countSelected();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(size, !fileInfo.isSelectItem);
        }
        if (size == 0) {
            selectionMode = false;
            notifyDataSetChanged();
        } else if (size == 1 && fileInfo.isSelectItem) {
            selectionMode = true;
            notifyDataSetChanged();
        } else {
            notifyItemChanged(pos);
        }
    }

    /**
     * Bind file item with selection support
     */
    @Override
    public void bindFileItem(BaseFileHolder holder, int position) {
        FileInfo fileInfo = files.get(position);
        if (selectionMode) {
            holder.moreOption.setVisibility(View.GONE);
            holder.toggleSelect.setVisibility(View.VISIBLE);
        } else {
            holder.moreOption.setVisibility(View.VISIBLE);
            holder.toggleSelect.setVisibility(View.GONE);
        }
        // The listener is detached before setChecked so that restoring a recycled checkbox's state
        // does not trigger a handler left by an earlier item.
        holder.toggleSelect.setOnCheckedChangeListener(null);
        holder.toggleSelect.setChecked(fileInfo.isSelectItem);
        holder.title.setText(fileInfo.getName());
        if (null != holder.itemSizeCount)
            holder.itemSizeCount.setVisibility(View.GONE);
        if (null != holder.itemSizeCount)
            holder.itemSizeCount.setVisibility(View.GONE);
        // A positive modifyTime shows the formatted date. Zero or below hides the view so reused
        // rows do not keep stale text.
        if (null != holder.timeCreate && fileInfo.modifyTime > 0) {
            holder.timeCreate.setVisibility(View.VISIBLE);
            holder.timeCreate.setText(FileUtils2.formatDateTime(context, fileInfo.modifyTime));
        } else if (null != holder.timeCreate) {
            holder.timeCreate.setVisibility(View.GONE);
        }
        // Load thumbnail
        if (fileInfo.isDirectory) {
            holder.thumbnail.setImageResource(R.drawable.ic_folder);
        } else if (fileInfo.thumbnailPath != null && !fileInfo.thumbnailPath.isEmpty() && !FileUtils2.isDocumentFile(fileInfo.getName())) {
            FileUtils2.loadImageWithPlaceholder(context, fileInfo.thumbnailPath, FileUtils2.getFileIcon(fileInfo.getName()), holder.thumbnail);
        } else {
            FileUtils2.loadImageResource(context, FileUtils2.getFileIcon(fileInfo.getName()), holder.thumbnail);
        }
    }
}
