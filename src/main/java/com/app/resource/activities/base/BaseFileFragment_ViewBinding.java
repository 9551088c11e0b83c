/*
 * ButterKnife view binding for BaseFileFragment. The constructor looks up seven views in the
 * source view and assigns them to the fragment's fields, and unbind sets those same fields to
 * null. findRequiredViewAsType throws if a view id is missing or the view has a different type, so
 * the layout must contain all seven ids. unbind may run only once per binding.
 */
package com.app.resource.activities.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.topdev.filemanager.R;

public class BaseFileFragment_ViewBinding implements Unbinder {
  private BaseFileFragment target;

  public BaseFileFragment_ViewBinding(BaseFileFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_list, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list_item, "field 'recyclerView'", RecyclerView.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.loading_bar, "field 'loadingBar'", ProgressBar.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    target.emptyTitle = Utils.findRequiredViewAsType(source, R.id.empty_title_view, "field 'emptyTitle'", TextView.class);
    // The ads holder is bound only as a generic ViewGroup, so any container type works there.
    target.emptyAds = Utils.findRequiredViewAsType(source, R.id.madView, "field 'emptyAds'", ViewGroup.class);
    target.buttonNew = Utils.findRequiredViewAsType(source, R.id.button_new, "field 'buttonNew'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    BaseFileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind throw instead of silently doing
    // nothing.
    this.target = null;

    target.refreshLayout = null;
    target.recyclerView = null;
    target.loadingBar = null;
    target.emptyView = null;
    target.emptyTitle = null;
    target.emptyAds = null;
    target.buttonNew = null;
  }
}
