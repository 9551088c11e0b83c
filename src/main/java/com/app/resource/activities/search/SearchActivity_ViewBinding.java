/*
 * Binds SearchActivity's view fields to their views by id and releases them again on unbind.
 */
package com.app.resource.activities.search;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.topdev.filemanager.R;

public class SearchActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
    private SearchActivity target;

    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        // The superclass constructor runs before any field of this class is assigned.
        super(target, source);
        this.target = target;

        // Each lookup finds the view by id under source and casts it to the field's type.
        // ButterKnife's findRequiredViewAsType throws, naming the field, if the view is missing.
        target.frBackSearch = Utils.findRequiredViewAsType(source, R.id.fr_back_search, "field 'frBackSearch'", FrameLayout.class);
        target.etInputSearch = Utils.findRequiredViewAsType(source, R.id.et_input_search, "field 'etInputSearch'", EditText.class);
        target.btnMiniClose = Utils.findRequiredViewAsType(source, R.id.fr_close_search, "field 'btnMiniClose'", FrameLayout.class);
        target.rvListSearch = Utils.findRequiredViewAsType(source, R.id.rv_list_search, "field 'rvListSearch'", RecyclerView.class);
        target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tv_no_result, "field 'tvNoResult'", TextView.class);
        target.progressBarSearch = Utils.findRequiredViewAsType(source, R.id.progressbar_search, "field 'progressBarSearch'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // target is cleared before the fields, so a second unbind throws at once instead of
        // repeating the cleanup.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frBackSearch = null;
        target.etInputSearch = null;
        target.btnMiniClose = null;
        target.rvListSearch = null;
        target.tvNoResult = null;
        target.progressBarSearch = null;

        // The superclass releases its own bindings last, after this class's fields are cleared.
        super.unbind();
    }
}
