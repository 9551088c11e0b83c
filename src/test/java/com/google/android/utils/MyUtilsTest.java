/*
 * Launches the host activity under Robolectric, clicks drawer rows or presses back, and advances
 * the main looper so the handlers run. Each test then checks the intents that the shadow activity
 * recorded and the dialog that ShadowDialog saw created last. The rate prompt reads the
 * "RateMeDialog" preferences. The last test seeds install date and launch count there, and reset
 * clears them after every test so no seeded state reaches the next one. findRatingBar walks the
 * rate dialog's view tree, so the test needs no view id to reach the rating bar.
 */
package com.google.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.utils.rateme.RateMeDialog;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The drawer's feedback, share, more-apps and rate rows, the exit prompt, and the start's
 * rate and update checks.
 */
@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {

    @After
    public void reset() {
        // commit() writes synchronously, so the file is empty before the next test seeds it or
        // launches against it.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateMeDialog", Context.MODE_PRIVATE).edit().clear().commit();
    }

    private static void tap(Activity activity, int row) {
        activity.findViewById(row).performClick();
        // idleFor advances the looper clock by 400 ms. Work the click posts with a delay up to
        // that point runs too, which a plain idle() would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void feedbackAndShareRowsSendTheirIntents() throws Exception {
        Activity activity = AndroidHost.launch().get();
        tap(activity, R.id.ll_feedback_settings);
        // getNextStartedActivity removes the oldest recorded start. The later call for the share
        // row therefore reads the share chooser and not the feedback one again.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject.startsWith(activity.getString(R.string.abc_report_problem)));
        // Passing the subject as the message prints the actual text if it does not end in the
        // app's " v1.0(1)" version suffix.
        assertTrue(subject, subject.endsWith(" v1.0(1)"));

        // A share app whose package and activity both name it.
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ShareHandler");
        // Registers an installed package whose activity has an ACTION_SEND filter for text/plain
        // in the default category, so a package manager query for share handlers can find it. The
        // assertion below shows that the share row sets that package on the inner intent.
        PackageInfo info = new PackageInfo();
        info.packageName = facebook.getPackageName();
        shadowOf(activity.getPackageManager()).installPackage(info);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, filter);

        tap(activity, R.id.ll_share_settings);
        chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", share.getPackage());
        // The share text ends in "id=" plus the app's own package name, the same form the store
        // link below uses.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + activity.getPackageName()));
    }

    @Test
    public void moreAppsRowAndBackOfferToLeave() throws Exception {
        Activity activity = AndroidHost.launch().get();
        tap(activity, R.id.ll_more_app_settings);
        // getLatestDialog returns the newest dialog. After onBackPressed it returns the new
        // prompt, not the one dismissed by the negative button.
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(leave.isShowing());
        leave.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button only closes the prompt. The positive button below is what finishes
        // the activity.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(leave.isShowing());
        leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startChecksRateAndUpdateQuietly() throws Exception {
        Activity activity = AndroidHost.launch().get();
        // Seven seconds of looper time lets any delayed start-up checks run before the test
        // asserts that nothing appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
        // First launch: no rate prompt is due, and the settings know of no newer version.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("rate_dialog"));
    }

    @Test
    public void rateIsDueAfterAWeekAndFiveLaunchesAndOpensTheStore() throws Exception {
        // Puts the install eight days back (8 × 24 × 60 × 60 × 1000 ms) with four stored launches.
        // The launch on the next line is then the one that makes the prompt due.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateMeDialog", Context.MODE_PRIVATE).edit()
                .putLong("rate_install_date", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000)
                .putInt("rate_launch_times", 4).commit();
        AppCompatActivity activity = (AppCompatActivity) AndroidHost.launch().get();
        // The prompt is added by the launch under the fragment tag "rate_dialog", so it can be
        // looked up right after launch without idling.
        DialogFragment rate = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rate_dialog");
        assertTrue(rate instanceof RateMeDialog);

        Dialog dialog = rate.getDialog();
        AlertDialog alert = (AlertDialog) dialog;
        ((RatingBar) findRatingBar(alert.getWindow().getDecorView())).setRating(5);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    /**
     * Searches depth first and returns the first RatingBar in pre-order, or null if the tree has
     * none.
     */
    private static android.view.View findRatingBar(android.view.View v) {
        if (v instanceof RatingBar) return v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View found = findRatingBar(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
