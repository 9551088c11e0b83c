/*
 * Assigns the fragment's three ad container fields from the source view through optional lookups,
 * so a missing id leaves its field null. unbind nulls those fields and clears the target, and a
 * second unbind throws IllegalStateException.
 */
package com.google.android.utils.base;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.utils.R;

public class LBaseDialogFragment_ViewBinding implements Unbinder {
  private LBaseDialogFragment target;

  public LBaseDialogFragment_ViewBinding(LBaseDialogFragment target, View source) {
    this.target = target;

    // The optional lookup still checks the type, so a view with this id that is not a ViewGroup
    // makes the call fail.
    target.adView = Utils.findOptionalViewAsType(source, R.id.adView, "field 'adView'", ViewGroup.class);
    target.nadView = Utils.findOptionalViewAsType(source, R.id.nadView, "field 'nadView'", ViewGroup.class);
    target.madView = Utils.findOptionalViewAsType(source, R.id.madView, "field 'madView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    LBaseDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adView = null;
    target.nadView = null;
    target.madView = null;
  }
}
