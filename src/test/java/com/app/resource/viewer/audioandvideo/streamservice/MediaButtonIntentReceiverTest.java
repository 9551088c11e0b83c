/*
 * Robolectric tests check that media-button broadcasts steer the playing service. press sends
 * ACTION_MEDIA_BUTTON straight to MediaButtonIntentReceiver with a single key-down event. It then
 * advances playback, runs the service's started work and advances again, so the key's effect shows
 * on the service. The test plays b.mp3 from a two-file folder and goes through pause, play,
 * previous, a double headset press and stop.
 */
package com.app.resource.viewer.audioandvideo.streamservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.app.resource.viewer.audioandvideo.PlayerRemote;
import com.app.resource.viewer.audioandvideo.YTPlayerActivityTest;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.ServiceHost;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Headset and media keys reach the playing service: pause, play on where it was, previous,
 * a double press of the headset button skipping, stop.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonIntentReceiverTest {

    @Before
    public void setUp() {
        SPUtils.getInstance().clear();
    }

    @After
    public void tearDown() {
        YTPlayerActivityTest.closeScreens();
        MediaStoreHost.reset();
    }

    /** The system hands a key to the receiver the service registered for media buttons: a KeyEvent extra only. */
    private static void press(int keyCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = SystemClock.uptimeMillis();
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, MediaButtonIntentReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        app.sendBroadcast(key);
        PlayBackServiceTest.play(100);
        ServiceHost.runStarted();
        PlayBackServiceTest.play(500);
    }

    @Test
    public void mediaKeysDriveThePlayingQueue() throws Exception {
        AndroidHost.prepare();
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        File[] files = YTPlayerActivityTest.media(folder, 60_000, "a.mp3", "b.mp3");
        YTPlayerActivityTest.openPlayerFromFolder(folder, 1, 2);
        PlayBackService service = PlayerRemote.service;
        // Android lists the bound player service as running
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), PlayBackService.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // Playing 2000 ms first gives the service a position to pause at.
        PlayBackServiceTest.play(2000);

        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(service.isPlaying());
        // The position is saved so the resume check below shows playback did not restart from
        // zero.
        long pausedAt = service.getCurrentPosition();

        // Play resumes the same file, b.mp3, from at least the saved position.
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.isPlaying());
        assertEquals(files[1].getPath(), service.getCurrentFile().getPath());
        assertTrue(service.getCurrentPosition() >= pausedAt);

        // Previous moves from b.mp3 back to a.mp3 and keeps playing.
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(files[0].getPath(), service.getCurrentFile().getPath());
        assertTrue(service.isPlaying());

        // Two quick presses of the headset button skip to the next file
        Application app = RuntimeEnvironment.getApplication();
        long now = SystemClock.uptimeMillis();
        // Two HEADSETHOOK key-downs are sent with event times now and now + 100 ms. The looper
        // runs after each one so each press is handled before the next is sent.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setComponent(new ComponentName(app, MediaButtonIntentReceiver.class))
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now + 100 * i, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 0)));
            ShadowLooper.idleMainLooper();
        }
        // Playback time moves on and the service's started work runs before the result is checked.
        PlayBackServiceTest.play(500);
        ServiceHost.runStarted();
        PlayBackServiceTest.play(500);
        // The double press moved from a.mp3 to b.mp3.
        assertEquals(files[1].getPath(), service.getCurrentFile().getPath());

        press(KeyEvent.KEYCODE_MEDIA_STOP);
        // Stop clears the current file and playback.
        assertNull(service.getCurrentFile());
        assertFalse(service.isPlaying());
    }
}
