/*
 * Drives the Google Drive browser end to end under Robolectric. Each test starts a CloudHost and
 * seeds files in its "drive" area, then opens the browser activity. It checks both the names the
 * fragment shows and the files the host holds. Changes go through a GoogleDriveCloudManager built
 * on that activity and its fragment, while the item helper looks up Drive metadata with its own
 * Drive client so the manager is handed real ids. The manager's work finishes after the call
 * returns, so every change is followed by AndroidHost.waitFor on the host's state before the
 * assertion.
 */
package app.cloud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import androidx.fragment.app.FragmentActivity;

import app.cache.store.PaperCache;
import app.cloud.util.AppSettings;

import com.app.resource.activities.cloud.CloudFileListView;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.CloudHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Google Drive on the cloud server stand-in, signed in as an account of the device: the browser
 * lists My Drive, and the manager's actions, called as CloudGoogleFragment calls them, change it.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveCloudManagerTest {
    /**
     * Started fresh before each test and stopped after it, even when an assertion fails, so files
     * made in one test never reach the next.
     */
    private CloudHost cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudHost.start();
        // Signing in after start makes every test here browse as CloudHost.GOOGLE_ACCOUNT, the
        // same account name the item helper selects for its own lookups.
        CloudHost.signInToDrive();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void browseAndChangeMyDrive() throws Exception {
        // Docs, made with no content, is the folder that later receives the copy.
        cloud.make("drive", "Docs", null);
        cloud.make("drive", "a.txt", "alpha");
        cloud.make("drive", "b.txt", "beta");

        FragmentActivity activity = CloudHost.browse("GOOGLE_DRIVE");
        // Names are sorted before comparing, so only the set of names shown is checked and not the
        // order the list uses.
        assertEquals(Arrays.asList("Docs", "a.txt", "b.txt"), sorted(CloudHost.shownNames(activity)));

        // The manager is built on the activity's own fragment, so its results appear in
        // CloudHost.shownNames as well as on the host.
        GoogleDriveCloudManager manager = new GoogleDriveCloudManager(activity, null, (CloudFileListView) CloudHost.fragment(activity), new PaperCache<>("drive-test"));
        manager.reconnect();
        // "root" names My Drive itself as the parent, the same alias the item helper's query uses.
        manager.createFolder("root", "New");
        AndroidHost.waitFor(() -> CloudHost.shownNames(activity).contains("New"));
        assertTrue(cloud.file("drive", "New").isDirectory());

        // Actions address items by Drive id or File, not by name, so each target is looked up
        // through item just before use; after this rename, a2.txt is found under its new name.
        manager.renameItem(item("a.txt").getId(), "a2.txt");
        AndroidHost.waitFor(() -> cloud.file("drive", "a2.txt").exists());
        assertFalse(cloud.file("drive", "a.txt").exists());

        // Copy takes a list of ids, while move and delete take File objects; after the copy,
        // a2.txt must still be at the root.
        manager.copyItems(item("Docs").getId(), Collections.singletonList(item("a2.txt").getId()));
        AndroidHost.waitFor(() -> cloud.file("drive", "Docs/a2.txt").exists());
        assertTrue(cloud.file("drive", "a2.txt").exists());

        manager.moveItems(item("New").getId(), Collections.singletonList(item("b.txt")));
        AndroidHost.waitFor(() -> cloud.file("drive", "New/b.txt").exists());
        assertFalse(cloud.file("drive", "b.txt").exists());

        manager.deleteItems(Collections.singletonList(item("a2.txt")));
        AndroidHost.waitFor(() -> !cloud.file("drive", "a2.txt").exists());
        assertFalse(cloud.file("drive", "a2.txt").exists());
        // Waiting on the shown names as well as the host confirms the browser refreshed after the
        // last action, and not only that the file left the host.
        AndroidHost.waitFor(() -> sorted(CloudHost.shownNames(activity)).equals(Arrays.asList("Docs", "New")));
        assertEquals(Arrays.asList("Docs", "New"), sorted(CloudHost.shownNames(activity)));
    }

    /** A token the server never issued lists nothing; offline, openFolder says it could not load. */
    @Test
    public void refusedTokenAndOfflineShowNothing() throws Exception {
        cloud.make("drive", "a.txt", "alpha");
        // Set before browse, so the browser presents a token the host never issued.
        GoogleAuthUtil.token = "not-issued";
        FragmentActivity activity = CloudHost.browse("GOOGLE_DRIVE");
        // A condition that never holds only lets pending work run until waitFor gives up, so the
        // empty listing is checked after any load could have finished.
        AndroidHost.waitFor(() -> false);
        assertTrue(CloudHost.shownNames(activity).isEmpty());

        CloudHost.goOffline();
        GoogleDriveCloudManager manager = new GoogleDriveCloudManager(activity, null, (CloudFileListView) CloudHost.fragment(activity), new PaperCache<>("drive-test"));
        assertFalse(manager.openFolder("root", "", false));
    }

    /** A saved account that is no longer on the device opens the account chooser. */
    @Test
    public void accountGoneFromTheDeviceOpensTheChooser() throws Exception {
        FragmentActivity activity = CloudHost.openDetails("GOOGLE_DRIVE", CloudHost.GOOGLE_ACCOUNT);
        // Only the request code of the next activity started for result is checked, not its
        // intent.
        assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /** The item of My Drive with that name, as the Drive API describes it. */
    private static File item(String name) throws Exception {
        // The helper builds its own Drive client with the full drive scope for the signed-in
        // account, aimed at the root URL from AppSettings.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(RuntimeEnvironment.getApplication(), Collections.singletonList("https://www.googleapis.com/auth/drive"));
        credential.setSelectedAccountName(CloudHost.GOOGLE_ACCOUNT);
        Drive drive = new Drive.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), credential)
                .setRootUrl(AppSettings.getDriveRootUrl()).build();
        // Only direct, untrashed children of My Drive are searched, so a file inside Docs or New
        // is never found. The first name match wins, and no match fails the test with an
        // AssertionError.
        for (File file : drive.files().list().setQ("'root' in parents and trashed=false").execute().getFiles()) {
            if (file.getName().equals(name)) return file;
        }
        throw new AssertionError("no " + name);
    }

    /**
     * Sorts a copy, so the list passed in is left as it was.
     */
    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }
}
