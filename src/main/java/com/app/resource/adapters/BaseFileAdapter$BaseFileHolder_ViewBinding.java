/*
 * Connects the seven views of a BaseFileAdapter.BaseFileHolder to their ids in an item layout, and
 * disconnects them again through the Unbinder interface. Title, thumbnail, more-option button and
 * selection checkbox are required, so building the binding throws if the inflated layout lacks any
 * of them. Creation time, size/count and status are optional and stay null when absent, which is
 * why the adapter null-checks those three before using them.
 */
package com.app.resource.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class BaseFileAdapter$BaseFileHolder_ViewBinding implements Unbinder {
    private BaseFileAdapter.BaseFileHolder target;

    public BaseFileAdapter$BaseFileHolder_ViewBinding(BaseFileAdapter.BaseFileHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.item_name_folder, "field 'title'", TextView.class);
        target.timeCreate = Utils.findOptionalViewAsType(source, R.id.item_create_time, "field 'timeCreate'", TextView.class);
        target.itemSizeCount = Utils.findOptionalViewAsType(source, R.id.tv_size_item_list, "field 'itemSizeCount'", TextView.class);
        target.itemStatus = Utils.findOptionalViewAsType(source, R.id.tv_file_status, "field 'itemStatus'", TextView.class);
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.item_thumbnail_image, "field 'thumbnail'", ImageView.class);
        target.moreOption = Utils.findRequiredViewAsType(source, R.id.item_more_option, "field 'moreOption'", ImageView.class);
        target.toggleSelect = Utils.findRequiredViewAsType(source, R.id.item_toggle_select, "field 'toggleSelect'", CheckBox.class);
    }

    @Override
    public void unbind() {
        BaseFileAdapter.BaseFileHolder target = this.target;
        // Each binding can be released only once: the first unbind nulls the target and every view
        // field, and a second call finds the target null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.title = null;
            target.timeCreate = null;
            target.itemSizeCount = null;
            target.itemStatus = null;
            target.thumbnail = null;
            target.moreOption = null;
            target.toggleSelect = null;
        }
    }
}
