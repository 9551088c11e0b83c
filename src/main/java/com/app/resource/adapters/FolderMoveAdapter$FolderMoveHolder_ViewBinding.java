/*
 * Connects the three views of FolderMoveAdapter.FolderMoveHolder to their ids in an item layout
 * and releases them through the Unbinder interface. All three are required, so a layout missing
 * any of them makes construction throw before the holder is used.
 */
package com.app.resource.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class FolderMoveAdapter$FolderMoveHolder_ViewBinding implements Unbinder {
    private FolderMoveAdapter.FolderMoveHolder target;

    public FolderMoveAdapter$FolderMoveHolder_ViewBinding(FolderMoveAdapter.FolderMoveHolder target, View source) {
        this.target = target;

        target.tvFolder = Utils.findRequiredViewAsType(source, R.id.tv_name_folder, "field 'tvFolder'", TextView.class);
        target.tvCreateTimeFolder = Utils.findRequiredViewAsType(source, R.id.tv_date_create_folder, "field 'tvCreateTimeFolder'",
                TextView.class);
        target.viewGroupItemFolder = Utils.findRequiredViewAsType(source, R.id.view_group_item_folder, "field 'viewGroupItemFolder'",
                ViewGroup.class);
    }

    @Override
    public void unbind() {
        FolderMoveAdapter.FolderMoveHolder target = this.target;
        // A second unbind finds the target already cleared and throws, so each binding is released
        // exactly once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.tvFolder = null;
            target.tvCreateTimeFolder = null;
            target.viewGroupItemFolder = null;
        }
    }
}
