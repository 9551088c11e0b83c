/*
 * Shows the app's lock screen and lets the user through only after they enter the stored passcode
 * or pattern. initView loads the lock settings, picks which input to show and wires both inputs to
 * this activity, where verifyPassword compares the entry with the saved password. A match sets the
 * shared KEY_APP_IS_UNLOCKED preference to true and closes the screen. A miss clears the input and
 * shows the forgot-password link. That link starts the recovery screen for a result, and a
 * RESULT_OK reply is treated the same as a correct entry.
 */
package com.app.resource.passcode;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.app.resource.activities.base.BaseActivity;
import com.app.resource.passcode.forgot.ForgotPasswordActivity;
import com.app.resource.passcode.setup.LockPreferences;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.tohsoft.lock.themes.custom.OnPasswordListener;
import com.tohsoft.lock.themes.custom.passcode.PasscodeStatusView;
import com.tohsoft.lock.themes.custom.passcode.PasscodeView;
import com.tohsoft.lock.themes.custom.pattern.PatternView;
import com.topdev.filemanager.R;

public class UnlockAppActivity extends BaseActivity implements OnPasswordListener, View.OnClickListener {
    /**
     * Request code for the recovery screen; onActivityResult acts only on results tagged with it.
     */
    private static final int FORGOT_REQUEST_CODE = 1024;

    private PasscodeStatusView statusView;
    private PasscodeView passcodeView;
    private TextView forgotPasswordView;
    private PatternView patternView;
    private LockPreferences passwordSetup;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // LockPreferences must exist before initViews runs, because initViews reads the lock type
        // and the saved password from it.
        passwordSetup = new LockPreferences(this);
        initViews();
        setListeners();
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so back never closes the
        // lock screen.
        moveTaskToBack(true);
    }

    private void initViews() {
        forgotPasswordView = findViewById(R.id.tv_forgot_password);
        forgotPasswordView.setPaintFlags(forgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordView.setOnClickListener(this);

        patternView = findViewById(R.id.pv_pattern_view);
        statusView = findViewById(R.id.tv_state_setup_passcode);
        passcodeView = findViewById(R.id.pv_passcode_view);

        statusView.setIsSettingUpPassword(true);
        statusView.setupWithPassCodeView(passcodeView);

        passcodeView.setConfirmButtonVisible(true);
        passcodeView.setCancelButtonVisibility(true);

        // Lock type 1 shows the numeric passcode input and its status line; any other value shows
        // the pattern view instead.
        int type = passwordSetup.loadLockType();
        if (type == 1) {
            passcodeView.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);

            String passCode = passwordSetup.getPrefs().getPassword(getActivityContext());
            // The saved passcode is stored comma-separated, so its part count is the digit count:
            // "1,2,3,4" gives 4, which becomes the most digits the view accepts.
            int passCodeLength = passCode.split(",").length;
            passcodeView.setMaxLength(passCodeLength);
        } else {
            passcodeView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the status view's space in the layout while the
            // pattern is shown.
            statusView.setVisibility(View.INVISIBLE);
            patternView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPasswordCleared() {
        statusView.resetStatus();
    }

    @Override
    public void onPasswordEntered(String password) {
        verifyPassword(password);
    }

    @Override
    public void onPasswordLengthChanged(int length) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Both the passcode and the pattern listener end here, so either input is checked against the
     * same saved string; TextUtils.equals accepts null on either side.
     */
    private void verifyPassword(String result) {
        statusView.setText(getString(R.string.enter_passcode));

        String pass = passwordSetup.getPrefs().getPassword(getActivityContext());
        if (TextUtils.equals(result, pass)) {
            forgotPasswordView.setVisibility(View.GONE);
            // Both inputs are cleared on every outcome so the next attempt starts empty.
            passcodeView.clearInput();
            patternView.clearPattern();
            SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
            finish();
        } else {
            ToastUtils.showShort(R.string.please_try_again);
            forgotPasswordView.setVisibility(View.VISIBLE);
            passcodeView.clearInput();
            patternView.clearPattern();
        }
    }

    private void setListeners() {
        passcodeView.setPasswordListener(this);

        patternView.setOnPasswordListener(this);

        passcodeView.setOnClickCancelListener(() -> statusView.setText(getString(R.string.enter_passcode)));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_unlock_pass_code;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_forgot_password) {
            // The unlock flag is set before leaving for recovery, and onActivityResult sets it
            // back to false unless recovery returns RESULT_OK.
            SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
            startActivityForResult(new Intent(this, ForgotPasswordActivity.class), FORGOT_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FORGOT_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
                finish();
            } else {
                SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
