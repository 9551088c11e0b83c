/*
 * Checks setup's rules and outcomes as reached from the drawer. startFromDrawer launches the main
 * screen, takes the intent its lock item starts, and builds SetupPasswordActivity from it.
 * fr_container_setup holds one step at a time: the pattern step first, the passcode fragment after
 * the type toggle, and GrandAccessFragment once a second entry matches. Lock type and password are
 * already saved when the recovery step appears. ENABLE_PASSWORD and EMAIL_RESTORE are checked
 * after submit. Each step is followed through its prompt text.
 */
package com.app.resource.passcode.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.resource.passcode.grandaccess.GrandAccessFragment;
import com.app.resource.passcode.setup.passcode.SetupPassCodeFragment;
import app.theme.prefs.ThemePreferences;

import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;
import com.topdev.filemanager.Toasts;
import com.topdev.filemanager.Touch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The drawer's lock switch starts the setup; a pattern or passcode is entered twice, then the
 * recovery e-mail turns the lock on.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupPasswordActivityTest {

    @After
    public void tearDown() {
        MediaStoreHost.reset();
        SPUtils.getInstance().clear(true);
        ThemePreferences.instance = null;
    }

    private static SetupPasswordActivity startFromDrawer() throws Exception {
        AppCompatActivity main = (AppCompatActivity) AndroidHost.launch().get();
        main.findViewById(R.id.ll_set_password).performClick();
        Intent setup = shadowOf(main).getNextStartedActivity();
        assertEquals(SetupPasswordActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals("action_new_password", setup.getAction());
        SetupPasswordActivity activity = Robolectric.buildActivity(SetupPasswordActivity.class, setup).setup().get();
        // Idling after setup lets the first fragment attach before tests look up its views.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void patternTwiceThenAccountEmailTurnsTheLockOn() throws Exception {
        SetupPasswordActivity activity = startFromDrawer();
        View pattern = activity.findViewById(R.id.pv_setup_pattern);
        // Dots are numbered row × 3 + column, so 0, 1, 2, 5, 8 runs along the top row and down the
        // right edge. That is the five-cell JSON asserted at the end.
        Touch.pattern(pattern, 0, 1, 2, 5, 8);
        assertEquals(activity.getString(R.string.draw_pattern_again), text(activity, R.id.tv_state_setup_pattern));
        Touch.pattern(pattern, 0, 1, 2, 5, 8);

        // The recovery step asks the account chooser for an address
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fr_container_setup) instanceof GrandAccessFragment);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null).getComponent(),
                chooser.getComponent());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.org"));
        EditText email = activity.findViewById(R.id.edt_email);
        assertEquals("me@example.org", email.getText().toString());

        activity.findViewById(R.id.layout_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Submitting with an address finishes setup, shows the success toast, and stores the lock
        // as on with that address. Lock type 0 is the pattern.
        assertEquals(activity.getString(R.string.msg_setup_successful), Toasts.latest());
        assertTrue(SPUtils.getInstance().getBoolean("ENABLE_PASSWORD", false));
        assertEquals("me@example.org", SPUtils.getInstance().getString("EMAIL_RESTORE", ""));
        LockPreferences prefs = new LockPreferences(activity);
        assertEquals(0, prefs.loadLockType());
        assertEquals("[{\"row\":0,\"column\":0},{\"row\":0,\"column\":1},{\"row\":0,\"column\":2},{\"row\":1,\"column\":2},{\"row\":2,\"column\":2}]",
                prefs.getPrefs().getPassword(activity));
    }

    @Test
    public void patternRulesShortAndMismatchedAreRefused() throws Exception {
        SetupPasswordActivity activity = startFromDrawer();
        View pattern = activity.findViewById(R.id.pv_setup_pattern);
        // Three dots is refused with a warning, and the next, longer stroke becomes the first
        // entry.
        Touch.pattern(pattern, 0, 1, 2);
        assertEquals(activity.getString(R.string.warning_pattern_not_acceptable), text(activity, R.id.tv_state_setup_pattern));
        // A stroke from corner to corner takes the dot it passes over: 0, (1), 2, (4), 6 = 5 dots
        Touch.pattern(pattern, 0, 2, 6);
        assertEquals(activity.getString(R.string.draw_pattern_again), text(activity, R.id.tv_state_setup_pattern));
        // A differing repeat, four dots against five, is refused but keeps the first entry. 0, 1,
        // 2, 4, 6 covers the same cells as 0, 2, 6, so it completes setup.
        Touch.pattern(pattern, 0, 1, 2, 4);
        assertEquals(activity.getString(R.string.pattern_not_matched), text(activity, R.id.tv_state_setup_pattern));
        Touch.pattern(pattern, 0, 1, 2, 4, 6);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fr_container_setup) instanceof GrandAccessFragment);
        assertEquals(0, new LockPreferences(activity).loadLockType());
    }

    @Test
    public void passcodeRulesThenEmptyOrBadEmail() throws Exception {
        SetupPasswordActivity activity = startFromDrawer();
        // The toggle swaps in the passcode fragment, and its label now offers the other type, the
        // pattern.
        activity.findViewById(R.id.layout_change_pass_type).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fr_container_setup) instanceof SetupPassCodeFragment);
        assertEquals(activity.getString(R.string.pattern), text(activity, R.id.tv_change_pass_type));
        View pad = activity.findViewById(R.id.pv_setup_passcode);
        String prompt = activity.getString(R.string.enter_passcode) + "\n" + activity.getString(R.string.passcode_4_12_digits);

        // Three digits submitted bring back the first prompt, which states the 4 to 12 digit
        // range. Four digits are accepted and ask for the repeat.
        Touch.keys(pad, "123v");
        assertEquals(prompt, text(activity, R.id.tv_state_setup_passcode));
        Touch.keys(pad, "2580v");
        assertEquals(activity.getString(R.string.enter_passcode_again), text(activity, R.id.tv_state_setup_passcode));
        // The second entry is limited to the first one's length: the fourth digit submits it
        Touch.keys(pad, "2581");
        assertEquals(activity.getString(R.string.passcode_not_match), text(activity, R.id.tv_state_setup_passcode));
        // After a mismatch the first entry still stands. The passcode is stored as digits joined
        // by commas, and lock type 1 means passcode.
        Touch.keys(pad, "2580");
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fr_container_setup) instanceof GrandAccessFragment);
        LockPreferences prefs = new LockPreferences(activity);
        assertEquals(1, prefs.loadLockType());
        assertEquals("2,5,8,0", prefs.getPrefs().getPassword(activity));

        EditText email = activity.findViewById(R.id.edt_email);
        // Text that is not an address is refused with a toast, and setup stays open.
        email.setText("not an address");
        activity.findViewById(R.id.layout_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.msg_email_incorrect_format), Toasts.latest());
        assertFalse(activity.isFinishing());

        // An empty address is accepted after the confirmation dialog's positive button. The x
        // default proves EMAIL_RESTORE was written as empty rather than left out.
        email.setText("");
        activity.findViewById(R.id.layout_submit).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertTrue(SPUtils.getInstance().getBoolean("ENABLE_PASSWORD", false));
        assertEquals("", SPUtils.getInstance().getString("EMAIL_RESTORE", "x"));
    }
}
