/*
 * Links the fragment's five view fields to the views in its inflated layout, and clears them
 * again. The constructor finds each view by id with findRequiredViewAsType, which throws if the
 * view is missing or has a different type. The field description string appears in that error
 * message. unbind nulls every field and can succeed only once.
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

public class CloudOneDriveFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind. Null means the bindings are already cleared.
     */
    private CloudOneDriveFragment target;

    public CloudOneDriveFragment_ViewBinding(CloudOneDriveFragment target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_cloud_one_drive, "field 'recyclerView'", RecyclerView.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
        target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title_view, "field 'emptyTitle'", TextView.class);
        target.swipeRefreshCloudOneDrive = Utils.findRequiredViewAsType(source, R.id.srl_cloud_one_drive, "field 'swipeRefreshCloudOneDrive'",
                SwipeRefreshLayout.class);
        target.buttonCreateFolder = Utils.findRequiredViewAsType(source, R.id.button_create_folder, "field 'buttonCreateFolder'",
                FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        CloudOneDriveFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so a second unbind call fails fast with IllegalStateException
        // instead of silently doing nothing.
        this.target = null;

        target.recyclerView = null;
        target.emptyView = null;
        target.emptyTitle = null;
        target.swipeRefreshCloudOneDrive = null;
        target.buttonCreateFolder = null;
    }
}
