/*
 * Binds the pager, indicator and both buttons of IntroductionSDCardView and routes button clicks
 * to its onClick through debouncing listeners, then undoes all of this on unbind. The button views
 * are also kept in this binding's own fields, so that unbind can still detach their listeners
 * after clearing the target's fields.
 */
package com.app.resource.activities.main.introduction;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.resource.activities.customview.CirclePageIndicator;
import com.topdev.filemanager.R;

public class IntroductionSDCardView_ViewBinding implements Unbinder {
  private IntroductionSDCardView target;

  private View nextButton;
  private View doneButton;

  public IntroductionSDCardView_ViewBinding(final IntroductionSDCardView target, View source) {
    this.target = target;

    View view;
    target.vpIntroduction = Utils.findRequiredViewAsType(source, R.id.vp_introduction, "field 'vpIntroduction'", ViewPager.class);
    target.indicatorIntroduction = Utils.findRequiredViewAsType(source, R.id.indicator_intro, "field 'indicatorIntroduction'", CirclePageIndicator.class);
    // The description names both the field and the method, and it appears in the exception thrown
    // if the view is missing.
    view = Utils.findRequiredView(source, R.id.btn_next_intro, "field 'btnNextIntro' and method 'onClick'");
    target.btnNextIntro = view;
    nextButton = view;
    // DebouncingOnClickListener drops rapid repeated clicks before they reach onClick, so one tap
    // moves the pager by a single page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_done_intro, "field 'btnDoneIntro' and method 'onClick'");
    target.btnDoneIntro = view;
    doneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    IntroductionSDCardView target = this.target;
    // Throws on a repeated unbind, because target is nulled on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpIntroduction = null;
    target.indicatorIntroduction = null;
    target.btnNextIntro = null;
    target.btnDoneIntro = null;

    // The saved references are used here because target.btnNextIntro and target.btnDoneIntro were
    // already nulled above.
    nextButton.setOnClickListener(null);
    nextButton = null;
    doneButton.setOnClickListener(null);
    doneButton = null;
  }
}
