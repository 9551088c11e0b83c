/*
 * Checks the new-file watcher service: how it starts, how file events become its overlay, and what
 * the overlay's controls do. deliverStarts plays Android's part, passing each ObserverService
 * start intent the app queued to one ServiceController built on the first start; it is called
 * after anything that may start the service. watcherOf reaches into the service's observers map
 * for a folder's FolderObserver, waits until its watch runs, stops it and returns it, so the test
 * can feed it events directly. The overlay appears once the main looper moves five seconds on. The
 * last test swaps SDK_INT to check the receivers below Android O.
 */
package com.app.resource.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.resource.activities.main.MainActivity;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The new-file watcher, started from the app's start, lists new media files of a watched
 * folder in its overlay and opens the one the user taps.
 */
@RunWith(RobolectricTestRunner.class)
public class ObserverServiceTest {
    private Application app;
    /**
     * Null until deliverStarts sees the first start; every later start goes to the same service
     * instance.
     */
    private ServiceController<ObserverService> controller;
    /**
     * Counts starts so that each startCommand gets a new, increasing id.
     */
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // utilcode keeps its preferences across tests; each test starts from the defaults.
        SPUtils.getInstance().clear();
    }

    @After
    public void tearDown() {
        MediaStoreHost.reset();
    }

    /** Hands the service every intent the app started it with, as Android does. */
    private void deliverStarts() {
        Intent next;
        // Drains the queue: getNextStartedService returns null once every queued start has been
        // taken.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            // Only starts of ObserverService are delivered; any other start is taken off the queue
            // and dropped.
            if (next.getComponent() != null && ObserverService.class.getName().equals(next.getComponent().getClassName())) {
                if (controller == null) {
                    controller = Robolectric.buildService(ObserverService.class, next).create();
                }
                controller.withIntent(next).startCommand(0, ++startId);
            }
        }
    }

    /**
     * The test does what the kernel does: it calls the service's own FolderObserver with the event
     * for the file it made. Robolectric's FileObserver (a java.nio WatchService) gets no events on
     * some hosts and late ones from its own thread on others, so once the scan has started the
     * folder's watch, the real watch is stopped.
     */
    private FolderObserver watcherOf(File folder) throws InterruptedException {
        // The service's observers field maps folder paths to their FileObserver.
        Map<String, FileObserver> observers = ReflectionHelpers.getField(controller.get(), "observers");
        // watcherRunnable is set on the shadow once the watch has started; waiting for it means
        // stopping the watch here can't race with its start.
        AndroidHost.waitFor(() -> observers.containsKey(folder.getPath())
                && ReflectionHelpers.getField(Shadow.extract(observers.get(folder.getPath())), "watcherRunnable") != null);
        FolderObserver watcher = (FolderObserver) observers.get(folder.getPath());
        watcher.stopWatching();
        return watcher;
    }

    @Test
    public void newImageIsListedAfterFiveSecondsAndOpens() throws Exception {
        // As the settings screen's "notify about new media files" switch stores it.
        SPUtils.getInstance().put("notify_new_file", true);
        File shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshot");
        assertTrue(shots.mkdirs());
        // The folder name phones give their screenshots.
        File phoneShots = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshots");
        assertTrue(phoneShots.mkdirs());

        // With the setting on, launching the app queues the service's start.
        AndroidHost.launch();
        deliverStarts();
        ObserverService service = controller.get();
        // The service runs in the foreground with a notification on the Observer channel, and that
        // channel exists.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Observer", notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("Observer"));

        // Both folders are watched. The DCIM/Screenshots watch is only stopped here so its real
        // watch can't run, and the events go to the Pictures/Screenshot watcher.
        watcherOf(phoneShots);
        FolderObserver watcher = watcherOf(shots);
        File shot = new File(shots, "shot1.png");
        assertTrue(shot.createNewFile());
        // The empty file's creation is reported first, and its write and close after; the starts
        // caused by each event are delivered before the next event.
        watcher.onEvent(FileObserver.CREATE, shot.getName());
        deliverStarts();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        watcher.onEvent(FileObserver.CLOSE_WRITE, shot.getName());
        deliverStarts();
        // The file is indexed before the five seconds pass.
        MediaStoreHost.index(shot);

        // Moving the clock five seconds on lets the overlay show.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.title_new_files) + " (1)", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        RecyclerView list = dialog.findViewById(R.id.list_file);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getChildCount());
        // The row's item_create_time view holds the file's path.
        assertEquals(shot.getPath(), ((TextView) list.getChildAt(0).findViewById(R.id.item_create_time)).getText().toString());

        list.getChildAt(0).performClick();
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ACTION_OPEN_FILE", open.getAction());
        assertEquals(shot.getPath(), open.getStringExtra("KEY_PATH_FILE"));
        // Tapping the row closes the overlay and asks MainActivity to open the file.
        assertTrue(!dialog.isShowing());

        // MainActivity opening the file starts a view intent typed image/png with a data uri.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        assertNotNull(view.getData());
    }

    /**
     * Writes three bytes and sends CREATE then CLOSE_WRITE, as for a file written at once. It then
     * delivers any service starts, indexes the file and returns it.
     */
    private File shoot(FolderObserver watcher, File folder, String name) throws Exception {
        File shot = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        watcher.onEvent(FileObserver.CREATE, name);
        watcher.onEvent(FileObserver.CLOSE_WRITE, name);
        deliverStarts();
        MediaStoreHost.index(shot);
        return shot;
    }

    /**
     * A back press is a down event followed by an up event, and both go to the dialog.
     */
    private void pressBack(Dialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void overlayCountsTheBatchShowsThreeAndItsActionsFollowTheUser() throws Exception {
        SPUtils.getInstance().put("notify_new_file", true);
        File shots = new File(Environment.getExternalStorageDirectory(), "DCIM/Screenshot");
        assertTrue(shots.mkdirs());
        AndroidHost.grantPermissions();
        // Starts the watcher as the app does when the setting is on, without launching an
        // activity.
        ObserverService.startObserverIfEnabled(app);
        deliverStarts();
        FolderObserver watcher = watcherOf(shots);

        // Files written whole come as CREATE then CLOSE_WRITE; each is counted once, the newest three
        // are listed, newest first.
        for (int i = 1; i <= 4; i++) {
            shoot(watcher, shots, "s" + i + ".jpg");
        }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_new_files) + " (4)", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        RecyclerView list = dialog.findViewById(R.id.list_file);
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(new File(shots, "s4.jpg").getPath(), ((TextView) list.getChildAt(0).findViewById(R.id.item_create_time)).getText().toString());

        // View all opens the recent-files screen and closes the overlay.
        dialog.findViewById(R.id.button_viewall).performClick();
        assertEquals("ACTION_RECENT_FILE_BACKSTACK", shadowOf(controller.get()).getNextStartedActivity().getAction());
        assertTrue(!dialog.isShowing());

        // The next batch starts empty. "Don't show again" turns the setting off; back twice closes
        // the overlay, and with both watchers off the service stops.
        shoot(watcher, shots, "s5.jpg");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_new_files) + " (1)", ((TextView) second.findViewById(R.id.dialog_title)).getText().toString());
        ((CheckBox) second.findViewById(R.id.cb_dont_show_again)).setChecked(true);
        // Checking the box writes false to notify_new_file at once; passing the default true means
        // a missing key also fails the check.
        assertTrue(!SPUtils.getInstance().getBoolean("notify_new_file", true));
        pressBack(second);
        // The first back keeps the overlay up; the second closes it.
        assertTrue(second.isShowing());
        pressBack(second);
        assertTrue(!second.isShowing());
        // Starts queued by closing are delivered before checking that the service stopped itself.
        deliverStarts();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    /**
     * Action of the next queued service start, or null when none is queued.
     */
    private String nextStartAction() {
        Intent next = shadowOf(app).getNextStartedService();
        return next == null ? null : next.getAction();
    }

    @Test
    public void belowOreoBootWakeAndUnlockStartBothWatchersUnlessRunning() {
        // From O on the receivers leave the start to the app, which the first test covers.
        AndroidHost.grantPermissions();
        // SDK_INT is a static field shared by every later test in the process, so its value is
        // saved here and put back in finally.
        int sdk = Build.VERSION.SDK_INT;
        // Below O both settings are on until the user turns them off.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            // The boot broadcast reaches the app's receivers once the main looper is idled.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            ShadowLooper.idleMainLooper();
            // Each trigger queues two starts in this order: start_observe, then
            // start_observe_uninstaller.
            assertEquals("com.topdev.filemanager.start_observe", nextStartAction());
            assertEquals("com.topdev.filemanager.start_observe_uninstaller", nextStartAction());
            new WakeupReceiver().onReceive(app, new Intent());
            assertEquals("com.topdev.filemanager.start_observe", nextStartAction());
            assertEquals("com.topdev.filemanager.start_observe_uninstaller", nextStartAction());
            new LockScreenReceiver().onReceive(app, new Intent());
            assertEquals("com.topdev.filemanager.start_observe", nextStartAction());
            assertEquals("com.topdev.filemanager.start_observe_uninstaller", nextStartAction());

            // Once ActivityManager lists ObserverService as running, a receiver queues no start.
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, ObserverService.class);
            shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
            new LockScreenReceiver().onReceive(app, new Intent());
            assertNull(nextStartAction());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
