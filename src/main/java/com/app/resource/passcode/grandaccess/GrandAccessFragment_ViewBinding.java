/*
 * Binds GrandAccessFragment's e-mail field and submit layout, failing if either view is missing,
 * and sends debounced clicks on the submit layout to onClickSubmit. unbind clears the fragment's
 * view fields and the listener, and throws if it is called twice.
 */
package com.app.resource.passcode.grandaccess;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.topdev.filemanager.R;

public class GrandAccessFragment_ViewBinding implements Unbinder {
  private GrandAccessFragment target;

  private View viewLayoutSubmit;

  public GrandAccessFragment_ViewBinding(final GrandAccessFragment target, View source) {
    this.target = target;

    View view;
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'etEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.layout_submit, "field 'viewSubmit' and method 'onClickSubmit'");
    // The same view is both stored in the viewSubmit field and given the click listener; castView
    // checks that it is a LinearLayout.
    target.viewSubmit = Utils.castView(view, R.id.layout_submit, "field 'viewSubmit'", LinearLayout.class);
    viewLayoutSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    GrandAccessFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etEmail = null;
    target.viewSubmit = null;

    viewLayoutSubmit.setOnClickListener(null);
    viewLayoutSubmit = null;
  }
}
