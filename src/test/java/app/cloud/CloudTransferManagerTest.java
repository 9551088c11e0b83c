/*
 * Robolectric test of how CloudTransferManager treats a queued OneDrive upload while it has no
 * OneDrive client. Each test starts a CloudHost first and stops it afterwards. The upload names
 * its service type, its target item and the local file to send.
 */
package app.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.app.resource.controller.models.CloudFileUpload;
import com.app.resource.services.upload.UploadFileOneDriveService;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.CloudHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CloudTransferManagerTest {
    private CloudHost cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudHost.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * A OneDrive upload with no signed-in client stays first in the queue while the manager signs
     * in; the next start hands it to the OneDrive upload service.
     */
    @Test
    public void oneDriveUploadWaitsForSignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File local = cloud.make("local", "up.txt", "upload me");
        CloudTransferManager manager = CloudTransferManager.getInstance();
        // An empty reference leaves the manager with no client, so the first start cannot hand the
        // upload on.
        manager.setOneDriveClient(new AtomicReference<IOneDriveClient>());
        CloudFileUpload upload = new CloudFileUpload();
        upload.type = "ONE_DRIVE";
        upload.item_id = "root";
        upload.paths = Collections.singletonList(local.getPath());
        manager.queueUpload(app, upload);

        manager.startNextUpload(app, null);
        // Robolectric records started services; null here means nothing was started, and the count
        // of 1 shows the upload was kept rather than dropped.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, manager.getPendingUploadCount());

        AndroidHost.waitFor(() -> manager.getOneDriveClient() != null);
        // This second start runs only after the manager holds a client, so this time the upload
        // leaves the queue for the service.
        manager.startNextUpload(app, null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadFileOneDriveService.class.getName(), started.getComponent().getClassName());
        assertEquals(0, manager.getPendingUploadCount());
    }
}
