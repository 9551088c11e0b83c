/*
 * Singleton that offers the pro app. setProPackage and monitor must be called before
 * showRateDialogIfMeetsConditions, which checks the state they set, the installed apps and a
 * stored declined flag. It then shows an install, later or no dialog. The declined flag lives in
 * SPUtils preferences, so it lasts across launches, while pending lasts only for this process.
 */
package com.google.android.utils.getpro;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.utils.MyUtils;
import com.google.android.utils.R;

/**
 * Offers the separate pro app (proPackage) once per monitored launch, until it is installed or
 * the user says no.
 */
public class GetAppPro {
    private static final String KEY_DECLINED = "get_app_pro_declined";

    private static GetAppPro instance;

    private String proPackage;
    /**
     * Set by monitor and cleared when the offer shows, so one monitor call allows at most one
     * offer.
     */
    private boolean pending;

    public static GetAppPro get() {
        if (instance == null) {
            instance = new GetAppPro();
        }
        return instance;
    }

    public GetAppPro setProPackage(String proPackage) {
        this.proPackage = proPackage;
        return this;
    }

    /**
     * Marks this launch, so the offer may show once during it.
     */
    public GetAppPro monitor() {
        pending = true;
        return this;
    }

    /**
     * Shows the offer and returns true when a launch is pending, a pro package is set and not
     * installed, and the user has not declined it.
     */
    public boolean showRateDialogIfMeetsConditions(AppCompatActivity activity) {
        // Any failed condition returns false without changing pending, so a later call in the same
        // launch can still show the offer once the conditions hold.
        if (!pending || proPackage == null || proPackage.isEmpty()
                || AppUtils.isAppInstalled(proPackage)
                || SPUtils.getInstance().getBoolean(KEY_DECLINED, false)) {
            return false;
        }
        // Cleared before the dialog is built, so a second call in this launch returns false even
        // if the user picks Later.
        pending = false;
        // Copied to a local so the install button opens the package that was offered, even if
        // setProPackage changes the field afterwards.
        final String pkg = proPackage;
        // Later only closes the dialog and stores nothing, so the offer can return on a later
        // monitored launch. No writes the declined flag, which blocks every later offer.
        new AlertDialog.Builder(activity)
                .setMessage(String.format(activity.getString(R.string.abc_get_pro_title), AppUtils.getAppName() + "+"))
                .setPositiveButton(R.string.abc_install_now, (dialog, which) -> MyUtils.openPackage(pkg, true))
                .setNeutralButton(R.string.abc_later, null)
                .setNegativeButton(R.string.no, (dialog, which) -> SPUtils.getInstance().put(KEY_DECLINED, true))
                .show();
        return true;
    }
}
