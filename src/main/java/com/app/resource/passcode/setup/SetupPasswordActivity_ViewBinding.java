/*
 * Connects SetupPasswordActivity's annotated view fields to the views in its layout and routes
 * clicks on the lock-type toggle to its onClick; unbind undoes both, and a second unbind throws
 * IllegalStateException.
 */
package com.app.resource.passcode.setup;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.topdev.filemanager.R;

public class SetupPasswordActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
  private SetupPasswordActivity target;

  /**
   * Kept so unbind can remove the click listener from the toggle layout.
   */
  private View viewChangePassType;

  public SetupPasswordActivity_ViewBinding(SetupPasswordActivity target, View source) {
    super(target, source);
    this.target = target;

    View view;
    // The toggle view is looked up once and serves both the field and the click listener;
    // findRequiredView fails if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.layout_change_pass_type, "field 'mLayoutChangePassType' and method 'onClick'");
    target.mLayoutChangePassType = Utils.castView(view, R.id.layout_change_pass_type, "field 'mLayoutChangePassType'", LinearLayout.class);
    viewChangePassType = view;
    // DebouncingOnClickListener drops clicks that arrive right after another, so a fast double tap
    // does not flip the lock type twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvChangePassType = Utils.findRequiredViewAsType(source, R.id.tv_change_pass_type, "field 'mTvChangePassType'", TextView.class);
    target.mImgChangePassType = Utils.findRequiredViewAsType(source, R.id.img_change_pass_type, "field 'mImgChangePassType'", ImageView.class);
  }

  @Override
  public void unbind() {
    SetupPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayoutChangePassType = null;
    target.mTvChangePassType = null;
    target.mImgChangePassType = null;

    // Detaches the listener so the view no longer calls into the cleared activity.
    viewChangePassType.setOnClickListener(null);
    viewChangePassType = null;

    super.unbind();
  }
}
