/*
 * Checks copying through the app's file services: one copy is started from a folder screen, the
 * other drives CopyFileService directly and is cancelled mid-copy. In the first test the app's
 * starts are only recorded, so the test builds ActionWithFileService and then CopyFileService from
 * those recorded intents and calls their entry points itself. It then checks the channel, the
 * notification, the progress dialog and the copied bytes. In the second test the source is a named
 * pipe, so the test decides how many bytes exist when the cancel broadcast is sent. The result
 * arrives through a ResultReceiver on the main looper. tearDown clears the media index the first
 * test fills.
 */
package com.app.resource.services.localfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.resource.activities.base.FileScreen;
import com.app.resource.models.actionfile.FileCopyMove;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.services.ActionWithFileService;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A copy started from the picker runs through ActionWithFileService into CopyFileService, with
 * the progress dialog on screen and the notification while it runs; the notification's cancel stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyFileServiceTest {

    @After
    public void tearDown() {
        MediaStoreHost.reset();
    }

    /** The next start of this service, past those the app's start made (player, billing). */
    private static Intent nextStarted(Class<?> type) {
        // Intents taken off the queue and not matching are dropped, so looking for
        // ActionWithFileService first and CopyFileService second needs CopyFileService's start to
        // come later in the queue.
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Intents without a component are skipped; if the queue runs empty without a match,
            // the loop ends and the AssertionError below is thrown.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    @Test
    public void copyShowsProgressDialogAndNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        File target = new File(root, "Into");
        target.mkdirs();
        File dir = new File(root, "From");
        dir.mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "abc".getBytes());
        // a.txt is added to the media index before the screen opens it.
        MediaStoreHost.index(new File(dir, "a.txt"));

        FileScreen screen = FileScreen.open(dir);
        // Copies a.txt from From into Into through the copy action.
        screen.copyOrMoveInto("a.txt", R.id.action_copy_file, "Into");

        Intent queue = nextStarted(ActionWithFileService.class);
        // The command is delivered with flags 0 and start id 1; this service's work leads to the
        // CopyFileService start read next.
        ServiceController<ActionWithFileService> action = Robolectric.buildService(ActionWithFileService.class, queue).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The Action_File channel must exist, and the foreground notification must use it.
        assertNotNull(notifications.getNotificationChannel("Action_File"));
        assertEquals("Action_File", shadowOf(action.get()).getLastForegroundNotification().getChannelId());

        Intent copy = nextStarted(CopyFileService.class);
        ServiceController<CopyFileService> service = Robolectric.buildService(CopyFileService.class, copy).create();
        // onHandleIntent is called directly, so the copy's work runs on the test thread and not on
        // an IntentService worker.
        service.get().onHandleIntent(copy);
        // The notification with id 888888 is posted on the same Action_File channel.
        assertEquals("Action_File", shadowOf(notifications).getNotification(888888).getChannelId());

        // Idling lets dialogs queued on the main looper be shown before the shown dialogs are
        // scanned.
        ShadowLooper.idleMainLooper();
        boolean progressShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any shown MaterialDialog with a progress bar and the copy title counts as the
            // progress dialog.
            progressShown |= dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getProgressBar() != null
                    && app.getString(R.string.lbl_copy).equals(((MaterialDialog) dialog).getTitleView().getText().toString());
        }
        assertTrue(progressShown);

        // Destroying the service must take the notification down; the copied bytes and the action
        // service stopping itself are checked afterwards.
        service.destroy();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(notifications).getNotification(888888));
        assertEquals("abc", new String(Files.readAllBytes(new File(target, "a.txt").toPath())));
        assertTrue(shadowOf(action.get()).isStoppedBySelf());
    }

    @Test
    public void cancelFromTheNotificationStopsTheCopy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        File target = new File(root, "Slow");
        target.mkdirs();
        // A pipe as the source: the copy reads only what the test writes, so the cancel lands mid-copy.
        File source = new File(root, "stream.bin");
        // mkfifo must exit with 0, which needs a Unix-like machine. A reader of a FIFO blocks
        // until a writer opens it, so the copy waits until the test opens the pipe.
        assertEquals(0, new ProcessBuilder("mkfifo", source.getPath()).start().waitFor());

        FileCopyMove job = new FileCopyMove();
        job.to = target.getPath();
        job.fileType = "folder";
        // The copy job is built by hand: the target folder, the fileType "folder" and a single
        // source, the pipe.
        job.listFiles = new ArrayList<>(Collections.singletonList(new FileInfo(source.getPath(), source.getName())));
        // One-element arrays let the anonymous receiver store values that the test reads
        // afterwards.
        int[] code = {-1};
        Bundle[] result = {null};
        // new Handler() binds to the test thread's main looper, so results arrive only when that
        // looper is idled.
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                code[0] = resultCode;
                result[0] = data;
            }
        };
        Intent intent = new Intent(app, CopyFileService.class).putExtra("FILE_COPY", job)
                .putExtra("com.topdev.filemanager.RECEIVER", receiver);
        ServiceController<CopyFileService> service = Robolectric.buildService(CopyFileService.class, intent).create();
        // The copy blocks while reading the pipe, so it runs on its own thread while the test
        // writes.
        Thread worker = new Thread(() -> service.get().onHandleIntent(intent));
        worker.start();

        File copied = new File(target, source.getName());
        try (FileOutputStream pipe = new FileOutputStream(source)) {
            pipe.write(new byte[100]);
            pipe.flush();
            // Waits at most 200 × 10 ms = 2 s for the first 100 bytes to reach the copied file.
            for (int i = 0; i < 200 && copied.length() < 100; i++) Thread.sleep(10);
            // Idling after the broadcast lets its receiver run on the main looper while the copy
            // is still open.
            app.sendBroadcast(new Intent("com.topdev.filemanager.RECEIVER_CANCEL_COPY_FILES"));
            ShadowLooper.idleMainLooper();
            // The second 100 bytes must not end up in the copy; if the reader has already closed
            // the pipe, this write throws and the catch below takes it.
            pipe.write(new byte[100]);
        } catch (java.io.IOException closedByReader) {
            // the copy stopped reading
        }
        // The join is bounded at 5 s, so a copy that never stops cannot hang the test.
        worker.join(5000);
        service.destroy();
        ShadowLooper.idleMainLooper();

        // Only the first 100 bytes were copied, and the receiver got code 1 with CANCEL set.
        assertEquals(100, copied.length());
        assertEquals(1, code[0]);
        assertTrue(result[0].getBoolean("CANCEL"));
    }
}
