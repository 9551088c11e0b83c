/*
 * Robolectric tests of BoxCloudManager against files that CloudHost keeps under "box". Each test
 * starts the host first and stops it afterwards. Files are made, the account's detail screen is
 * opened, and a manager is built on that screen's fragment. Manager actions finish later, so each
 * step waits for the files or the list to change before it asserts.
 */
package app.cloud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import app.cache.store.PaperCache;

import com.app.resource.activities.cloud.CloudFileListView;
import com.box.androidsdk.content.models.BoxItem;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.CloudHost;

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
 * Box on the SDK stand-in's local folder: the browser lists the account's root, and the manager's
 * actions, called as CloudBoxFragment calls them, change that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxCloudManagerTest {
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
        // Docs is made with no content and later takes a copied file, so the test treats it as a
        // folder.
        cloud.make("box", "Docs", null);
        cloud.make("box", "a.txt", "alpha");
        cloud.make("box", "b.txt", "beta");

        FragmentActivity activity = CloudHost.openDetails("BOX", "Local User");
        // The order of the shown names is not checked, so both sides are compared sorted.
        assertEquals(Arrays.asList("Docs", "a.txt", "b.txt"), sorted(CloudHost.shownNames(activity)));

        BoxCloudManager manager = new BoxCloudManager(activity, null, (CloudFileListView) CloudHost.fragment(activity), new PaperCache<>("box-test"));
        // "0" is the id Box gives an account's root folder.
        manager.createFolder("0", "New");
        AndroidHost.waitFor(() -> CloudHost.shownNames(activity).contains("New"));
        assertTrue(cloud.file("box", "New").isDirectory());

        manager.renameItem(item("file", "a.txt"), "a2.txt");
        AndroidHost.waitFor(() -> cloud.file("box", "a2.txt").exists());
        assertFalse(cloud.file("box", "a.txt").exists());

        manager.copyItems("Docs", Collections.singletonList(item("file", "a2.txt")));
        AndroidHost.waitFor(() -> cloud.file("box", "Docs/a2.txt").exists());
        // Copying leaves the source in place.
        assertTrue(cloud.file("box", "a2.txt").exists());

        // processItems moves here: the file ends up in New and is gone from the root.
        manager.processItems("New", Collections.singletonList(item("file", "b.txt")));
        AndroidHost.waitFor(() -> cloud.file("box", "New/b.txt").exists());
        assertFalse(cloud.file("box", "b.txt").exists());

        manager.deleteItems(Collections.singletonList(item("file", "a2.txt")));
        AndroidHost.waitFor(() -> !cloud.file("box", "a2.txt").exists());
        assertFalse(cloud.file("box", "a2.txt").exists());
        // By now a.txt has been renamed and then deleted, and b.txt has been moved, so only the
        // two folders remain in the root listing.
        AndroidHost.waitFor(() -> sorted(CloudHost.shownNames(activity)).equals(Arrays.asList("Docs", "New")));
        assertEquals(Arrays.asList("Docs", "New"), sorted(CloudHost.shownNames(activity)));
    }

    /** Offline, loadFolder says it could not load and the browser stays empty. */
    @Test
    public void offlineLoadsNothing() throws Exception {
        cloud.make("box", "a.txt", "alpha");
        CloudHost.goOffline();
        // Going offline before the screen opens leaves the list empty from the start.
        FragmentActivity activity = CloudHost.openDetails("BOX", "Local User");
        assertTrue(CloudHost.shownNames(activity).isEmpty());
        BoxCloudManager manager = new BoxCloudManager(activity, null, (CloudFileListView) CloudHost.fragment(activity), new PaperCache<>("box-test"));
        assertFalse(manager.loadFolder("0", false));
    }

    /** The item as the Box API describes it (id: its path in the account folder). */
    private static BoxItem item(String type, String path) {
        // item("file", "a.txt") parses {"type":"file","id":"a.txt","name":"a.txt"}, so the name
        // repeats the path.
        return BoxItem.createBoxItemFromJson("{\"type\":\"" + type + "\",\"id\":\"" + path + "\",\"name\":\"" + path + "\"}");
    }

    private static List<String> sorted(List<String> names) {
        // Sorts a copy, so the list it was given is left unchanged.
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }
}
