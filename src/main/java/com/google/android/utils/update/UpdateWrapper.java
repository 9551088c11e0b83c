/*
 * Checks for an update using only the version in the settings. start compares that version with
 * the installed version code and, when the settings version is newer, posts an install-or-later
 * dialog to the main thread after the delay. The Builder only collects the activity, the setting,
 * the delay and the icon.
 */
package com.google.android.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.AppUtils;
import com.google.android.utils.MyUtils;
import com.google.android.utils.R;
import com.google.android.utils.server.MySetting;

import java.lang.ref.WeakReference;

/**
 * Compares the latest version in the settings with the installed one and, when it is newer,
 * offers the store page after a delay. No server is asked: with no update entry in the settings
 * the answer is "no update".
 */
public class UpdateWrapper {
    /**
     * A weak reference, so a pending post does not keep a closed activity alive; the post checks
     * for null before using it.
     */
    private final WeakReference<Activity> activityRef;
    private final MySetting.Update updateSetting;
    /**
     * Delay in milliseconds. A delay of 0 still posts, so the dialog appears after the current
     * main-thread work finishes.
     */
    private final int time;
    /**
     * 0 means no icon, and setIcon is then skipped.
     */
    private final int notificationIcon;

    private UpdateWrapper(Builder builder) {
        this.activityRef = new WeakReference<>(builder.activity);
        this.updateSetting = builder.updateSetting;
        this.time = builder.time;
        this.notificationIcon = builder.notificationIcon;
    }

    /**
     * Returns true when a newer version is known and the offer is scheduled.
     */
    public boolean start() {
        // For example, settings version 12 against installed 11 schedules the offer, while 11 or
        // lower, or no update entry, returns false.
        if (updateSetting == null || updateSetting.version <= AppUtils.getAppVersionCode()) {
            return false;
        }
        // Posted on the main looper, so the dialog is built on the UI thread whatever thread calls
        // start.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Activity activity = activityRef.get();
            // After the delay the activity may be gone or finishing, and then the offer is dropped
            // instead of shown.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Later only closes the dialog and stores nothing, so the next call to start offers
            // the update again.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.app_name)
                    .setPositiveButton(R.string.abc_install_now, (dialog, which) -> MyUtils.openPackage(true))
                    .setNegativeButton(R.string.abc_later, null);
            if (notificationIcon != 0) {
                builder.setIcon(notificationIcon);
            }
            builder.show();
        }, time);
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private MySetting.Update updateSetting;
        private int time;
        private int notificationIcon;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setUpdateSetting(MySetting.Update updateSetting) {
            this.updateSetting = updateSetting;
            return this;
        }

        /**
         * Delay in milliseconds before the offer shows.
         */
        public Builder setTime(int time) {
            this.time = time;
            return this;
        }

        public Builder setNotificationIcon(int notificationIcon) {
            this.notificationIcon = notificationIcon;
            return this;
        }

        /**
         * A toast would report "no update" from a server check; the settings check has nothing
         * to report, so the flag is not used.
         */
        public Builder setIsShowToast(boolean showToast) {
            return this;
        }

        /**
         * Any setter that was not called leaves its zero or null value: no update, no delay, no
         * icon.
         */
        public UpdateWrapper build() {
            return new UpdateWrapper(this);
        }
    }
}
