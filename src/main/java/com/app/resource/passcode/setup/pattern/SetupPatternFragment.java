/*
 * Drives the two-draw pattern setup screen. Each finished pattern from the PatternView goes to
 * SetupPatternPresenter, which calls back through SetupPatternView to reject it, ask for a second
 * draw, report a mismatch or confirm it. On confirmation the presenter stores the pattern and the
 * host moves to its next step. The fragment must live in a SetupPasswordActivity, because it casts
 * its context to that type to register for back presses and to change steps.
 */
package com.app.resource.passcode.setup.pattern;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import butterknife.BindView;

import com.app.resource.passcode.setup.BackPressHandler;
import com.app.resource.passcode.setup.SetupPasswordActivity;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.utils.base.LBaseFragment;
import com.tohsoft.lock.themes.custom.OnPasswordListener;
import com.tohsoft.lock.themes.custom.pattern.PatternView;
import com.tohsoft.lock.themes.custom.view.ScaledImageView;
import com.topdev.filemanager.R;

public class SetupPatternFragment extends LBaseFragment implements OnPasswordListener, SetupPatternView, BackPressHandler {

    @BindView(R.id.pv_setup_pattern)
    PatternView mPatternView;
    @BindView(R.id.tv_state_setup_pattern)
    TextView mTvState;
    @BindView(R.id.img_setup_pattern_default_icon)
    ScaledImageView mImgDefaultIcon;

    private SetupPatternPresenter presenter;
    /**
     * True once the first pattern has been accepted; while it is set, back press opens the
     * leave-confirmation dialog instead of being passed on.
     */
    private boolean confirmMode = false;
    private Context context;
    private MaterialDialog dialog;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_setup_pattern;
    }

    private void setupPatternListener() {
        mPatternView.setOnPasswordListener(this);
    }

    /**
     * Pressing OK stores true under the unlocked key and finishes the whole host activity; Cancel
     * only closes the dialog.
     */
    private void showConfirmDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.msg_confirm_state_setup_pass);
        builder.negativeText(android.R.string.cancel);
        builder.positiveText(android.R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
                getActivity().finish();
            }
        });
        dialog = builder.build();
        dialog.show();
    }

    @Override
    public void onPatternConfirmed(String pattern) {
        mPatternView.clearPattern();
        // Saving comes before the step change, so the pattern and lock type are already written
        // when the host switches to step 2.
        presenter.savePassword(pattern);
        ((SetupPasswordActivity) context).goToStep(2, false);
    }

    @Override
    public void onPasswordCleared() {
        mTvState.setText("");
    }

    @Override
    public void onPasswordEntered(String pattern) {
        presenter.onPatternEntered(pattern);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        context = getContext();
        // The presenter reads its saved state from the bundle, so a recreated fragment comes back
        // in the same stage with the first pattern kept.
        presenter = new SetupPatternPresenter(context, savedInstanceState);
        presenter.setCallback(this);
        ((SetupPasswordActivity) context).setBackPressHandler(this);
        mImgDefaultIcon.setVisibility(View.VISIBLE);
        // Restored in the confirmation step
        if (presenter.state == 2) {
            // Reapplies the confirm-mode prompt, because confirmMode and the status text are not
            // saved themselves; only the presenter's state is.
            onFirstPatternAccepted();
        }
        setupPatternListener();
    }

    @Override
    public void onPatternMismatch() {
        mTvState.setText(R.string.pattern_not_matched);
        mPatternView.clearPattern();
    }

    @Override
    public void onDestroy() {
        // The callback is dropped before destruction, so the presenter stops calling into this
        // fragment and its views.
        presenter.clearCallback();
        super.onDestroy();
    }

    /**
     * Each resume shows the lock-type toggle and registers this fragment again as the back-press
     * handler, so it gets back presses again after another screen has set its own.
     */
    @Override
    public void onResume() {
        ((SetupPasswordActivity) context).getLockTypeToggle().setVisibility(View.VISIBLE);
        ((SetupPasswordActivity) context).setBackPressHandler(this);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    public void onPatternRejected() {
        mTvState.setText(R.string.warning_pattern_not_acceptable);
        mPatternView.clearPattern();
    }

    @Override
    public void onFirstPatternAccepted() {
        confirmMode = true;
        mTvState.setText(R.string.draw_pattern_again);
        mPatternView.clearPattern();
    }

    @Override
    public boolean handleBackPress() {
        // Back is consumed only in the confirmation stage; returning false in the first stage
        // leaves the press to the activity.
        if (confirmMode) {
            showConfirmDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onPasswordLengthChanged(int step) {

    }
}
