/*
 * Drives the lock flow through the real activities under Robolectric, with the test playing the
 * system's part. Each activity another one starts is taken from the shadow's queue of started
 * intents and built by hand. The main screen's controller is stopped and restarted to imitate
 * leaving the app and coming back. Lock state lives in SPUtils and LockPreferences, and it
 * outlives the activities, so tearDown clears it together with the theme singleton.
 */
package com.app.resource.passcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.theme.prefs.ThemePreferences;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A locked app opens on the unlock screen; the right entry opens the app, a wrong one warns;
 * the drawer's switch turns the lock off.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockAppActivityTest {

    @After
    public void tearDown() {
        // These stores outlive the activities. An ENABLE_PASSWORD left behind by one test would
        // change what the next test's launch opens.
        MediaStoreHost.reset();
        SPUtils.getInstance().clear(true);
        ThemePreferences.instance = null;
    }

    /**
     * Each call removes one intent from the queue. A null therefore proves nothing was started
     * since the last read.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void passcodeLockAsksOnReturnAndTurnsOffFromTheDrawer() throws Exception {
        ActivityController<? extends Activity> main = AndroidHost.launch();
        main.get().findViewById(R.id.ll_set_password).performClick();
        Intent setupIntent = nextStarted(main.get());
        // The main screen is stopped as it would be behind setup. Later stop and restart cycles
        // are what the lock check reacts to.
        main.pause().stop();

        SetupPasswordActivity setup = Robolectric.buildActivity(SetupPasswordActivity.class, setupIntent).setup().get();
        // Switches setup from the default pattern to the passcode pad. Idling lets the fragment
        // swap finish before the pad is looked up.
        setup.findViewById(R.id.layout_change_pass_type).performClick();
        ShadowLooper.idleMainLooper();
        View setupPad = setup.findViewById(R.id.pv_setup_passcode);
        // The first entry is submitted with v. The repeat needs no v: its fourth digit completes
        // it because it matches the first entry's length.
        Touch.keys(setupPad, "2580v");
        Touch.keys(setupPad, "2580");
        ((EditText) setup.findViewById(R.id.edt_email)).setText("me@example.org");
        setup.findViewById(R.id.layout_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(setup.isFinishing());
        // The account chooser the recovery step opened
        assertEquals("android.accounts.ChooseTypeAndAccountActivity", nextStarted(setup).getComponent().getClassName());

        // Back from the setup: the app stays open; to the background and back: locked
        main.restart().resume();
        assertNull(nextStarted(main.get()));
        main.pause().stop();
        main.restart().resume();
        Intent unlockIntent = nextStarted(main.get());
        assertEquals(UnlockAppActivity.class.getName(), unlockIntent.getComponent().getClassName());

        // The unlock screen shows only the view for the saved lock type, here the passcode pad.
        UnlockAppActivity unlock = Robolectric.buildActivity(UnlockAppActivity.class, unlockIntent).setup().get();
        View pad = unlock.findViewById(R.id.pv_passcode_view);
        assertEquals(View.VISIBLE, pad.getVisibility());
        assertEquals(View.GONE, unlock.findViewById(R.id.pv_pattern_view).getVisibility());
        // A wrong code toasts, reveals the forgot link and keeps the screen open. The right code
        // finishes it at the fourth digit.
        Touch.keys(pad, "1111");
        assertEquals(unlock.getString(R.string.please_try_again), Toasts.latest());
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.tv_forgot_password).getVisibility());
        assertFalse(unlock.isFinishing());
        Touch.keys(pad, "2580");
        assertTrue(unlock.isFinishing());

        main.pause().stop();
        main.restart().resume();
        assertNull(nextStarted(main.get()));

        // With the lock on, the same drawer item switches it off instead of opening setup. The
        // default of true makes the check require an explicit false.
        main.get().findViewById(R.id.ll_set_password).performClick();
        assertFalse(SPUtils.getInstance().getBoolean("ENABLE_PASSWORD", true));
        main.pause().stop();
        main.restart().resume();
        assertNull(nextStarted(main.get()));
    }

    @Test
    public void patternLockOpensOnTheUnlockScreenAtStart() throws Exception {
        // The lock is written to storage before launch. The stored cells, numbered row times three
        // plus column, are dots 0, 4, 8 and 7.
        AndroidHost.prepare();
        LockPreferences prefs = new LockPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        prefs.saveLockType(0);
        prefs.savePassword("[{\"row\":0,\"column\":0},{\"row\":1,\"column\":1},{\"row\":2,\"column\":2},{\"row\":2,\"column\":1}]");
        SPUtils.getInstance().put("ENABLE_PASSWORD", true);

        Activity main = AndroidHost.launch().get();
        Intent unlockIntent = nextStarted(main);
        assertEquals(UnlockAppActivity.class.getName(), unlockIntent.getComponent().getClassName());
        UnlockAppActivity unlock = Robolectric.buildActivity(UnlockAppActivity.class, unlockIntent).setup().get();
        View pattern = unlock.findViewById(R.id.pv_pattern_view);
        assertEquals(View.VISIBLE, pattern.getVisibility());
        assertEquals(View.GONE, unlock.findViewById(R.id.pv_passcode_view).getVisibility());

        // 0, 4, 8 lacks the last dot and is refused. Back does not finish the screen either, so
        // only the full pattern leaves it.
        Touch.pattern(pattern, 0, 4, 8);
        assertEquals(unlock.getString(R.string.please_try_again), Toasts.latest());
        assertFalse(unlock.isFinishing());
        unlock.onBackPressed();
        assertFalse(unlock.isFinishing());

        Touch.pattern(pattern, 0, 4, 8, 7);
        assertTrue(unlock.isFinishing());
        // The false default makes this pass only if unlocking actually wrote the key.
        assertTrue(SPUtils.getInstance().getBoolean("KEY_APP_IS_UNLOCKED", false));
    }
}
