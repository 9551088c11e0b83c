package com.app.resource.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.resource.activities.main.MainActivity;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * J34: the new-file watcher, started from the app's start, lists new media files of a watched
 * folder in its overlay and opens the one the user taps.
 */
@RunWith(RobolectricTestRunner.class)
public class ObserverServiceTest {
    private Application app;
    private ServiceController<ObserverService> controller;
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Hands the service every intent the app started it with, as Android does. */
    private void deliverStarts() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && ObserverService.class.getName().equals(next.getComponent().getClassName())) {
                if (controller == null) {
                    controller = Robolectric.buildService(ObserverService.class, next).create();
                }
                controller.withIntent(next).startCommand(0, ++startId);
            }
        }
    }

    /**
     * Robolectric's FileObserver gets no inotify events, so the test does what the kernel does:
     * it calls the service's own FolderObserver with the event for the file it made.
     */
    private FolderObserver watcherOf(File folder) throws InterruptedException {
        Map<String, FileObserver> observers = ReflectionHelpers.getField(controller.get(), "observers");
        AndroidHost.waitFor(() -> observers.containsKey(folder.getPath()));
        return (FolderObserver) observers.get(folder.getPath());
    }

    @Test
    public void newImageIsListedAfterFiveSecondsAndOpens() throws Exception {
        // As the settings screen's "notify about new media files" switch stores it.
        SPUtils.getInstance().put("notify_new_file", true);
        File shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshot");
        assertTrue(shots.mkdirs());

        AndroidHost.launch();
        deliverStarts();
        ObserverService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Observer", notification.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("Observer"));

        FolderObserver watcher = watcherOf(shots);
        File shot = new File(shots, "shot1.png");
        assertTrue(shot.createNewFile());
        watcher.onEvent(FileObserver.CREATE, shot.getName());
        deliverStarts();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        watcher.onEvent(FileObserver.CLOSE_WRITE, shot.getName());
        deliverStarts();

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.title_new_files) + " (1)", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        RecyclerView list = dialog.findViewById(R.id.list_file);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getChildCount());
        assertEquals(shot.getPath(), ((TextView) list.getChildAt(0).findViewById(R.id.item_create_time)).getText().toString());

        list.getChildAt(0).performClick();
        Intent open = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ACTION_OPEN_FILE", open.getAction());
        assertEquals(shot.getPath(), open.getStringExtra("KEY_PATH_FILE"));
        assertTrue(!dialog.isShowing());
    }
}
