/*
 * ButterKnife binding that fills CurrentPathView's app bar and path-layout fields from the source
 * view and clears them on unbind. CurrentPathView's constructor needs both before looking up its
 * buttons and list. A second unbind throws IllegalStateException.
 */
package com.app.resource.activities.base;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.topdev.filemanager.R;

public class CurrentPathView_ViewBinding implements Unbinder {
  private CurrentPathView target;

  public CurrentPathView_ViewBinding(CurrentPathView target, View source) {
    this.target = target;

    target.appBarCurrentPath = Utils.findRequiredViewAsType(source, R.id.appbar_current_path, "field 'appBarCurrentPath'", AppBarLayout.class);
    target.layoutCurrentPath = Utils.findRequiredView(source, R.id.current_path, "field 'layoutCurrentPath'");
  }

  @Override
  public void unbind() {
    CurrentPathView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appBarCurrentPath = null;
    target.layoutCurrentPath = null;
  }
}
