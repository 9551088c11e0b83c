/*
 * ButterKnife binding that fills an AppDataViewHolder's four view fields from a row layout and
 * clears them again on unbind.
 */
package com.app.resource.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class AppDataAdapter$AppDataViewHolder_ViewBinding implements Unbinder {
  private AppDataAdapter.AppDataViewHolder target;

  public AppDataAdapter$AppDataViewHolder_ViewBinding(AppDataAdapter.AppDataViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is required, so a layout missing any of these ids fails here rather than leaving
    // a null field; the string names the field in that error.
    target.title = Utils.findRequiredViewAsType(source, R.id.item_name_folder, "field 'title'", TextView.class);
    target.timeCreate = Utils.findRequiredViewAsType(source, R.id.item_create_time, "field 'timeCreate'", TextView.class);
    target.itemSizeCount = Utils.findRequiredViewAsType(source, R.id.tv_size_item_list, "field 'itemSizeCount'", TextView.class);
    target.toogleSelect = Utils.findRequiredViewAsType(source, R.id.item_toggle_select, "field 'toogleSelect'", CheckBox.class);
  }

  @Override
  public void unbind() {
    AppDataAdapter.AppDataViewHolder target = this.target;
    // A second unbind call throws, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.timeCreate = null;
    target.itemSizeCount = null;
    target.toogleSelect = null;
  }
}
