/*
 * Runs cloud transfers end to end against CloudHost, for each entry of CloudHost.PROVIDERS in
 * turn. CloudHost's make and file calls create and read a provider's remote files as local File
 * objects. A transfer is queued from the provider's browser screen, and ServiceHost.runStarted
 * then runs the services that were started. Each test checks the file contents on the other side,
 * the number of notifications on an existing channel, and that CloudTransferManager has gone idle.
 * The manager is a static singleton, so setUp clears it before every test.
 */
package com.app.resource.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.CloudTransferManager;
import app.picker.ui.FilePickerActivity;

import com.app.resource.activities.base.FileScreen;
import com.blankj.utilcode.util.Utils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.CloudHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.PopupHost;
import com.topdev.filemanager.R;
import com.topdev.filemanager.ServiceHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Local files picked in a provider's browser go up through UDCloudService and the provider's
 * upload service; files chosen for download come down through its download service into the
 * download folder; each ends in a notification, and the host service stops when both queues are
 * empty.
 */
@RunWith(RobolectricTestRunner.class)
public class UDCloudServiceTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own.
     */
    private CloudHost cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudHost.start();
        MediaStoreHost.index();
        // A fresh process: no transfer queued or running from an earlier test
        ReflectionHelpers.setStaticField(CloudTransferManager.class, "instance", null);
        CloudHost.signInToDrive();
    }

    @After
    public void tearDown() {
        cloud.stop();
        MediaStoreHost.reset();
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Notifications shown now whose channel exists, by their content view's file name. */
    private static int shownOnChannel() {
        // Counts posted notifications whose channel is registered. Tests compare the count before
        // and after a run, so only that run's notifications matter.
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        int count = 0;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (manager.getNotificationChannel(n.getChannelId()) != null) count++;
        }
        return count;
    }

    @Test
    public void uploadsTwoPickedFilesToEachProvider() throws Exception {
        File local = new File(Environment.getExternalStorageDirectory(), "Up");
        local.mkdirs();
        File a = new File(local, "a.txt");
        File b = new File(local, "b.txt");
        Files.write(a.toPath(), "alpha".getBytes());
        Files.write(b.toPath(), "beta".getBytes());
        // Each entry is used as follows: index 0 is the type passed to browse, index 1 is the
        // cloud folder for make and file, and index 2 is the browser's list id.
        for (Object[] provider : CloudHost.PROVIDERS) {
            cloud.make((String) provider[1], "keep.txt", "k");
            FragmentActivity details = CloudHost.browse((String) provider[0]);
            details.findViewById(R.id.button_create_folder).performClick();
            ShadowLooper.idleMainLooper();
            // The create button opens a list dialog. Its third entry starts FilePickerActivity for
            // a result, as the next assertion checks.
            ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            items.performItemClick(items.getChildAt(2), 2, 2);
            ShadowLooper.idleMainLooper();

            ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
            assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
            // The picker's answer is faked as a paths extra holding both local files. Delivering
            // it to the browser queues the upload that runStarted runs.
            Intent picked = new Intent().putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())));
            shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, picked);
            int before = shownOnChannel();
            ServiceHost.runStarted();

            assertEquals(provider[0] + "", "alpha", text(cloud.file((String) provider[1], "a.txt")));
            assertEquals("beta", text(cloud.file((String) provider[1], "b.txt")));
            // Both files together add one notification, while the download test expects one per
            // file.
            assertEquals(provider[0] + "", before + 1, shownOnChannel());
            // The queue must drain before the next provider is tried.
            assertTrue(CloudTransferManager.getInstance().isIdle());
            details.finish();
        }
    }

    @Test
    public void downloadsTwoFilesFromEachProvider() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // A device has its Download folder
        downloads.mkdirs();
        for (Object[] provider : CloudHost.PROVIDERS) {
            String type = (String) provider[0];
            // Under 100 bytes, as a note usually is
            cloud.make((String) provider[1], type + "-c.txt", "gamma");
            cloud.make((String) provider[1], type + "-d.txt", "delta");
            FragmentActivity details = CloudHost.browse(type);
            RecyclerView list = details.findViewById((Integer) provider[2]);
            // Waits until the listing shows the second file, so both rows exist before they are
            // tapped.
            AndroidHost.waitFor(() -> FileScreen.rowIndex(list, type + "-d.txt") >= 0);
            // Each file gets its own download from its row menu, which makes two queued downloads.
            FileScreen.tapRow(list, FileScreen.rowIndex(list, type + "-c.txt"), true);
            PopupHost.clickItem(R.id.more_download);
            FileScreen.tapRow(list, FileScreen.rowIndex(list, type + "-d.txt"), true);
            PopupHost.clickItem(R.id.more_download);
            int before = shownOnChannel();
            ServiceHost.runStarted();

            assertEquals(type, "gamma", text(new File(downloads, type + "-c.txt")));
            assertEquals(type, "delta", text(new File(downloads, type + "-d.txt")));
            // Two downloads add two notifications.
            assertEquals(type, before + 2, shownOnChannel());
            assertTrue(CloudTransferManager.getInstance().isIdle());
            details.finish();
        }
    }

    /**
     * A download that fails (the file to share left the cloud) is dropped, nothing is shared, and the next one in the queue
     * still runs; a download asked for while the device goes offline waits in the queue and runs
     * when the connection is back; the host stops once both are done.
     */
    @Test
    public void failedDownloadDoesNotHoldTheQueueAndOfflineOneWaitsForTheNetwork() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // gone.txt is listed by the browser, then deleted from the cloud after its share is
        // queued, so the share fails when it runs.
        File gone = cloud.make("box", "gone.txt", "g");
        cloud.make("box", "kept.txt", "kept");
        cloud.make("box", "later.txt", "later");
        FragmentActivity details = CloudHost.browse("BOX");
        RecyclerView list = details.findViewById(R.id.rv_cloud_box);
        AndroidHost.waitFor(() -> FileScreen.rowIndex(list, "later.txt") >= 0);
        FileScreen.tapRow(list, FileScreen.rowIndex(list, "gone.txt"), true);
        // The share is queued first, so its failure comes before the kept download, which must
        // still complete.
        PopupHost.clickItem(R.id.more_share);
        FileScreen.tapRow(list, FileScreen.rowIndex(list, "kept.txt"), true);
        PopupHost.clickItem(R.id.more_download);
        assertTrue(gone.delete());
        ServiceHost.runStarted();

        assertFalse(new File(downloads, "gone.txt").exists());
        // No started activity shows the failed share handed nothing on.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals("kept", text(new File(downloads, "kept.txt")));
        assertTrue(CloudTransferManager.getInstance().isIdle());

        FileScreen.tapRow(list, FileScreen.rowIndex(list, "later.txt"), true);
        PopupHost.clickItem(R.id.more_download);
        // The download is queued while online, and the connection drops before the services run.
        // runStarted then leaves the file absent and one download pending.
        CloudHost.goOffline();
        ServiceHost.runStarted();
        assertFalse(new File(downloads, "later.txt").exists());
        assertEquals(1, CloudTransferManager.getInstance().getPendingDownloadCount());

        // Both the Robolectric application and the Utils app context get a connected Wi-Fi
        // network. The broadcast and the looper idle then let the waiting download start again for
        // the next runStarted.
        for (Context context : new Context[]{RuntimeEnvironment.getApplication(), Utils.getApp()}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        ServiceHost.runStarted();
        assertEquals("later", text(new File(downloads, "later.txt")));
        assertTrue(CloudTransferManager.getInstance().isIdle());
    }
}
