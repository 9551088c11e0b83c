/*
 * Binds the view pager and toolbar from the inflated layout into ImageViewerActivity's fields,
 * after the base binding has run. unbind clears both fields and then the base bindings, and it may
 * be called only once.
 */
package com.app.resource.viewer.image;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.topdev.filemanager.R;

public class ImageViewerActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
  private ImageViewerActivity target;

  public ImageViewerActivity_ViewBinding(ImageViewerActivity target, View source) {
    super(target, source);

    this.target = target;

    // Both lookups throw if the id is missing or the view has a different type, so the layout must
    // contain both.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.image_viewpager, "field 'viewPager'", ImageViewPager.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ImageViewerActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.toolbar = null;

    super.unbind();
  }
}
