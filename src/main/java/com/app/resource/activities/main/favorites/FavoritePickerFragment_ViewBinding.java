/*
 * Wires FavoritePickerFragment's four view fields to views found by id in the inflated layout, and
 * clears them again on unbind. Utils.findRequiredViewAsType requires each id to exist with the
 * expected type. unbind may run only once per binding; target marks whether the fields are still
 * bound.
 */
package com.app.resource.activities.main.favorites;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class FavoritePickerFragment_ViewBinding implements Unbinder {
    /**
     * Non-null while the fields are bound; unbind sets it to null to mark the binding as cleared.
     */
    private FavoritePickerFragment target;

    /**
     * Looks up each view by id in source and casts it to the field's type, failing at once if the
     * id or type doesn't match the layout.
     */
    public FavoritePickerFragment_ViewBinding(FavoritePickerFragment target, View source) {
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_item, "field 'recyclerView'",
                RecyclerView.class);
        target.loadingBar = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'loadingBar'",
                ProgressBar.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'",
                LinearLayout.class);
        target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title_view, "field 'emptyTitle'",
                TextView.class);
    }

    @Override
    public void unbind() {
        FavoritePickerFragment target = this.target;
        // A second unbind finds target already null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so the guard above catches any later unbind call.
        this.target = null;
        target.recyclerView = null;
        target.loadingBar = null;
        target.emptyView = null;
        target.emptyTitle = null;
    }
}
