/*
 * Connects a new-file row holder to its views: the constructor finds the four views by id in the
 * row layout and stores them in the holder's fields, and unbind sets them back to null.
 */
package com.app.resource.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class NewFilesAdapter$NewFileHolder_ViewBinding implements Unbinder {
    private NewFilesAdapter.NewFileHolder target;

    public NewFilesAdapter$NewFileHolder_ViewBinding(NewFilesAdapter.NewFileHolder target,
            View source) {
        this.target = target;

        // Each lookup throws, naming the field, when the id is absent from the layout or the view
        // found has a different type.
        target.title = Utils.findRequiredViewAsType(source, R.id.item_name_folder, "field 'title'", TextView.class);
        target.timeCreate = Utils.findRequiredViewAsType(source, R.id.item_create_time, "field 'timeCreate'", TextView.class);
        target.itemSizeCount = Utils.findRequiredViewAsType(source, R.id.tv_size_item_list, "field 'itemSizeCount'", TextView.class);
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.item_thumbnail_image, "field 'thumbnail'", ImageView.class);
    }

    @Override
    public void unbind() {
        NewFilesAdapter.NewFileHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // With target cleared first, a second unbind call throws instead of clearing again.
        this.target = null;

        target.title = null;
        target.timeCreate = null;
        target.itemSizeCount = null;
        target.thumbnail = null;
    }
}
