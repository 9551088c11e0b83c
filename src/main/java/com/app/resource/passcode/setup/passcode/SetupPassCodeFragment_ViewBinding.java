/*
 * Assigns SetupPassCodeFragment's passcode view, status view and default icon from the inflated
 * layout, checking each view's id and type; unbind nulls those fields and throws
 * IllegalStateException if called twice.
 */
package com.app.resource.passcode.setup.passcode;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tohsoft.lock.themes.custom.passcode.PasscodeStatusView;
import com.tohsoft.lock.themes.custom.passcode.PasscodeView;
import com.tohsoft.lock.themes.custom.view.ScaledImageView;
import com.topdev.filemanager.R;

public class SetupPassCodeFragment_ViewBinding implements Unbinder {
  private SetupPassCodeFragment target;

  public SetupPassCodeFragment_ViewBinding(SetupPassCodeFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time when the id is missing or the view has another type, rather
    // than leaving a null field.
    target.mPasscodeView = Utils.findRequiredViewAsType(source, R.id.pv_setup_passcode, "field 'mPasscodeView'", PasscodeView.class);
    target.mPasscodeStatusView = Utils.findRequiredViewAsType(source, R.id.tv_state_setup_passcode, "field 'mPasscodeStatusView'", PasscodeStatusView.class);
    target.mImgDefaultIcon = Utils.findRequiredViewAsType(source, R.id.simg_setup_passcode_default_icon, "field 'mImgDefaultIcon'", ScaledImageView.class);
  }

  @Override
  public void unbind() {
    SetupPassCodeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPasscodeView = null;
    target.mPasscodeStatusView = null;
    target.mImgDefaultIcon = null;
  }
}
