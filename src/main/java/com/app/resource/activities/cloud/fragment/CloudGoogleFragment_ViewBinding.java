/*
 * Binds the five views of CloudGoogleFragment by id from the given root view and clears them on
 * unbind. Each findRequiredViewAsType lookup throws when the id is missing or has the wrong type,
 * and its string names the field in that error. unbind works once: a second call finds target null
 * and throws IllegalStateException.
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

public class CloudGoogleFragment_ViewBinding implements Unbinder {
  private CloudGoogleFragment target;

  public CloudGoogleFragment_ViewBinding(CloudGoogleFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_cloud_google, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title_view, "field 'emptyTitle'", TextView.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.srl_cloud_google, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.buttonCreate = Utils.findRequiredViewAsType(source, R.id.button_create_folder, "field 'buttonCreate'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    CloudGoogleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that the check above catches any repeated call.
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
    target.emptyTitle = null;
    target.swipeRefresh = null;
    target.buttonCreate = null;
  }
}
