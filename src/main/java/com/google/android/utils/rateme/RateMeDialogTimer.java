/*
 * Static helpers over one private preferences file. onStart stamps the first launch and counts
 * launches, and shouldShowRateDialog compares both against the caller's thresholds. RateMeDialog
 * calls setOptOut, which silences the dialog for good, and clearCounts, which restarts the wait.
 * onStart must run on each launch before the check, or the dialog is never due.
 */
package com.google.android.utils.rateme;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts launches and days since the first launch, and tells when the rate dialog is due. Once the
 * user rates or declines, the dialog is never due again.
 */
public class RateMeDialogTimer {
    private static final String PREF_NAME = "RateMeDialog";
    private static final String KEY_INSTALL_DATE = "rate_install_date";
    private static final String KEY_LAUNCH_TIMES = "rate_launch_times";
    private static final String KEY_OPT_OUT = "rate_opt_out";

    private static SharedPreferences getPreferences(Context context) {
        // The application context is used so every activity reads and writes the same preferences
        // file.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Call once per launch: stores the first launch time and counts the launch.
     */
    public static void onStart(Context context) {
        SharedPreferences pref = getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // 0 means no time was stored yet, so only the first launch writes it and later launches
        // keep it.
        if (pref.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        // apply writes in the background, so a check made right after still sees the new values
        // through the same preferences object.
        editor.apply();
    }

    /**
     * True when the user has not opted out, at least installDays have passed since the first
     * launch and the app was launched at least launchTimes times.
     */
    public static boolean shouldShowRateDialog(Context context, int installDays, int launchTimes) {
        SharedPreferences pref = getPreferences(context);
        if (pref.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        long installDate = pref.getLong(KEY_INSTALL_DATE, 0);
        // No stored first launch means onStart never ran, so the dialog is not due.
        if (installDate == 0) {
            return false;
        }
        // For example, installDays 3 gives 3 × 86 400 000 = 259 200 000 ms. The 24L makes the
        // product long, so large day counts do not overflow int.
        long threshold = installDays * 24L * 60 * 60 * 1000;
        // Both thresholds must be met. With launchTimes 5 and only 4 stored launches, the result
        // stays false even after the days have passed.
        return System.currentTimeMillis() - installDate >= threshold
                && pref.getInt(KEY_LAUNCH_TIMES, 0) >= launchTimes;
    }

    /**
     * Package-private, because only RateMeDialog changes the opt-out.
     */
    static void setOptOut(Context context, boolean optOut) {
        getPreferences(context).edit().putBoolean(KEY_OPT_OUT, optOut).apply();
    }

    /**
     * Starts counting again from now, so the dialog is due again after the same days and launches.
     */
    static void clearCounts(Context context) {
        // The install time is overwritten with now and the launches reset to 0, so both thresholds
        // are counted again from scratch.
        getPreferences(context).edit()
                .putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
                .putInt(KEY_LAUNCH_TIMES, 0)
                .apply();
    }
}
