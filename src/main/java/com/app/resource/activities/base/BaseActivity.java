/*
 * Base activity adding fragment replacement, a grid/list view-mode preference and an app-lock gate
 * on top of MusicServiceActivity. The gate rests on two SPUtils flags, ENABLE_PASSWORD and
 * KEY_APP_IS_UNLOCKED, plus a per-activity needsUnlock flag. initView sets needsUnlock, and
 * onStart shows UnlockAppActivity when the lock applies. onStop sets needsUnlock again unless the
 * activity is leaving or is a password screen. Navigation helpers set KEY_APP_IS_UNLOCKED before
 * moving to another screen, and the next onStart that finds no lock clears it again.
 */
package com.app.resource.activities.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.app.resource.filemanager.ListenerHolder;
import com.app.resource.passcode.UnlockAppActivity;
import com.app.resource.passcode.forgot.ForgotPasswordActivity;
import com.app.resource.passcode.setup.SetupPasswordActivity;
import com.app.resource.viewer.audioandvideo.MusicServiceActivity;
import com.blankj.utilcode.util.SPUtils;

public abstract class BaseActivity extends MusicServiceActivity {

    private boolean leaving;
    private Context activity;
    private boolean needsUnlock;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        activity = this;

        // Each activity starts out requiring unlock; onStart decides whether the lock actually
        // applies.
        needsUnlock = true;
    }

    /**
     * Used when a replacement should become the new root instead of being stacked.
     */
    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Popping up to and including entry 0 empties the
            // whole back stack.
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * With add true, the replacement is pushed on the back stack so Back returns to the previous
     * fragment. With add false, the back stack is emptied first, so Back has no earlier fragment
     * to return to.
     */
    public void replaceFragment(int container, Fragment fragment, boolean add) {
        // Any exception, such as a commit after the activity saved its state, is swallowed, and
        // the fragment is then simply not shown.
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(container, fragment);
            if (add)
                transaction.addToBackStack(null);
            else {
                // popBackStack is queued and the commit below is queued after it, so the pop runs
                // before the replacement.
                clearBackStack();
            }
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Stores GRID_VIEW and its inverse KEY_CHANGE_VIEW, then notifies the shared listener;
     * example: false stores GRID_VIEW false and KEY_CHANGE_VIEW true.
     */
    public void saveViewMode(boolean isGridView) {
        SPUtils.getInstance().put("GRID_VIEW", isGridView);
        SPUtils.getInstance().put("KEY_CHANGE_VIEW", !isGridView);
        ListenerHolder.viewModeListener.onViewModeChanged();
    }

    public boolean isGridView() {
        // With nothing saved yet, grid view is assumed.
        return SPUtils.getInstance().getBoolean("GRID_VIEW", true);
    }

    public void openActivity(Class<? extends BaseActivity> clazz) {
        Intent intent = new Intent(this, clazz);
        // Set so the launched screen's onStart finds the app unlocked and does not show
        // UnlockAppActivity.
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        startActivity(intent);
    }

    public void startActivityUnlocked(Intent intent) {
        // Same one-shot unlock flag as openActivity, for a caller-built intent.
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        startActivity(intent);
    }

    public void startActivityForResultUnlocked(Fragment fragment, Intent intent, int requestCode) {
        // The flag covers the screen started through the fragment as well.
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        fragment.startActivityForResult(intent, requestCode);
    }

    public Context getActivityContext() {
        return activity;
    }

    @Override
    public void onBackPressed() {
        // Going back counts as in-app navigation, so the activity underneath starts without asking
        // for the passcode.
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        super.onBackPressed();
    }

    public void setLeaving(boolean leaving) {
        this.leaving = leaving;
    }

    public boolean isLeaving() {
        return leaving;
    }

    /**
     * Example: lock enabled, unlocked flag false and needsUnlock true gives locked. An unlocked
     * flag of true, a disabled lock or an earlier markUnlocked gives not locked.
     */
    public boolean isLocked() {
        boolean isUnlocked = SPUtils.getInstance().getBoolean("KEY_APP_IS_UNLOCKED", false);
        boolean isEnable = SPUtils.getInstance().getBoolean("ENABLE_PASSWORD", false);
        boolean locked = !isUnlocked && isEnable;
        return needsUnlock && locked;
    }

    /**
     * Password screens are never sent to UnlockAppActivity and never set needsUnlock again in
     * onStop, so they cannot lock themselves out.
     */
    private boolean isLockExempt() {
        return this instanceof UnlockAppActivity
                || this instanceof SetupPasswordActivity
                || this instanceof ForgotPasswordActivity;
    }


    public void markUnlocked() {
        needsUnlock = false;
    }

    private void markNeedsUnlock() {
        needsUnlock = true;
    }


    @Override
    protected void onStart() {
        super.onStart();
        boolean isEnable = SPUtils.getInstance().getBoolean("ENABLE_PASSWORD", false);
        if (isLocked()) {
            if (isEnable && !isLockExempt()) {
                startActivity(new Intent(this, UnlockAppActivity.class));
            }
            // Runs for exempt screens too, so the lock fires at most once until onStop sets
            // needsUnlock again.
            markUnlocked();
        }else {
            // No lock applied: consume the one-shot unlocked flag so later starts check again, and
            // reset leaving.
            SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", false);
            setLeaving(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A leaving activity or a password screen stays unlocked after stopping; any other stop
        // sets needsUnlock for its next start.
        if (!isLeaving() && !isLockExempt()) {
            markNeedsUnlock();
        }
    }

    public void unlockAndFinish() {
        // Set before finishing so the activity underneath starts without the lock.
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        finish();
    }
}
