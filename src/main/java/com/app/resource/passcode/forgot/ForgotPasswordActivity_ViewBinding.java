/*
 * Connects ForgotPasswordActivity's layout to its field and click handler. The constructor finds
 * the code input and the two buttons, failing if any of them is missing, and routes both buttons
 * through debounced listeners to the activity's single onClick. unbind undoes this and may run
 * only once.
 */
package com.app.resource.passcode.forgot;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.utils.base.LBaseSupportActivity_ViewBinding;
import com.topdev.filemanager.R;

public class ForgotPasswordActivity_ViewBinding extends LBaseSupportActivity_ViewBinding {
  private ForgotPasswordActivity target;

  private View viewSendVerifyCode;

  private View viewClickReset;

  public ForgotPasswordActivity_ViewBinding(final ForgotPasswordActivity target, View source) {
    super(target, source);

    this.target = target;

    target.etCodeToResetPass = Utils.findRequiredViewAsType(source, R.id.edt_code_to_reset_pass, "field 'etCodeToResetPass'", EditText.class);
    View view = Utils.findRequiredView(source, R.id.view_send_verify_code, "method 'onClick'");
    viewSendVerifyCode = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still pending,
    // so a quick double tap gives one onClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_click_reset, "method 'onClick'");
    viewClickReset = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ForgotPasswordActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCodeToResetPass = null;

    viewSendVerifyCode.setOnClickListener(null);
    viewSendVerifyCode = null;
    viewClickReset.setOnClickListener(null);
    viewClickReset = null;

    super.unbind();
  }
}
