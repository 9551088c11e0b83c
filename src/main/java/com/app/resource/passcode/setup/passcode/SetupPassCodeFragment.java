/*
 * Shows the passcode entry screen for lock setup and relays input between PasscodeView and
 * PasscodePresenter: each submitted entry clears the input and goes to the presenter, which calls
 * back into the SetupPassCodeView methods here to update the status text and input length. A
 * confirmed passcode is saved and the host activity is moved to step 2. While resumed, the
 * fragment is the activity's back-press handler, and once a first entry exists a back press opens
 * a dialog whose OK marks the app unlocked and closes the activity.
 */
package com.app.resource.passcode.setup.passcode;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.resource.passcode.setup.BackPressHandler;
import com.app.resource.passcode.setup.SetupPasswordActivity;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.utils.base.LBaseFragment;
import com.tohsoft.lock.themes.custom.PasswordInputListener;
import com.tohsoft.lock.themes.custom.passcode.PasscodeStatusView;
import com.tohsoft.lock.themes.custom.passcode.PasscodeView;
import com.tohsoft.lock.themes.custom.view.ScaledImageView;
import com.topdev.filemanager.R;

public class SetupPassCodeFragment extends LBaseFragment implements PasswordInputListener, SetupPassCodeView, BackPressHandler {

    @BindView(R.id.pv_setup_passcode)
    PasscodeView mPasscodeView;
    @BindView(R.id.tv_state_setup_passcode)
    PasscodeStatusView mPasscodeStatusView;
    @BindView(R.id.simg_setup_passcode_default_icon)
    ScaledImageView mImgDefaultIcon;

    private Context context;

    private MaterialDialog dialog;
    /**
     * Set on the first valid entry, including when it is restored, and decides whether back
     * presses are intercepted.
     */
    private boolean firstPasscodeEntered = false;

    private PasscodePresenter presenter;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_setup_pass_code;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        context = getContext();
        // The presenter reads its saved state from the same bundle that onSaveInstanceState fills,
        // so setupViews can restore the confirmation stage.
        presenter = new PasscodePresenter(context, savedInstanceState);
        presenter.setCallback(this);
        setupViews();
        initPasscodeView();
    }

    @Override
    public void onDestroy() {
        // Drops the fragment from the presenter so no callback reaches it after destruction.
        presenter.clearCallback();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Registers this fragment for back presses and re-shows the lock-type toggle, which the
        // grant-access step hides.
        super.onResume();
        ((SetupPasswordActivity) context).setBackPressHandler(this);
        ((SetupPasswordActivity) context).getLockTypeToggle().setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    public boolean handleBackPress() {
        // Before any first entry there is nothing to lose, so the activity's default back handling
        // runs.
        if (!firstPasscodeEntered)
            return false;
        showConfirmDialog();
        return true;
    }

    private void initPasscodeView() {
        mPasscodeView.setInputListener(this);

        mPasscodeView.setOnClickCancelListener(new PasscodeView.OnClickCancelListener() {
            @Override
            public void onClickCancel() {
                mPasscodeStatusView.setText(getString(R.string.enter_passcode));
            }
        });
    }

    private void setupViews() {
        mPasscodeStatusView.setText(getString(R.string.enter_passcode) + "\n" + getString(R.string.passcode_4_12_digits));
        mImgDefaultIcon.setVisibility(View.VISIBLE);
        mPasscodeView.setConfirmButtonVisible(true);
        mPasscodeStatusView.setIsSettingUpPassword(true);
        mPasscodeStatusView.setupWithPassCodeView(mPasscodeView);

        // After recreation in the confirmation stage, replays the first-entry callback so the
        // prompt and length limit match the stored passcode.
        if (presenter.state == 2)
            onFirstPasscodeEntered(presenter.typedPasscode);
    }

    private void showConfirmDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(context.getString(R.string.msg_confirm_state_setup_pass));
        builder.negativeText(android.R.string.cancel);
        builder.positiveText(android.R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Marks the app as unlocked before finishing the host activity.
                SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
                getActivity().finish();
            }
        });
        dialog = builder.build();
        dialog.show();
    }

    @Override
    public void onLengthChanged(int length) {

    }

    @Override
    public void onPasscodeConfirmed(String typedPass) {
        // Saves before the step change because goToStep may finish the activity right away.
        presenter.savePasscode(typedPass);
        ((SetupPasswordActivity) context).goToStep(2, false);
    }

    @Override
    public void onPasscodeCleared() {
        mPasscodeView.clear();
        mPasscodeStatusView.setText(getString(R.string.enter_passcode) + "\n" + getString(R.string.passcode_4_12_digits));
    }

    @Override
    public void onPasscodeChanged() {
        mPasscodeStatusView.refresh();
    }

    @Override
    public void onPasscodeSubmitted(String passCode) {
        // Clearing first leaves the input empty whatever the presenter decides next.
        mPasscodeView.clear();
        presenter.onPasscodeEntered(passCode);
    }

    @Override
    public void onPasscodeMismatch() {
        mPasscodeStatusView.setText(getText(R.string.passcode_not_match));
        // Re-applies the length read before clear so the retry stays limited to the first
        // passcode's length.
        int length = mPasscodeView.getMaxLength();
        mPasscodeView.clear();
        mPasscodeView.setMaxLength(length);
    }

    @Override
    public void onFirstPasscodeEntered(String typedPass) {
        mPasscodeStatusView.setText(getText(R.string.enter_passcode_again));
        // The length is the count of comma-separated entries, e.g. "1,2,3,4,5" gives 5, which caps
        // the confirmation at that many entries.
        int length = typedPass.split(",").length;
        mPasscodeView.clear();
        firstPasscodeEntered = true;
        mPasscodeView.setMaxLength(length);
    }
}
