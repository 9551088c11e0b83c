/*
 * Fills CustomButton's two fields with child views found by id in a source view, and clears them
 * again through Butter Knife's Unbinder contract.
 */
package com.app.resource.activities.customview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class CustomButton_ViewBinding implements Unbinder {
  private CustomButton target;

  public CustomButton_ViewBinding(CustomButton target, View source) {
    this.target = target;

    // findRequiredView throws if the id is absent, and the field name given here appears in the
    // error message.
    target.mLayoutContainer = Utils.findRequiredView(source, R.id.layout_custom_button_container, "field 'mLayoutContainer'");
    target.mTvContent = Utils.findRequiredViewAsType(source, R.id.tv_custom_button_content, "field 'mTvContent'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomButton target = this.target;
    // The target is nulled before its fields are cleared, so a second unbind call reaches this
    // check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutContainer = null;
    target.mTvContent = null;
  }
}
