/*
 * Runs the forgotten-password screen: one button asks the presenter to mail a reset code, and
 * another checks the code typed into the text field. When the presenter accepts the code, it calls
 * back openSetupPassword, which opens the setup screen with a replace-password action under
 * request code 1025. A RESULT_OK from that screen is passed back as this activity's own result,
 * which the lock screen treats as an unlock.
 */
package com.app.resource.passcode.forgot;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.cloud.util.DialogHelper;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.resource.activities.base.BaseActivity;
import com.app.resource.passcode.forgot.presenter.ResetPasswordPresenter;
import com.app.resource.passcode.forgot.presenter.ResetPasswordView;
import com.app.resource.passcode.setup.SetupPasswordActivity;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.R;

public class ForgotPasswordActivity extends BaseActivity implements ResetPasswordView {

    @BindView(R.id.edt_code_to_reset_pass)
    EditText etCodeToResetPass;

    private ResetPasswordPresenter presenter;
    private Context context;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_forgot_pass;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        context = this;
        presenter = new ResetPasswordPresenter(this);
        // The activity registers itself as the presenter's callback here and drops it in
        // onDestroy, before the activity goes away.
        presenter.setCallback(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1025 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @OnClick({R.id.view_send_verify_code, R.id.view_click_reset})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_send_verify_code:
                // With no recovery e-mail saved, the user is asked for one instead of a code being
                // sent.
                if (SPUtils.getInstance().getString("EMAIL_RESTORE", "").isEmpty()) {
                    DialogHelper.showRecoverEmailDialog(this);
                } else {
                    presenter.sendVerifyCode();
                }
                break;
            case R.id.view_click_reset:
                presenter.verifyCode(etCodeToResetPass.getText().toString());
                break;
        }
    }

    @Override
    protected void onDestroy() {
        presenter.clearCallback();
        super.onDestroy();
    }

    @Override
    public void openSetupPassword() {
        // Marks the app unlocked before leaving for the setup screen, whose OK result
        // onActivityResult passes back up.
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        Intent intentResetPassword = new Intent(this, SetupPasswordActivity.class);
        intentResetPassword.setAction("action_replace_password");
        startActivityForResult(intentResetPassword, 1025);

    }
}
