/*
 * Finds the five views that CloudBoxFragment declares with @BindView in the given layout and
 * stores them in its fields. A lookup fails, naming the field, if its view is missing or of
 * another type. unbind clears those fields and can run only once: the target reference is cleared
 * first, so a second call throws IllegalStateException.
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

public class CloudBoxFragment_ViewBinding implements Unbinder {
    private CloudBoxFragment target;

    public CloudBoxFragment_ViewBinding(CloudBoxFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_cloud_box, "field 'recyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
        target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title_view, "field 'emptyTitle'", TextView.class);
        target.swipeRefreshCloudBox = Utils.findRequiredViewAsType(source, R.id.srl_cloud_box, "field 'swipeRefreshCloudBox'", SwipeRefreshLayout.class);
        target.buttonCreate = Utils.findRequiredViewAsType(source, R.id.button_create_folder, "field 'buttonCreate'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        CloudBoxFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.emptyView = null;
        target.emptyTitle = null;
        target.swipeRefreshCloudBox = null;
        target.buttonCreate = null;
    }
}
