/*
 * DialogFragment that builds its rating dialog in code from the arguments set by Builder.build.
 * The positive button reads the star count and writes the opt-out through RateMeDialogTimer, then
 * opens the store page or a feedback mail. Later resets the timer's counts, and No opts out.
 * Because all inputs travel in the arguments bundle, a fragment that the system re-creates
 * rebuilds the same dialog.
 */
package com.google.android.utils.rateme;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.utils.MyUtils;
import com.google.android.utils.R;

/**
 * Asks the user to rate the app. Four or five stars (or no feedback address) open the store page,
 * fewer stars open a feedback mail. Rating or "no" stops the prompt; "later" asks again after the
 * same wait.
 */
public class RateMeDialog extends DialogFragment {
    /**
     * Keys of the arguments bundle: build writes them and onCreateDialog reads them, so both sides
     * must use the same constants.
     */
    private static final String ARG_PACKAGE = "package_name";
    private static final String ARG_APP_NAME = "app_name";
    private static final String ARG_EMAIL = "feedback_email";
    private static final String ARG_ICON = "app_icon";
    private static final String ARG_SHARE = "show_share";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        Bundle args = requireArguments();
        final String packageName = args.getString(ARG_PACKAGE);
        final String email = args.getString(ARG_EMAIL);
        // 0 means no icon was set, and setIcon is then skipped below.
        int icon = args.getInt(ARG_ICON, 0);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        final RatingBar ratingBar = new RatingBar(context);
        // Five whole stars. A step of 1 makes getRating return whole numbers, so the int cast
        // below loses nothing.
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        content.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The share button sits inside the content view, not among the dialog buttons, so pressing
        // it does not close the dialog.
        if (args.getBoolean(ARG_SHARE, false)) {
            Button share = new Button(context);
            share.setText(R.string.lbl_share);
            share.setOnClickListener(v -> MyUtils.shareApps(context));
            content.addView(share);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(args.getString(ARG_APP_NAME))
                .setView(content)
                .setPositiveButton(R.string.lbl_rate_app, (dialog, which) -> {
                    // No stars chosen: nothing is sent and the prompt stays due.
                    int stars = (int) ratingBar.getRating();
                    if (stars == 0) {
                        return;
                    }
                    // Opt-out is stored before leaving the app, so the prompt stops whether or not
                    // the store page or the mail app actually opens.
                    RateMeDialogTimer.setOptOut(context, true);
                    // For example, 3 stars with an email address opens the feedback mail, while 3
                    // stars with no address, or 4 stars, opens the store page.
                    if (stars >= 4 || TextUtils.isEmpty(email)) {
                        MyUtils.openPackage(packageName, true);
                    } else {
                        sendFeedback(context, email);
                    }
                })
                .setNeutralButton(R.string.abc_later, (dialog, which) -> RateMeDialogTimer.clearCounts(context))
                .setNegativeButton(R.string.no, (dialog, which) -> RateMeDialogTimer.setOptOut(context, true));
        if (icon != 0) {
            builder.setIcon(icon);
        }
        // create, not show: DialogFragment shows the returned dialog itself.
        return builder.create();
    }

    /**
     * ACTION_SENDTO with a mailto uri lets only mail apps handle the intent. When none is
     * installed, the exception is printed and nothing else happens.
     */
    private static void sendFeedback(Context context, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_feedback));
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the package and the name are required. Without enableFeedbackByEmail, every rating of
     * one or more stars goes to the store page.
     */
    public static class Builder {
        private final String packageName;
        private final String appName;
        private String email;
        private int icon;
        private boolean showShareButton;

        public Builder(String packageName, String appName) {
            this.packageName = packageName;
            this.appName = appName;
        }

        public Builder enableFeedbackByEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder showAppIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setShowShareButton(boolean showShareButton) {
            this.showShareButton = showShareButton;
            return this;
        }

        /**
         * Every option goes into the arguments instead of fields, so it survives the fragment
         * being re-created.
         */
        public RateMeDialog build() {
            Bundle args = new Bundle();
            args.putString(ARG_PACKAGE, packageName);
            args.putString(ARG_APP_NAME, appName);
            args.putString(ARG_EMAIL, email);
            args.putInt(ARG_ICON, icon);
            args.putBoolean(ARG_SHARE, showShareButton);
            RateMeDialog dialog = new RateMeDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
