/*
 * Checks the OneDrive browser and OneDriveManager against a CloudHost whose "onedrive" area holds
 * the account's files. Each test starts a fresh host, opens the details screen for "Local User"
 * and compares the fragment's shown names with the host's files. Items are addressed by their path
 * inside that area, which is what the item helper puts in the id. A manager must have a client
 * before its first action, and each change it makes is awaited with AndroidHost.waitFor before
 * asserting.
 */
package app.cloud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import app.cache.store.PaperCache;

import com.app.resource.activities.cloud.CloudFileListView;
import com.app.resource.models.onedrive.FileOneDrive;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.CloudHost;
import com.topdev.filemanager.R;
import com.topdev.filemanager.Toasts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * OneDrive on the SDK stand-in's local folder: the browser signs in and lists the account's root,
 * and the manager's actions, called as CloudOneDriveFragment calls them, change that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDriveManagerTest {
    /**
     * Fresh per test; JUnit runs tearDown even after a failed assertion, so the host is always
     * stopped.
     */
    private CloudHost cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudHost.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void browseAndChangeTheAccountFolder() throws Exception {
        cloud.make("onedrive", "Docs", null);
        cloud.make("onedrive", "a.txt", "alpha");
        cloud.make("onedrive", "b.txt", "beta");

        FragmentActivity activity = CloudHost.openDetails("ONE_DRIVE", "Local User");
        assertEquals(Arrays.asList("Docs", "a.txt", "b.txt"), sorted(CloudHost.shownNames(activity)));

        OneDriveManager manager = new OneDriveManager(activity, null, (CloudFileListView) CloudHost.fragment(activity), new PaperCache<>("onedrive-test"));
        manager.connectAndLoadFolder();
        // connectAndLoadFolder returns before the client exists, so createFolder waits until
        // getClient is non-null.
        AndroidHost.waitFor(() -> manager.getClient() != null);
        manager.createFolder("root", "New");
        AndroidHost.waitFor(() -> CloudHost.shownNames(activity).contains("New"));
        assertTrue(cloud.file("onedrive", "New").isDirectory());

        // renameItem and moveItems take plain paths as ids, while copyItems and deleteItems take
        // FileOneDrive items built by item.
        manager.renameItem("a.txt", "a2.txt");
        AndroidHost.waitFor(() -> cloud.file("onedrive", "a2.txt").exists());
        assertFalse(cloud.file("onedrive", "a.txt").exists());

        // A copy reports the copy message, not the move one.
        manager.copyItems("Docs", Collections.singletonList(item("a2.txt")));
        AndroidHost.waitFor(() -> cloud.file("onedrive", "Docs/a2.txt").exists());
        assertTrue(cloud.file("onedrive", "a2.txt").exists());
        String copied = activity.getString(R.string.txt_copy_success) + " 1 " + activity.getString(R.string.lbl_file);
        // The toast appears only once the copy has finished, so it is awaited rather than read at
        // once.
        AndroidHost.waitFor(() -> copied.equals(Toasts.latest()));
        assertEquals(copied, Toasts.latest());

        manager.moveItems("New", Collections.singletonList("b.txt"));
        AndroidHost.waitFor(() -> cloud.file("onedrive", "New/b.txt").exists());
        assertFalse(cloud.file("onedrive", "b.txt").exists());

        manager.deleteItems(Collections.singletonList(item("a2.txt")));
        AndroidHost.waitFor(() -> !cloud.file("onedrive", "a2.txt").exists());
        assertFalse(cloud.file("onedrive", "a2.txt").exists());
        // Waiting on the shown names confirms the browser refreshed, not only that the host lost
        // the file.
        AndroidHost.waitFor(() -> sorted(CloudHost.shownNames(activity)).equals(Arrays.asList("Docs", "New")));
        assertEquals(Arrays.asList("Docs", "New"), sorted(CloudHost.shownNames(activity)));
    }

    /** Offline, the browser opens no listing and actions stop before any request. */
    @Test
    public void offlineDoesNothing() throws Exception {
        cloud.make("onedrive", "a.txt", "alpha");
        CloudHost.goOffline();
        // Going offline before openDetails means the browser never lists the root.
        FragmentActivity activity = CloudHost.openDetails("ONE_DRIVE", "Local User");
        assertTrue(CloudHost.shownNames(activity).isEmpty());

        OneDriveManager manager = new OneDriveManager(activity, null, (CloudFileListView) CloudHost.fragment(activity), new PaperCache<>("onedrive-test"));
        assertFalse(manager.openFolder("root", false));
        manager.deleteItems(Collections.singletonList(item("a.txt")));
        // A condition that never holds only gives the delete time to run; a.txt still existing
        // afterwards shows that no request went out.
        AndroidHost.waitFor(() -> false);
        assertTrue(cloud.file("onedrive", "a.txt").exists());
    }

    /**
     * The id is the path within the account area and the name is its last segment. For
     * "Docs/a2.txt" the name is "a2.txt"; for a path with no '/', lastIndexOf gives -1, so the
     * whole path becomes the name.
     */
    private static FileOneDrive item(String path) {
        FileOneDrive item = new FileOneDrive();
        item.id = path;
        item.name = path.substring(path.lastIndexOf('/') + 1);
        return item;
    }

    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }
}
