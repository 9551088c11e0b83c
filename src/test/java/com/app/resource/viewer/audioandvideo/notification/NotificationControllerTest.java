/*
 * Robolectric tests check the playback notification while a folder plays as a queue through the
 * player screen's helpers. shown reads whatever is posted under
 * NotificationController.NOTIFICATION_ID. press fires one of its action intents, runs the
 * service's started work and advances playback 500 ms so the result is visible. The single test
 * also checks that the notification's title follows the current file, that its tap opens the
 * player, and that closing removes it and takes the service out of the foreground.
 */
package com.app.resource.viewer.audioandvideo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.app.resource.viewer.audioandvideo.PlayerRemote;
import com.app.resource.viewer.audioandvideo.YTPlayerActivity;
import com.app.resource.viewer.audioandvideo.YTPlayerActivityTest;
import com.app.resource.viewer.audioandvideo.streamservice.PlayBackService;
import com.app.resource.viewer.audioandvideo.streamservice.PlayBackServiceTest;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.ServiceHost;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * While a file plays the service is in the foreground with a notification naming it, whose
 * buttons drive playback and whose tap opens the player.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {

    @Before
    public void setUp() {
        SPUtils.getInstance().clear();
    }

    @After
    public void tearDown() {
        YTPlayerActivityTest.closeScreens();
        MediaStoreHost.reset();
    }

    private static Notification shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // This returns null when nothing is posted under the id, which the final check relies on.
        return shadowOf(manager).getNotification(NotificationController.NOTIFICATION_ID);
    }

    private static void press(Notification notification, int action) throws Exception {
        // The action's PendingIntent starts the service. ServiceHost.runStarted then hands it over
        // before time moves on.
        notification.actions[action].actionIntent.send();
        ServiceHost.runStarted();
        PlayBackServiceTest.play(500);
    }

    @Test
    public void notificationFollowsAndDrivesPlayback() throws Exception {
        AndroidHost.prepare();
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        File[] files = YTPlayerActivityTest.media(folder, 60_000, "a.mp3", "b.mp3");
        YTPlayerActivityTest.openPlayerFromFolder(folder, 0, 2);
        PlayBackService service = PlayerRemote.service;
        PlayBackServiceTest.play(500);

        Notification playing = shown();
        // The posted notification is the same one the service used to enter the foreground.
        assertEquals(playing, shadowOf(service).getLastForegroundNotification());
        assertEquals("a.mp3", playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Read from the checks below, action 0 goes to the previous file, 1 toggles pause and
        // play, 2 goes to the next file and 3 ends playback.
        assertEquals(4, playing.actions.length);

        press(playing, 2);
        assertEquals(files[1].getPath(), service.getCurrentFile().getPath());
        // shown() is read again because the title changes once b.mp3 plays.
        assertEquals("b.mp3", shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        press(shown(), 1);
        assertFalse(service.isPlaying());
        press(shown(), 1);
        assertTrue(service.isPlaying());

        press(shown(), 0);
        assertEquals(files[0].getPath(), service.getCurrentFile().getPath());

        // The notification's tap opens the player screen.
        shown().contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YTPlayerActivity.class.getName(), open.getComponent().getClassName());

        // Closing ends playback, cancels the notification and leaves the foreground.
        press(shown(), 3);
        assertNull(service.getCurrentFile());
        assertFalse(service.isPlaying());
        assertNull(shown());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
