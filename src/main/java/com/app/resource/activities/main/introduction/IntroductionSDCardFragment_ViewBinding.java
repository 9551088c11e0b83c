/*
 * Fills the fragment's three view fields from the inflated layout and clears them on unbind.
 * findRequiredViewAsType throws, naming the field in its message, if an id is missing or has the
 * wrong view type.
 */
package com.app.resource.activities.main.introduction;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class IntroductionSDCardFragment_ViewBinding implements Unbinder {
  private IntroductionSDCardFragment target;

  public IntroductionSDCardFragment_ViewBinding(IntroductionSDCardFragment target, View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_introduction_icon, "field 'ivIcon'", ImageView.class);
    target.ivIntroductionContent = Utils.findRequiredViewAsType(source, R.id.iv_introduction_content, "field 'ivIntroductionContent'", ImageView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    IntroductionSDCardFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared so that the guard above catches repeated
    // calls.
    this.target = null;

    target.ivIcon = null;
    target.ivIntroductionContent = null;
    target.tvDescription = null;
  }
}
