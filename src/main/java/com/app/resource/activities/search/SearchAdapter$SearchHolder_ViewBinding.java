/*
 * Binds the four views of a search row onto a SearchAdapter.SearchHolder and clears them again on
 * unbind.
 */
package com.app.resource.activities.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class SearchAdapter$SearchHolder_ViewBinding implements Unbinder {
    private SearchAdapter.SearchHolder target;

    public SearchAdapter$SearchHolder_ViewBinding(SearchAdapter.SearchHolder target, View source) {
        this.target = target;

        // Every lookup is required, so an item layout that lacks any of these ids fails as soon as
        // a holder is created.
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail_search, "field 'thumbnail'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.tv_title_search, "field 'title'", TextView.class);
        target.path = Utils.findRequiredViewAsType(source, R.id.tv_path_search, "field 'path'", TextView.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.ll_item_search, "field 'rootView'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SearchAdapter.SearchHolder target = this.target;
        // The first unbind clears target, so a second call throws instead of repeating the
        // cleanup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.thumbnail = null;
        target.title = null;
        target.path = null;
        target.rootView = null;
    }
}
