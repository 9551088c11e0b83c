/*
 * Butter Knife binder for CloudDropBoxFragment: the constructor finds five required views in the
 * source view by id and assigns them to the fragment's fields, and unbind sets those fields back
 * to null. unbind may run only once, since a second call finds target already null and throws
 * IllegalStateException.
 */
package com.app.resource.activities.cloud.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.topdev.filemanager.R;

public class CloudDropBoxFragment_ViewBinding implements Unbinder {
    private CloudDropBoxFragment target;

    public CloudDropBoxFragment_ViewBinding(CloudDropBoxFragment target, View source) {
        this.target = target;

        // Each lookup fails with a message naming the field when the id is absent or the view is
        // of a different type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_cloud_dropbox, "field 'recyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
        target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title_view, "field 'emptyTitle'", TextView.class);
        target.swipeRefreshCloudDropBox = Utils.findRequiredViewAsType(source, R.id.srl_cloud_dropbox, "field 'swipeRefreshCloudDropBox'", SwipeRefreshLayout.class);
        target.buttonCreateFolder = Utils.findRequiredViewAsType(source, R.id.button_create_folder, "field 'buttonCreateFolder'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        CloudDropBoxFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so any repeat call hits the check above.
        this.target = null;

        target.recyclerView = null;
        target.emptyView = null;
        target.emptyTitle = null;
        target.swipeRefreshCloudDropBox = null;
        target.buttonCreateFolder = null;
    }
}
