/*
 * Robolectric tests drive the player screen, and the class also provides static helpers that the
 * notification and media-button tests reuse. media creates files, adds them to the media index and
 * registers a playback length with ShadowMediaPlayer so the player can prepare them.
 * openPlayerFromFolder opens MainActivity on a folder, taps a row, and builds YTPlayerActivity
 * from the intent that tap started. Every controller it builds goes into the shared screens list.
 * closeScreens tears those screens down and unpauses the choreographer; every test class calls it
 * from tearDown so paused frames and the app's statics don't leak into the next test. The tests
 * cover moving through the queue, the playing list, deleting the current file, the floating-player
 * prompt and its kept choice, and the more menu.
 */
package com.app.resource.viewer.audioandvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import androidx.recyclerview.widget.RecyclerView;

import app.cloud.util.FileUtils2;

import app.data.BookMarkRepository;

import com.app.resource.activities.main.MainActivity;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.viewer.audioandvideo.streamservice.PlayBackService;
import com.app.resource.viewer.audioandvideo.streamservice.PlayBackServiceTest;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.PopupHost;
import com.topdev.filemanager.R;
import com.topdev.filemanager.ServiceHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio and video files tapped in a folder play as one queue in the player screen, with
 * next/previous, the playing list and deleting the current file.
 */
@RunWith(RobolectricTestRunner.class)
public class YTPlayerActivityTest {

    /**
     * The list is static so the static closeScreens, called from other test classes, can reach it.
     * Screens are added in the order they open: the main screen first, then the player.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        SPUtils.getInstance().clear();
    }

    @After
    public void tearDown() {
        closeScreens();
        MediaStoreHost.reset();
    }

    /**
     * Ends the screens a test opened, as the end of the app's process would: the app's statics
     * (its bus, the player front) outlive a test here and must not reach the next one.
     */
    public static void closeScreens() {
        // Screens close newest first, so the player is destroyed before the main screen that
        // launched it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            // A test may already have destroyed a screen itself, as the floating-player test does.
            // Such a screen is skipped.
            if (!screen.get().isDestroyed()) {
                try {
                    screen.pause().stop();
                } catch (RuntimeException alreadyStopped) {
                    // a screen the test already left
                }
                screen.destroy();
            }
        }
        screens.clear();
        // This undoes the setPaused(true) in openPlayerFromFolder, so the next test starts with
        // frames driven normally.
        ShadowChoreographer.setPaused(false);
    }

    /** Media files of the given length (ms) that the device's media index and player know. */
    public static File[] media(File dir, int durationMs, String... names) throws Exception {
        dir.mkdirs();
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(dir, names[i]);
            // The 64 bytes only make each file exist with a size. The playing length comes from
            // the MediaInfo registered below.
            Files.write(files[i].toPath(), new byte[64]);
        }
        MediaStoreHost.index(files);
        Application app = RuntimeEnvironment.getApplication();
        for (File file : files) {
            // The info is keyed by the URI that FileUtils2.getMediaUri returns for the path, so a
            // player given that URI finds it. MediaInfo's second argument, 0, is the preparation
            // delay, so preparing completes at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, FileUtils2.getMediaUri(file.getPath(), app)),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        }
        return files;
    }

    /**
     * row is the position tapped in the folder list. count is the number of rows the list must
     * show before the tap; a count that never appears makes the wait below fail.
     */
    public static ActivityController<YTPlayerActivity> openPlayerFromFolder(File folder, int row, int count) throws Exception {
        // The action and path extra tell MainActivity to open straight to the folder.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("ACTION_OPEN_FILE").putExtra("KEY_PATH_FILE", folder.getPath());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, open).setup();
        screens.add(home);
        MainActivity main = home.get();
        RecyclerView list = main.findViewById(R.id.list_item);
        // The folder list fills in after setup returns, so this waits until the adapter exists and
        // holds exactly count rows.
        AndroidHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Measuring and laying out give the list a size so it binds view holders. Without them,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Each test is a fresh start of the app, where no earlier tap is remembered
        java.lang.reflect.Field lastStart = YTPlayerActivity.class.getDeclaredField("lastStartTime");
        lastStart.setAccessible(true);
        // setLong with a null target works only because the field is static.
        lastStart.setLong(null, 0L);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // getNextStartedActivity takes the tap's intent off the queue, and the player is then
        // built from that same intent with its extras.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(YTPlayerActivity.class.getName(), started.getComponent().getClassName());
        ServiceHost.runStarted();
        ActivityController<YTPlayerActivity> player = Robolectric.buildActivity(YTPlayerActivity.class, started).setup();
        screens.add(player);
        // Running the main looper lets the player's queued startup work finish before the test
        // reads its state.
        ShadowLooper.idleMainLooper();
        // From here frames (the audio cover's endless turn) come with the clock, as on a screen,
        // instead of each frame moving the clock on
        ShadowChoreographer.setPaused(true);
        return player;
    }

    @Test
    public void playsTheFolderAsAQueue() throws Exception {
        AndroidHost.prepare();
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        File[] files = media(folder, 60_000, "a.mp3", "b.mp3", "c.mp4");

        YTPlayerActivity player = openPlayerFromFolder(folder, 1, 3).get();
        // PlayerRemote.service is read after the screen is set up. It is the service instance the
        // rest of the test drives.
        PlayBackService service = PlayerRemote.service;
        assertNotNull(service);
        // Tapping row 1 queues all three media files in the folder and starts b.mp3, at queue
        // index 1.
        assertEquals(3, service.getQueue().size());
        assertEquals(files[1].getPath(), service.getCurrentFile().getPath());
        assertTrue(service.isPlaying());

        // play advances playback time. After 5000 ms the position must have reached at least that
        // much.
        PlayBackServiceTest.play(5000);
        assertTrue(service.getCurrentPosition() >= 5000);
        // The player's controls sit under the pager, which shows the current file's page
        ViewPager pager = player.findViewById(R.id.viewpager_player_id);
        // The pager's page index follows the queue index, so page 1 is b.mp3.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((ViewGroup) player.findViewById(R.id.player_control_view_containner)).indexOfChild(PlayBackService.controlView) >= 0);

        // Swiping to the next page plays the next file
        pager.setCurrentItem(2);
        PlayBackServiceTest.play(100);
        assertEquals(files[2].getPath(), service.getCurrentFile().getPath());
        assertTrue(service.isPlaying());

        // The playing list marks the current file; a tap plays another
        player.findViewById(R.id.ib_player_setting_background).performClick();
        PlayBackServiceTest.play(100);
        RecyclerView rows = player.findViewById(R.id.rv_playing_songs);
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // Tapping row 0 plays a.mp3 and also turns the pager to page 0.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        PlayBackServiceTest.play(100);
        assertEquals(files[0].getPath(), service.getCurrentFile().getPath());
        assertEquals(0, pager.getCurrentItem());
        player.onBackPressed();
        PlayBackServiceTest.play(100);
        assertEquals(0, player.getSupportFragmentManager().getBackStackEntryCount());

        // Deleting the current file takes it out of the queue and plays the next one
        player.findViewById(R.id.ib_player_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ServiceHost.runStarted();
        PlayBackServiceTest.play(500);
        assertFalse(files[0].exists());
        // With a.mp3 gone, the queue holds b.mp3 and c.mp4, and b.mp3 plays next.
        assertEquals(2, service.getQueue().size());
        assertEquals(files[1].getPath(), service.getCurrentFile().getPath());
        assertTrue(service.isPlaying());
    }

    @Test
    public void leavingAsksOnceForTheFloatingPlayerWhichKeepsPlaying() throws Exception {
        AndroidHost.prepare();
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        File[] files = media(folder, 60_000, "a.mp3", "b.mp3");
        ActivityController<YTPlayerActivity> screen = openPlayerFromFolder(folder, 0, 2);
        PlayBackService service = PlayerRemote.service;

        // Back asks once; the choice "keep playing" starts checked
        screen.get().onBackPressed();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(1, ask.getSelectedIndices().length);
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.get().isFinishing());
        // The screen is driven through stop and destroy by hand, with service work and playback
        // time run between steps, so the service can move into the floating window.
        screen.pause().stop();
        PlayBackServiceTest.play(300);
        ServiceHost.runStarted();
        screen.destroy();
        ServiceHost.runStarted();
        PlayBackServiceTest.play(100);

        // The file plays on in the floating window, whose buttons and tap work
        assertTrue(service.isPlayerAttached());
        // SMALL is the floating window's display mode.
        assertEquals(PlayBackService.DisplayMode.SMALL, service.getDisplayMode());
        assertTrue(service.isPlaying());
        service.getPlayerView().findViewById(R.id.view_player_next).performClick();
        PlayBackServiceTest.play(500);
        assertEquals(files[1].getPath(), service.getCurrentFile().getPath());
        assertTrue(service.isPlaying());
        View cover = service.getPlayerView().findViewById(R.id.cover_video_view);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 100 ms apart act as a tap, which reopens the player
        // with from_intent set.
        cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 50, 0));
        Intent reopen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YTPlayerActivity.class.getName(), reopen.getComponent().getClassName());
        assertTrue(reopen.getBooleanExtra("from_intent", false));

        // Its close button ends playback
        service.getPlayerView().findViewById(R.id.view_player_collapsed_delete).performClick();
        assertFalse(service.isPlayerAttached());
        assertNull(service.getCurrentFile());
        assertFalse(service.isPlaying());

        // The choice is kept: the next back leaves without asking
        ActivityController<YTPlayerActivity> again = openPlayerFromFolder(folder, 0, 2);
        Dialog before = ShadowDialog.getLatestDialog();
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutTheFloatingPlayerLeavingPausesAndEndsPlayback() throws Exception {
        AndroidHost.prepare();
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        media(folder, 60_000, "a.mp3", "b.mp3");
        ActivityController<YTPlayerActivity> screen = openPlayerFromFolder(folder, 0, 2);
        PlayBackService service = PlayerRemote.service;

        screen.get().onBackPressed();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Clearing all selections turns off "keep playing". Since getBoolean is read with a
        // default of true, reading false means false was actually stored.
        ask.setSelectedIndices(new Integer[0]);
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(SPUtils.getInstance().getBoolean("floating_media_player", true));
        // Pausing the screen alone is enough to stop playback when the floating player is off.
        screen.pause();
        assertFalse(service.isPlaying());
        screen.stop().destroy();
        ServiceHost.runStarted();
        assertNull(service.getCurrentFile());
        assertFalse(service.isPlayerAttached());
        // Once the screen is destroyed and the service's started work runs, the service has
        // stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void moreMenuActsOnThePlayingFile() throws Exception {
        AndroidHost.prepare();
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        File[] files = media(folder, 60_000, "a.mp3", "b.mp4");
        YTPlayerActivity player = openPlayerFromFolder(folder, 1, 2).get();
        // Bookmarks are checked through the application's repository by file path, here b.mp4, the
        // file playing from row 1.
        BookMarkRepository marks = BaseApplication.getInstance().getHelper();

        player.findViewById(R.id.ib_player_more).performClick();
        // Each menu action needs the more button clicked again, because picking an item closes the
        // popup.
        PopupHost.clickItem(R.id.action_book_mark_item);
        assertTrue(marks.isBookMarked(files[1].getPath()));

        player.findViewById(R.id.ib_player_more).performClick();
        PopupHost.clickItem(R.id.action_un_mark_item);
        assertFalse(marks.isBookMarked(files[1].getPath()));

        player.findViewById(R.id.ib_player_more).performClick();
        PopupHost.clickItem(R.id.action_share_file);
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share opens a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        player.findViewById(R.id.ib_player_more).performClick();
        PopupHost.clickItem(R.id.action_properties);
        // Properties shows a dialog for the playing file.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
