/*
 * Last step of password setup: asks for a recovery e-mail, prefilled from saved state, the last
 * saved address or a Google account picker. Submitting a valid address, or confirming to go on
 * with none, stores it in EMAIL_RESTORE, turns the password on, marks the app unlocked and
 * finishes the host activity. Back presses are taken over while the fragment is resumed and ask
 * whether to leave. Leaving marks the app unlocked but does not set ENABLE_PASSWORD.
 */
package com.app.resource.passcode.grandaccess;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.cloud.util.DialogHelper;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.resource.passcode.setup.BackPressHandler;
import com.app.resource.passcode.setup.SetupPasswordActivity;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.gms.common.AccountPicker;
import com.google.android.utils.base.LBaseFragment;
import com.topdev.filemanager.R;

public class GrandAccessFragment extends LBaseFragment implements BackPressHandler {

    @BindView(R.id.edt_email)
    EditText etEmail;
    @BindView(R.id.layout_submit)
    LinearLayout viewSubmit;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_grand_access;
    }

    private void completeSetup(String email) {
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        SPUtils.getInstance().put("ENABLE_PASSWORD", true);
        SPUtils.getInstance().put("EMAIL_RESTORE", email);

        // Finishes the host activity, not just this fragment, before the success toast is shown.
        getActivity().finish();
        ToastUtils.showShort(R.string.msg_setup_successful);
    }

    private boolean validateEmail(String email) {
        if (email.isEmpty()) {
            // An empty address goes through only if the user confirms the warning, in which case
            // the dialog completes setup with an empty recovery e-mail; this method still returns
            // false, so onClickSubmit does nothing more.
            DialogHelper.showConfirmDialog(getActivity(), R.string.warning_email_not_input, (dialog, which) -> completeSetup(""));
            return false;
        }

        if (!RegexUtils.isEmail(email)) {
            ToastUtils.showShort(getString(R.string.msg_email_incorrect_format));
            return false;
        }

        return true;
    }

    private void showConfirmDialog() {
        com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(mActivity.get());
        builder.content(R.string.msg_confirm_state_setup_pass);
        builder.negativeText(android.R.string.cancel);
        builder.positiveText(android.R.string.ok);
        builder.onPositive((dialog, which) -> {
            SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
            getActivity().finish();
        });
        builder.build().show();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Returning false lets the EditText still handle the touch; the listener only brings back
        // the cursor that Done hid.
        etEmail.setOnTouchListener((v, event) -> {
            etEmail.setCursorVisible(true);
            return false;
        });

        etEmail.setOnEditorActionListener((v, actionId, event) -> {
            boolean processed = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                etEmail.setCursorVisible(false);
                KeyboardUtils.hideSoftInput(etEmail);
                processed = true;
            }
            // Only the Done action is consumed; other editor actions keep their default handling.
            return processed;
        });
        String lastEmail = SPUtils.getInstance().getString("EMAIL_RESTORE", "");

        boolean restore = false;
        // A typed address saved across recreation takes priority and also skips the account
        // picker, so rotating the screen doesn't reopen it.
        if (savedInstanceState != null) {
            String email = savedInstanceState.getString("current_typed_email", null);
            if (email != null) {
                restore = true;
                etEmail.setText(email);
            }
        }
        if (!restore) {
            if (!lastEmail.isEmpty()) {
                etEmail.setText(lastEmail);
                etEmail.setSelection(lastEmail.length());
            }
            // Request 900 opens Google's account chooser, limited to Google accounts; its result
            // can replace the prefilled address.
            startActivityForResult(AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    false, null, null, null, null), 900);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 900) {
            if (data != null) {
                String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // The field changes only when the picker returned an account name; otherwise the
                // current text stays.
                if (account != null) {
                    etEmail.setText(account);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.layout_submit)
    public void onClickSubmit() {
        String email = etEmail.getText().toString();
        if (validateEmail(email)) {
            completeSetup(email);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SetupPasswordActivity) mActivity.get()).setBackPressHandler(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("current_typed_email", etEmail.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean handleBackPress() {
        showConfirmDialog();
        // Always returns true after showing the dialog; whether to leave is decided by the
        // dialog's OK button.
        return true;
    }
}
