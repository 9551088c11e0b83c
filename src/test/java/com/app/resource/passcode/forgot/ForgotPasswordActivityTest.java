/*
 * Walks the forgot-password path from a locked app to a new lock. lockedApp writes a pattern lock
 * and a recovery address straight to storage, then launches the app. forgot draws a wrong pattern
 * to reach the forgot screen, and mailedCode captures the mail the send button hands over. The
 * reset code exists only in that mail, so tests read it from the text instead of knowing it.
 * Results are passed back by hand with receiveResult: from setup to the forgot screen, then from
 * there to the unlock screen.
 */
package com.app.resource.passcode.forgot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.theme.prefs.ThemePreferences;

import com.app.resource.passcode.UnlockAppActivity;
import com.app.resource.passcode.setup.LockPreferences;
import com.app.resource.passcode.setup.SetupPasswordActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * From the unlock screen, forgot password mails a reset code to the recovery address; the
 * right code leads to a new lock.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    /**
     * With dot number = row × 3 + column, this is 0, 4, 8, 7. The 0, 1, 2, 5 that forgot draws is
     * therefore always wrong.
     */
    private static final String PATTERN = "[{\"row\":0,\"column\":0},{\"row\":1,\"column\":1},{\"row\":2,\"column\":2},{\"row\":2,\"column\":1}]";

    @After
    public void tearDown() {
        MediaStoreHost.reset();
        SPUtils.getInstance().clear(true);
        ThemePreferences.instance = null;
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Draining the main looper after the click makes the toasts, dialogs and intents the click
     * posted available to assert on.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A pattern lock with the given recovery address; the app starts on the unlock screen. */
    private static UnlockAppActivity lockedApp(String email) throws Exception {
        AndroidHost.prepare();
        LockPreferences prefs = new LockPreferences(RuntimeEnvironment.getApplication());
        prefs.saveLockType(0);
        prefs.savePassword(PATTERN);
        SPUtils.getInstance().put("ENABLE_PASSWORD", true);
        SPUtils.getInstance().put("EMAIL_RESTORE", email);
        Intent unlockIntent = nextStarted(AndroidHost.launch().get());
        assertEquals(UnlockAppActivity.class.getName(), unlockIntent.getComponent().getClassName());
        return Robolectric.buildActivity(UnlockAppActivity.class, unlockIntent).setup().get();
    }

    /** The wrong pattern shows the forgot link; it opens the forgot screen. */
    private static ForgotPasswordActivity forgot(UnlockAppActivity unlock) {
        // A failed attempt comes first because the forgot link appears only after one.
        Touch.pattern(unlock.findViewById(R.id.pv_pattern_view), 0, 1, 2, 5);
        tap(unlock, R.id.tv_forgot_password);
        Intent forgotIntent = nextStarted(unlock);
        assertEquals(ForgotPasswordActivity.class.getName(), forgotIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ForgotPasswordActivity.class, forgotIntent).setup().get();
    }

    /** The mail the send button hands to the mail app: its address and the code at its end. */
    private static String[] mailedCode(ForgotPasswordActivity forgot) {
        // The send button starts a chooser wrapping an ACTION_SEND intent. The last six characters
        // of the mail body are taken as the code, so changing how the text ends breaks every test
        // here.
        tap(forgot, R.id.view_send_verify_code);
        Intent chooser = nextStarted(forgot);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        return new String[]{mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0], text.substring(text.length() - 6)};
    }

    private static void enterCode(ForgotPasswordActivity forgot, String code) {
        ((EditText) forgot.findViewById(R.id.edt_code_to_reset_pass)).setText(code);
        tap(forgot, R.id.view_click_reset);
    }

    @Test
    public void mailedCodeLeadsToANewPasscode() throws Exception {
        UnlockAppActivity unlock = lockedApp("me@example.org");
        Intent forgotIntent;
        ForgotPasswordActivity forgot = forgot(unlock);
        // Kept so that the same intent can later route the forgot screen's result to the unlock
        // screen through receiveResult.
        forgotIntent = forgot.getIntent();

        String[] mail = mailedCode(forgot);
        assertEquals("me@example.org", mail[0]);
        enterCode(forgot, mail[1]);
        Intent setupIntent = nextStarted(forgot);
        assertEquals(SetupPasswordActivity.class.getName(), setupIntent.getComponent().getClassName());
        // The reset starts setup with action_replace_password, not the drawer's
        // action_new_password.
        assertEquals("action_replace_password", setupIntent.getAction());

        SetupPasswordActivity setup = Robolectric.buildActivity(SetupPasswordActivity.class, setupIntent).setup().get();
        tap(setup, R.id.layout_change_pass_type);
        View pad = setup.findViewById(R.id.pv_setup_passcode);
        Touch.keys(pad, "1357v");
        Touch.keys(pad, "1357");
        // The recovery address is kept: no e-mail step, the setup ends with OK
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

        // Results are delivered innermost first. Setup's OK finishes the forgot screen, and the
        // forgot screen's own result code is then passed on, which finishes the unlock screen.
        shadowOf(forgot).receiveResult(setupIntent, Activity.RESULT_OK, null);
        assertTrue(forgot.isFinishing());
        shadowOf(unlock).receiveResult(forgotIntent, shadowOf(forgot).getResultCode(), null);
        assertTrue(unlock.isFinishing());

        // The new passcode unlocks the app
        UnlockAppActivity again = Robolectric.buildActivity(UnlockAppActivity.class).setup().get();
        Touch.keys(again.findViewById(R.id.pv_passcode_view), "1357");
        assertTrue(again.isFinishing());
        assertEquals("1,3,5,7", new LockPreferences(again).getPrefs().getPassword(again));
    }

    @Test
    public void wrongEmptyAndExpiredCodesAreRefused() throws Exception {
        ForgotPasswordActivity forgot = forgot(lockedApp("me@example.org"));
        String code = mailedCode(forgot)[1];

        // Each refusal toasts and starts nothing. The wrong code is six zeros, or 000001 if the
        // real code happens to be 000000, so it can never match.
        enterCode(forgot, "");
        assertEquals(forgot.getString(R.string.enter_reset_code), Toasts.latest());
        enterCode(forgot, code.equals("000000") ? "000001" : "000000");
        assertEquals(forgot.getString(R.string.reset_code_not_correct), Toasts.latest());
        // Codes are hex and compared ignoring case
        enterCode(forgot, code.toUpperCase());
        assertEquals(SetupPasswordActivity.class.getName(), nextStarted(forgot).getComponent().getClassName());

        // Half an hour later the code no longer counts
        SPUtils.getInstance().put("TIME_SAVE_VERIFY_CODE", System.currentTimeMillis() - 31 * 60 * 1000L);
        enterCode(forgot, code);
        assertEquals(forgot.getString(R.string.reset_code_not_correct), Toasts.latest());
        assertEquals(null, nextStarted(forgot));
    }

    @Test
    public void withoutRecoveryAddressTheDialogAsksForOneAndCancelKeepsTheLock() throws Exception {
        // With an empty recovery address, the send button opens a dialog asking for one instead of
        // mailing.
        UnlockAppActivity unlock = lockedApp("");
        ForgotPasswordActivity forgot = forgot(unlock);

        tap(forgot, R.id.view_send_verify_code);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_content)).setText("new@example.org");
        // Confirming closes the dialog. The next send mails the code to the address typed there.
        dialog.findViewById(R.id.btn_change_recover).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("new@example.org", mailedCode(forgot)[0]);

        // A cancelled forgot screen leaves the unlock screen open. The true default means the key
        // must be stored as false for this to pass.
        shadowOf(unlock).receiveResult(forgot.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(unlock.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("KEY_APP_IS_UNLOCKED", true));
    }
}
