/*
 * Hosts the lock setup flow as a small step machine: steps 0 and 1 show a setup fragment for the
 * chosen lock type, and step 2 either shows the grant-access fragment or finishes with RESULT_OK.
 * The current lock type and step are saved in onSaveInstanceState and read back in initView, which
 * then re-enters goToStep with hasState true so fragments the fragment manager already restored
 * are not added again. Fragments talk back through goToStep, setBackPressHandler and
 * getLockTypeToggle, and a click on the toggle flips between the two lock types.
 */
package com.app.resource.passcode.setup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.resource.activities.base.BaseActivity;
import com.app.resource.passcode.grandaccess.GrandAccessFragment;
import com.app.resource.passcode.setup.passcode.SetupPassCodeFragment;
import com.app.resource.passcode.setup.pattern.SetupPatternFragment;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.R;

public class SetupPasswordActivity extends BaseActivity {

    @BindView(R.id.layout_change_pass_type)
    LinearLayout mLayoutChangePassType;
    @BindView(R.id.tv_change_pass_type)
    TextView mTvChangePassType;
    @BindView(R.id.img_change_pass_type)
    ImageView mImgChangePassType;

    private Context context;

    /**
     * Set by the visible setup fragment in its onResume; onBackPressed asks it before the default
     * handling.
     */
    private BackPressHandler backPressHandler;

    /**
     * Lock type 0 shows the pattern setup and 1 the passcode setup; initView overwrites this
     * initial 1 on every path before it is used.
     */
    private int currentLockType = 1;
    /**
     * Step index for goToStep, where 2 is the grant-access step.
     */
    private int currentStep = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_setup;
    }

    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // Popping to the first entry with POP_BACK_STACK_INCLUSIVE removes every entry and leaves
        // the back stack empty; the guard keeps getBackStackEntryAt(0) from being called on an
        // empty stack.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Returns the launching intent's action. It may be null, and needsGrantAccessStep compares it
     * null-safely.
     */
    public String getLaunchAction() {
        return getIntent().getAction();
    }

    public LinearLayout getLockTypeToggle() {
        return mLayoutChangePassType;
    }

    public boolean needsGrantAccessStep() {
        // The grant-access step is skipped only when replacing the password while a restore e-mail is set
        String emailSetPass = SPUtils.getInstance().getString("EMAIL_RESTORE", "");
        return !"action_replace_password".equals(getLaunchAction()) || emailSetPass.isEmpty();
    }

    public void setBackPressHandler(BackPressHandler handler) {
        this.backPressHandler = handler;
    }

    /**
     * Records the step before acting so onSaveInstanceState saves it; with hasState true no
     * fragment is added because the restored one is already in place, and steps other than 0, 1
     * and 2 only record the step.
     */
    public void goToStep(int step, boolean hasState) {
        currentStep = step;
        switch (step) {
            // Steps 0 and 1 behave the same: both re-show the setup fragment for the current lock
            // type.
            case 0:
            case 1:
                switchLockType(currentLockType, hasState);
                break;
            case 2:
                if (needsGrantAccessStep()) {
                    // The toggle only applies to the setup fragments, so it is hidden here; a
                    // setup fragment's onResume shows it again.
                    getLockTypeToggle().setVisibility(View.GONE);
                    if (!hasState)
                        addFragment(new GrandAccessFragment(), false);
                } else {
                    // When the grant-access step is skipped, setup is complete and the caller
                    // receives RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        context = getActivityContext();

        boolean hasState;
        // A fresh launch starts at the pattern setup (type 0) on step 0; a recreated activity
        // resumes from the saved values, using 0 for any missing key.
        if (savedInstanceState == null) {
            hasState = false;
            currentLockType = 0;
            currentStep = 0;
        } else {
            hasState = true;
            currentLockType = savedInstanceState.getInt("current_lock_type", 0);
            currentStep = savedInstanceState.getInt("current_step", 0);
        }
        mTvChangePassType.setText(getText(R.string.passcode));
        mImgChangePassType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change_to_passcode));
        mTvChangePassType.setText(getText(R.string.passcode));
        mImgChangePassType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change_to_passcode));

        // Passing hasState lets goToStep skip adding a fragment while the system is restoring one.
        goToStep(currentStep, hasState);
    }

    @Override
    public void onBackPressed() {
        // The handler is asked first, and only when it returns false, for example before the first
        // passcode entry, does the default back behaviour run.
        if (!backPressHandler.handleBackPress())
            super.onBackPressed();
    }

    @OnClick
    public void onClick(View view) {
        // Flips between the two types, e.g. 0 becomes 1 and shows the passcode fragment; hasState
        // is false, so a new fragment is always added.
        switchLockType(currentLockType == 0 ? 1 : 0, false);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are read back in initView.
        outState.putInt("current_lock_type", currentLockType);
        outState.putInt("current_step", currentStep);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void switchLockType(int newLockType, boolean hasState) {
        // Each case labels the toggle with the other type it would switch to: while the passcode
        // fragment (type 1) is shown the toggle reads pattern, and the reverse for type 0.
        currentLockType = newLockType;
        switch (newLockType) {
            case 1:
                mTvChangePassType.setText(getText(R.string.pattern));
                mImgChangePassType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pattern));
                if (!hasState)
                    addFragment(new SetupPassCodeFragment(), false);
                break;
            case 0:
            // Any value other than 1 falls back to the pattern setup.
            default:
                mTvChangePassType.setText(getText(R.string.passcode));
                mImgChangePassType.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_change_to_passcode));
                if (!hasState)
                    addFragment(new SetupPatternFragment(), false);
                break;
        }
    }

    /**
     * Without back stack, clearBackStack runs before the commit.
     */
    public void addFragment(Fragment fragment, boolean addBackStack) {
        // Replace swaps whatever fragment sits in fr_container_setup, so only one setup or
        // grant-access fragment is shown at a time.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fr_container_setup, fragment);
        if (addBackStack)
            transaction.addToBackStack(null);
        else
            clearBackStack();
        transaction.commit();
    }
}
