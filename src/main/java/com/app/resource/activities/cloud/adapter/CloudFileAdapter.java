/*
 * Binds rows of the selectable cloud file list in the same way as the parent adapter. For files
 * whose extension maps to an image MIME type, it loads the item's remote thumbnail URI through
 * Glide instead of a local thumbnail path. Selection lives in each FileInfo's isSelectItem flag
 * and in the shared selectionMode field. toggleSelection flips the flag, recounts the selected
 * items, notifies the listener and then picks either a full refresh or a single-row refresh.
 */
package com.app.resource.activities.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.webkit.MimeTypeMap;

import app.cloud.util.FileUtils2;

import com.app.resource.controller.models.FileCloudInfo;
import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.app.resource.models.actionfile.FileInfo;
import com.bumptech.glide.Glide;
import com.topdev.filemanager.R;

import java.util.List;

/**
 * Adapter for Cloud storage with multi-selection support
 * Extends SelectableFileAdapter and overrides bindFileItem for cloud-specific functionality
 */
public class CloudFileAdapter extends SelectableFileAdapter {

    public CloudFileAdapter(Context context, List<FileInfo> files, OnItemClickListener listener) {
        super(context, files, listener);
    }

    /**
     * Bind file item with selection support
     * Overrides parent method and adds Glide for cloud thumbnails
     */
    @Override
    public void bindFileItem(BaseFileHolder holder, int position) {
        // In selection mode the overflow button is hidden and the checkbox shown, and outside it
        // the reverse, so switching modes needs every visible row to rebind.
        FileInfo fileInfo = files.get(position);
        if (selectionMode) {
            holder.moreOption.setVisibility(View.GONE);
            holder.toggleSelect.setVisibility(View.VISIBLE);
        } else {
            holder.moreOption.setVisibility(View.VISIBLE);
            holder.toggleSelect.setVisibility(View.GONE);
        }
        // Clearing the listener before setChecked keeps the rebind of a recycled row from firing a
        // listener left by an earlier item.
        holder.toggleSelect.setOnCheckedChangeListener(null);
        holder.toggleSelect.setChecked(fileInfo.isSelectItem);
        holder.title.setText(fileInfo.getName());
        if (null != holder.itemSizeCount)
            holder.itemSizeCount.setVisibility(View.GONE);
        if (null != holder.itemSizeCount)
            holder.itemSizeCount.setVisibility(View.GONE);
        // The time shows only when modifyTime is positive. A zero or negative time hides the view
        // so a recycled row does not keep an old date.
        if (null != holder.timeCreate && fileInfo.modifyTime > 0) {
            holder.timeCreate.setVisibility(View.VISIBLE);
            holder.timeCreate.setText(FileUtils2.formatDateTime(context, fileInfo.modifyTime));
        } else if (null != holder.timeCreate) {
            holder.timeCreate.setVisibility(View.GONE);
        }
        // Load thumbnail - cloud-specific logic with Glide
        if (fileInfo.isDirectory) {
            holder.thumbnail.setImageResource(R.drawable.ic_folder);
        } else {
            // The extension is the text after the last dot, as in "photo.png" giving "png". A name
            // with no dot yields index -1 + 1 = 0, so the whole name is looked up.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileInfo.getName().substring(fileInfo.getName().lastIndexOf(".") + 1));
            if (mimeType != null && mimeType.startsWith("image/")) {
                // Image files must be FileCloudInfo instances because of the cast that reads
                // dropboxThumbnailUri. The file_unknown drawable is shown while loading and on
                // failure.
                Glide.with(holder.thumbnail.getContext())
                        .load(((FileCloudInfo) fileInfo).dropboxThumbnailUri)
                        .placeholder(R.drawable.file_unknown)
                        .error(R.drawable.file_unknown)
                        .into(holder.thumbnail);
            } else {
                FileUtils2.loadImageResource(context, FileUtils2.getFileIcon(fileInfo.getName()), holder.thumbnail);
            }
        }
    }
    
    /**
     * Toggles the selection of the item at the given position
     */
    @Override
    public void toggleSelection(int pos) {
        // Trace: with nothing selected, tapping row 3 gives a count of 1 with the item selected,
        // so selection mode turns on and every row rebinds to show checkboxes. Tapping another row
        // gives 2, so only that row redraws. Deselecting both gives 0, which turns the mode off
        // and redraws everything. The listener's second argument is true when this toggle
        // deselected the item.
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
}
