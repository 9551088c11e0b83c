/*
 * Robolectric tests of DropboxCloudManager, which names items by paths that start with a slash,
 * with "" for the account root. Each test starts a CloudHost and stops it afterwards, opens the
 * Dropbox detail screen and builds a manager on its fragment. Actions finish later, so each step
 * waits for the files or the list before it asserts. The token test changes what SPUtils holds
 * under the access-token key and reloads it with restoreToken, so the order of its steps matters.
 */
package app.cloud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import app.cache.store.PaperCache;
import app.cloud.dropbox.DropboxClientProvider;

import com.app.resource.activities.cloud.CloudFileListView;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.CloudHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * Dropbox on the cloud server stand-in: the browser lists the account's folder, and the manager's
 * actions, called as CloudDropBoxFragment calls them, change that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxCloudManagerTest {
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
        cloud.make("dropbox", "Docs", null);
        cloud.make("dropbox", "a.txt", "alpha");
        cloud.make("dropbox", "b.txt", "beta");

        FragmentActivity activity = CloudHost.openDetails("DROPBOX", "Local User");
        // Both sides are sorted, because the shown order is not checked.
        assertEquals(Arrays.asList("Docs", "a.txt", "b.txt"), sorted(CloudHost.shownNames(activity)));

        DropboxCloudManager manager = new DropboxCloudManager(activity, null, (CloudFileListView) CloudHost.fragment(activity), new PaperCache<>("dropbox-test"));
        // The root is the empty path here, while later calls use paths such as /Docs.
        manager.createFolder("", "New");
        AndroidHost.waitFor(() -> CloudHost.shownNames(activity).contains("New"));
        assertTrue(cloud.file("dropbox", "New").isDirectory());

        manager.renameItem("/a.txt", "/a2.txt");
        AndroidHost.waitFor(() -> cloud.file("dropbox", "a2.txt").exists());
        assertFalse(cloud.file("dropbox", "a.txt").exists());

        manager.copyItems("/Docs", Collections.singletonList("/a2.txt"));
        AndroidHost.waitFor(() -> cloud.file("dropbox", "Docs/a2.txt").exists());
        assertTrue(cloud.file("dropbox", "a2.txt").exists());

        // moveItems takes the source away, unlike copyItems above, which left a2.txt in the root.
        manager.moveItems("/New", Collections.singletonList("/b.txt"));
        AndroidHost.waitFor(() -> cloud.file("dropbox", "New/b.txt").exists());
        assertFalse(cloud.file("dropbox", "b.txt").exists());

        // deleteItems takes an array of paths, where the copy and move calls take lists.
        manager.deleteItems(new String[]{"/a2.txt"});
        AndroidHost.waitFor(() -> !cloud.file("dropbox", "a2.txt").exists());
        assertFalse(cloud.file("dropbox", "a2.txt").exists());
        AndroidHost.waitFor(() -> sorted(CloudHost.shownNames(activity)).equals(Arrays.asList("Docs", "New")));
        assertEquals(Arrays.asList("Docs", "New"), sorted(CloudHost.shownNames(activity)));
    }

    /**
     * A token the server never issued, or no client at all (no token was ever stored), ends in an
     * empty list in place of the shown one. Offline, loadFolder says it could not load.
     */
    @Test
    public void noTokenAndOfflineShowNothing() throws Exception {
        cloud.make("dropbox", "a.txt", "alpha");
        // The stored token is read before anything changes, so it can be put back later.
        String token = SPUtils.getInstance().getString("dropbox-access-token");
        FragmentActivity activity = CloudHost.openDetails("DROPBOX", "Local User");
        DropboxCloudManager manager = new DropboxCloudManager(activity, null, (CloudFileListView) CloudHost.fragment(activity), new PaperCache<>("dropbox-test"));

        SPUtils.getInstance().put("dropbox-access-token", "not-issued");
        manager.restoreToken();
        // loadFolder still returns true although the listing ends up empty, so its result does not
        // report a refused token; only going offline gives false in these tests.
        assertTrue(manager.loadFolder("", false));
        AndroidHost.waitFor(() -> CloudHost.shownNames(activity).isEmpty());
        assertTrue(CloudHost.shownNames(activity).isEmpty());

        SPUtils.getInstance().put("dropbox-access-token", token);
        manager.restoreToken();
        manager.loadFolder("", false);
        // The listing must show a.txt again with the real token before the client is dropped, so
        // the next empty list comes from the missing client and not from the bad token.
        AndroidHost.waitFor(() -> CloudHost.shownNames(activity).contains("a.txt"));
        DropboxClientProvider.setClient(null);
        assertTrue(manager.loadFolder("", false));
        AndroidHost.waitFor(() -> CloudHost.shownNames(activity).isEmpty());
        assertTrue(CloudHost.shownNames(activity).isEmpty());

        CloudHost.goOffline();
        // Offline, even a path inside the account returns false.
        assertFalse(manager.loadFolder("/Docs", false));
    }

    private static java.util.List<String> sorted(java.util.List<String> names) {
        // Sorts a copy, so the caller's list is left unchanged.
        java.util.List<String> copy = new java.util.ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }
}
