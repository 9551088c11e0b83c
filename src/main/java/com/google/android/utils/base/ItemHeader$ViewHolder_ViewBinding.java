/*
 * Wires an ItemHeader.ViewHolder to its views: the constructor looks up the title text view and
 * two image views by id and stores them on the holder, and unbind clears those fields again.
 */
package com.google.android.utils.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.utils.R;

public class ItemHeader$ViewHolder_ViewBinding implements Unbinder {
  private ItemHeader.ViewHolder target;

  public ItemHeader$ViewHolder_ViewBinding(ItemHeader.ViewHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.isExpanded = Utils.findRequiredViewAsType(source, R.id.isExpanded, "field 'isExpanded'", ImageView.class);
  }

  @Override
  public void unbind() {
    ItemHeader.ViewHolder target = this.target;
    // Clearing target first makes unbind single-use, so a second call throws instead of doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.icon = null;
    target.isExpanded = null;
  }
}
