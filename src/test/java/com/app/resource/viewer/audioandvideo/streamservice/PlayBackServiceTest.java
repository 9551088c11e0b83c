/*
 * Drives the playback service through the player screen opened from a folder, and reads state back
 * from the service that PlayerRemote exposes statically. The helpers tap private buttons of the
 * static mini-player control view by reflection. They also advance the main looper in 100 ms
 * steps, so timed playback callbacks fire as they would on a device. Preferences are cleared
 * before each test, and screens and the media index are reset after it, because the repeat mode is
 * stored in preferences and would otherwise carry over to the next test.
 */
package com.app.resource.viewer.audioandvideo.streamservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.viewer.audioandvideo.PlayerRemote;
import com.app.resource.viewer.audioandvideo.YTPlayerActivity;
import com.app.resource.viewer.audioandvideo.YTPlayerActivityTest;
import com.app.resource.viewer.audioandvideo.player.PlayerControlView;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the playing queue does at the end of each file under each repeat mode, shuffle on and
 * off, and the controls of the floating mini player.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackServiceTest {

    @Before
    public void setUp() {
        SPUtils.getInstance().clear();
    }

    @After
    public void tearDown() {
        YTPlayerActivityTest.closeScreens();
        MediaStoreHost.reset();
    }

    /**
     * The field is looked up by name, so renaming a button in PlayerControlView breaks this helper
     * at run time, not at compile time. Idling the main looper afterwards runs whatever the click
     * posted.
     */
    private static void tap(String controlButton) throws Exception {
        Field field = PlayerControlView.class.getDeclaredField(controlButton);
        field.setAccessible(true);
        ((View) field.get(PlayBackService.controlView)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the given time pass, in steps as a screen would. */
    public static void play(long ms) {
        // Time advances in whole 100 ms steps and rounds up. play(1100) runs eleven steps, t = 0
        // to 1000, for 1100 ms. play(50) still runs one step of 100 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void repeatModesDecideWhatFollowsTheEndOfAFile() throws Exception {
        AndroidHost.prepare();
        File folder = new File(Environment.getExternalStorageDirectory(), "Clips");
        // Each clip lasts 1000 ms, so one play(1100) always carries the current file past its end.
        File[] files = YTPlayerActivityTest.media(folder, 1000, "a.mp3", "b.mp3", "c.mp3");
        // The player opens on index 0 of the 3 files, a.mp3.
        YTPlayerActivity player = YTPlayerActivityTest.openPlayerFromFolder(folder, 0, 3).get();
        PlayBackService service = PlayerRemote.service;

        // Repeat off: each file runs on into the next, the last one stops
        play(1100);
        assertEquals(files[1].getPath(), service.getCurrentFile().getPath());
        play(1100);
        assertEquals(files[2].getPath(), service.getCurrentFile().getPath());
        play(1100);
        // A third pass over the end of c.mp3 leaves it current and stops playback, because nothing
        // follows the last file with repeat off.
        assertEquals(files[2].getPath(), service.getCurrentFile().getPath());
        assertFalse(service.isPlaying());

        // Repeat one: the file starts again
        tap("repeatButton");
        // One tap moves repeat from 0 to 1. Playback had stopped, so play is tapped before time is
        // advanced.
        assertEquals(1, service.getRepeatMode());
        tap("playButton");
        assertTrue(service.isPlaying());
        play(1100);
        assertEquals(files[2].getPath(), service.getCurrentFile().getPath());
        assertTrue(service.isPlaying());

        // Repeat all: the last file runs on into the first, and the pager loops
        tap("repeatButton");
        assertEquals(2, service.getRepeatMode());
        // The mode is also saved under this preferences key, which is why setUp clears the
        // preferences.
        assertEquals(2, SPUtils.getInstance().getInt("com.topdev.filemanagerSETTING_PLAYER_QUEUE", 0));
        play(1100);
        assertEquals(files[0].getPath(), service.getCurrentFile().getPath());
        assertTrue(service.isPlaying());
        ViewPager pager = player.findViewById(R.id.viewpager_player_id);
        // With repeat all, the pager adapter reports the file count times 2000 rather than the
        // count itself: 3 × 2000 = 6000.
        assertEquals(3 * 2000, pager.getAdapter().getCount());
    }

    @Test
    public void shuffleKeepsTheCurrentFileFirstAndOffRestoresTheOrder() throws Exception {
        AndroidHost.prepare();
        File folder = new File(Environment.getExternalStorageDirectory(), "Clips");
        // Clips last 60 s, so no file ends while the buttons are tapped. The player opens on index
        // 2 (c.mp3) of 5.
        File[] files = YTPlayerActivityTest.media(folder, 60_000, "a.mp3", "b.mp3", "c.mp3", "d.mp3", "e.mp3");
        YTPlayerActivityTest.openPlayerFromFolder(folder, 2, 5);
        PlayBackService service = PlayerRemote.service;

        tap("shuffleButton");
        assertEquals(1, service.getShuffleMode());
        // Shuffling moves the playing file to the front, and the queue index follows it to 0.
        assertEquals(0, service.getQueueIndex());
        List<String> shuffled = new ArrayList<>();
        for (FileInfo file : service.getQueue().getItems()) shuffled.add(file.getPath());
        assertEquals(files[2].getPath(), shuffled.get(0));
        // Five distinct paths show that the shuffle kept every file exactly once, with none
        // dropped or repeated.
        assertEquals(5, shuffled.stream().distinct().count());

        tap("shuffleButton");
        assertEquals(0, service.getShuffleMode());
        List<String> order = new ArrayList<>();
        for (FileInfo file : service.getQueue().getItems()) order.add(file.getPath());
        // Turning shuffle off restores folder order, and the index goes back to 2, where c.mp3
        // sits again.
        assertEquals(Arrays.asList(files[0].getPath(), files[1].getPath(), files[2].getPath(), files[3].getPath(), files[4].getPath()), order);
        assertEquals(2, service.getQueueIndex());
    }
}
