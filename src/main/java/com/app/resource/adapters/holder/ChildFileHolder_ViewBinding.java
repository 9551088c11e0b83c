/*
 * Connects ChildFileHolder's seven view fields to views in the row layout and clears them again;
 * ButterKnife.bind in ChildFileHolder leads here. Each lookup uses findRequiredViewAsType, so a
 * layout with a missing id or the wrong widget type fails at bind time with an error that names
 * the field. unbind works once: it nulls the target and every field.
 */
package com.app.resource.adapters.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class ChildFileHolder_ViewBinding implements Unbinder {
  private ChildFileHolder target;

  public ChildFileHolder_ViewBinding(ChildFileHolder target, View source) {
    this.target = target;

    target.llChildRecent = Utils.findRequiredViewAsType(source, R.id.ll_child_recent, "field 'llChildRecent'", LinearLayout.class);
    target.ivThumbnailRecent = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail_list, "field 'ivThumbnailRecent'", ImageView.class);
    target.ivPopupRecent = Utils.findRequiredViewAsType(source, R.id.iv_popup_list_recent, "field 'ivPopupRecent'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.tv_title_List, "field 'titleTextView'", TextView.class);
    target.modifyTimeTextView = Utils.findRequiredViewAsType(source, R.id.tv_date_create_list, "field 'modifyTimeTextView'", TextView.class);
    target.sizeTextView = Utils.findRequiredViewAsType(source, R.id.tv_file_sise, "field 'sizeTextView'", TextView.class);
    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.tv_file_status, "field 'statusTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ChildFileHolder target = this.target;
    // The target is set to null just below, so a second unbind throws here instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llChildRecent = null;
    target.ivThumbnailRecent = null;
    target.ivPopupRecent = null;
    target.titleTextView = null;
    target.modifyTimeTextView = null;
    target.sizeTextView = null;
    target.statusTextView = null;
  }
}
