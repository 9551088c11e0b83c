/*
 * Connects a playing-list row holder to its views: the constructor finds the five views by id in
 * the row layout and assigns them to the holder, and unbind sets them back to null.
 */
package com.app.resource.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class YTPlayingListItemAdapter$BaseFileHolder_ViewBinding implements Unbinder {
    private YTPlayingListItemAdapter.BaseFileHolder target;

    public YTPlayingListItemAdapter$BaseFileHolder_ViewBinding(YTPlayingListItemAdapter.BaseFileHolder target,
            View source) {
        this.target = target;

        // A lookup throws, naming the field, when its id is absent from the layout or the view
        // found has another type.
        target.title = Utils.findRequiredViewAsType(source, R.id.item_name_folder, "field 'title'", TextView.class);
        target.itemSizeCount = Utils.findRequiredViewAsType(source, R.id.tv_size_item_list, "field 'itemSizeCount'", TextView.class);
        target.itemStatus = Utils.findRequiredViewAsType(source, R.id.tv_file_status, "field 'itemStatus'", TextView.class);
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.item_thumbnail_image, "field 'thumbnail'", ImageView.class);
        // playStateView is taken from the row's item_more_option view.
        target.playStateView = Utils.findRequiredViewAsType(source, R.id.item_more_option, "field 'playStateView'", ImageView.class);
    }

    @Override
    public void unbind() {
        YTPlayingListItemAdapter.BaseFileHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // With target cleared first, a second unbind call throws.
        this.target = null;

        target.title = null;
        target.itemSizeCount = null;
        target.itemStatus = null;
        target.thumbnail = null;
        target.playStateView = null;
    }
}
