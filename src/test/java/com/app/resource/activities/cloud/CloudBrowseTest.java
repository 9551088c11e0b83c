/*
 * Browses each cloud provider's folders in DetailsCloudActivity, reached through
 * CloudScreen.browse. Box and OneDrive read local roots set on their SDKs, while Dropbox and Drive
 * are served by CloudHost from its provider roots. The shared browse and gridAndList routines take
 * a root folder, the provider constant and that provider's view ids, so one sequence runs for all
 * four providers. Files are written straight into the root, and the list and breadcrumb rows are
 * then read back by name. The last test feeds the Drive browser's chooser and consent results by
 * hand.
 */
package com.app.resource.activities.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.CloudUserDb;

import com.app.resource.activities.base.FileScreen;
import com.app.resource.models.UserAccount;
import com.blankj.utilcode.util.SPUtils;
import com.box.androidsdk.content.BoxConfig;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.CloudHost;
import com.topdev.filemanager.R;
import com.topdev.filemanager.Toasts;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.ReflectionHelpers;

/**
 * A provider's folders browsed from the account list: listing, opening folders, breadcrumbs,
 * back, refresh and the grid/list switch.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBrowseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudHost host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
        BoxConfig.setLocalRoot(null);
        OneDriveClient.setLocalRoot(null);
        CloudScreen.reset();
        SPUtils.getInstance().remove("cloud_server");
        SPUtils.getInstance().remove("GOOGLE_ACCOUNT_NAME");
    }

    /**
     * Finds the row by its shown name and taps it; a missing name fails with that name instead of
     * tapping row -1.
     */
    private static void tap(RecyclerView list, String name) {
        int index = FileScreen.rowIndex(list, name);
        assertTrue("no row " + name, index >= 0);
        FileScreen.tapRow(list, index, false);
    }

    /**
     * Joins the breadcrumb titles, each prefixed with a slash, so the root gives an empty string
     * and two levels give /Docs/Inner. The RecyclerView is measured and laid out at 1080 by 200
     * first, because child views exist only for laid-out positions.
     */
    private static String crumbs(RecyclerView folders) {
        StringBuilder out = new StringBuilder();
        folders.measure(0, 0);
        folders.layout(0, 0, 1080, 200);
        for (int i = 0; i < folders.getChildCount(); i++) {
            out.append('/').append(((TextView) folders.getChildAt(i).findViewById(R.id.title)).getText());
        }
        return out.toString();
    }

    /** Lists the provider's root, opens two folder levels, goes back by crumb and by button, refreshes. */
    private static void browse(File root, int provider, int listId, int refreshId) throws Exception {
        // The tree is Docs holding an empty Inner and a.txt, plus b.txt at the root; the empty
        // Inner lets the empty view be checked.
        new File(root, "Docs/Inner").mkdirs();
        new File(root, "Docs/a.txt").createNewFile();
        new File(root, "b.txt").createNewFile();

        DetailsCloudActivity details = CloudScreen.browse(provider);
        RecyclerView list = details.findViewById(listId);
        RecyclerView crumbs = details.findViewById(R.id.list_folder);
        // The root listing holds only direct children, Docs and b.txt, not the files nested under
        // Docs.
        CloudScreen.waitForNames(list, "Docs", "b.txt");

        tap(list, "Docs");
        CloudScreen.waitForNames(list, "Inner", "a.txt");
        assertEquals("/Docs", crumbs(crumbs));
        tap(list, "Inner");
        CloudScreen.waitForNames(list);
        assertEquals(View.VISIBLE, details.findViewById(R.id.empty_view).getVisibility());
        assertEquals("/Docs/Inner", crumbs(crumbs));

        // The first crumb is Docs, so tapping it from Inner goes up one level; the main looper is
        // idled so the click is handled.
        crumbs.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        CloudScreen.waitForNames(list, "Inner", "a.txt");
        assertEquals("/Docs", crumbs(crumbs));

        // The back button goes from Docs to its parent, the root, where no crumbs remain.
        details.findViewById(R.id.button_back_parent).performClick();
        CloudScreen.waitForNames(list, "Docs", "b.txt");
        assertEquals("", crumbs(crumbs));

        // c.txt is written after the listing loaded and must appear after the pull on refreshId,
        // which shows the refresh reloads from storage.
        new File(root, "c.txt").createNewFile();
        CloudScreen.pull(details.findViewById(refreshId));
        CloudScreen.waitForNames(list, "Docs", "b.txt", "c.txt");

        // Back at the root closes the browser.
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }

    @Test
    public void boxFoldersOpenThroughRowsCrumbsBackAndRefresh() throws Exception {
        // TemporaryFolder gives each test a fresh, empty root, so only the files browse creates
        // are listed.
        File root = tmp.newFolder("box");
        BoxConfig.setLocalRoot(root);
        browse(root, CloudScreen.BOX, R.id.rv_cloud_box, R.id.srl_cloud_box);
    }

    @Test
    public void oneDriveFoldersOpenThroughRowsCrumbsBackAndRefresh() throws Exception {
        File root = tmp.newFolder("onedrive");
        OneDriveClient.setLocalRoot(root);
        browse(root, CloudScreen.ONE_DRIVE, R.id.rv_cloud_one_drive, R.id.srl_cloud_one_drive);
    }

    @Test
    public void dropboxFoldersOpenThroughRowsCrumbsBackAndRefresh() throws Exception {
        host = CloudHost.start();
        // host.file with an empty path is the server's root for that provider, so files made there
        // are what the browser lists.
        browse(host.file("dropbox", ""), CloudScreen.DROPBOX, R.id.rv_cloud_dropbox, R.id.srl_cloud_dropbox);
    }

    @Test
    public void googleDriveFoldersOpenThroughRowsCrumbsBackAndRefresh() throws Exception {
        host = CloudHost.start();
        browse(host.file("drive", ""), CloudScreen.GOOGLE, R.id.rv_cloud_google, R.id.srl_cloud_google);
    }

    /** The toolbar's grid/list item switches the list's layout, the stored mode and the item offered. */
    @Test
    public void gridAndListItemsSwitchTheLayoutAndTheStoredMode() throws Exception {
        File root = tmp.newFolder("box");
        BoxConfig.setLocalRoot(root);
        gridAndList(root, CloudScreen.BOX, R.id.rv_cloud_box);
    }

    @Test
    public void dropboxGridAndListItemsSwitchTheLayout() throws Exception {
        host = CloudHost.start();
        gridAndList(host.file("dropbox", ""), CloudScreen.DROPBOX, R.id.rv_cloud_dropbox);
    }

    @Test
    public void googleDriveGridAndListItemsSwitchTheLayout() throws Exception {
        host = CloudHost.start();
        gridAndList(host.file("drive", ""), CloudScreen.GOOGLE, R.id.rv_cloud_google);
    }

    private static void gridAndList(File root, int provider, int listId) throws Exception {
        // GRID_VIEW is removed so the first layout comes from the default, which the assertions
        // below show is the grid.
        SPUtils.getInstance().remove("GRID_VIEW");
        // Creates a host root that may not exist yet; the Box temporary folder already exists, so
        // here it changes nothing.
        root.mkdirs();
        new File(root, "b.txt").createNewFile();
        DetailsCloudActivity details = CloudScreen.browse(provider);
        RecyclerView list = details.findViewById(listId);
        CloudScreen.waitForNames(list, "b.txt");
        Menu menu = shadowOf(details).getOptionsMenu();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // The menu offers only the mode not in use: list_view while in grid, grid_view while in
        // list.
        assertTrue(menu.findItem(R.id.list_view).isVisible());
        assertFalse(menu.findItem(R.id.grid_view).isVisible());

        shadowOf(details).clickMenuItem(R.id.list_view);
        ShadowLooper.idleMainLooper();
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);
        // Each read uses the opposite default (true here, false below), so the check passes only
        // if the switch actually wrote GRID_VIEW.
        assertFalse(SPUtils.getInstance().getBoolean("GRID_VIEW", true));
        assertTrue(menu.findItem(R.id.grid_view).isVisible());
        assertFalse(menu.findItem(R.id.list_view).isVisible());
        // The row is checked again after the layout swap to show the list still holds b.txt.
        CloudScreen.waitForNames(list, "b.txt");

        shadowOf(details).clickMenuItem(R.id.grid_view);
        ShadowLooper.idleMainLooper();
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(SPUtils.getInstance().getBoolean("GRID_VIEW", false));
    }

    /**
     * The Drive browser with no account chosen on this device opens the account chooser on its
     * activity; the pick becomes the Drive account and the root is asked for. A refused consent
     * screen (also an activity result) is told to the user. Only this machine's closed port
     * answers for Drive, so the root stays empty.
     */
    @Test
    public void googleBrowserTakesTheChooserAndConsentResults() throws Exception {
        // The stored Drive account name is removed so the browser has to ask for one, and the
        // server address points where nothing answers, so the root listing comes back empty.
        SPUtils.getInstance().put("cloud_server", "127.0.0.1:9");
        SPUtils.getInstance().remove("GOOGLE_ACCOUNT_NAME");
        Application app = RuntimeEnvironment.getApplication();
        // GET_ACCOUNTS is granted beforehand, so the browser goes straight to the chooser without
        // asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // This Google Drive account is the only one in CloudUserDb, so it is row 0 of the list.
        new CloudUserDb(app).insertAccount(new UserAccount("GOOGLE_DRIVE", "Google Drive", "me@example.com"));

        CloudActivity cloud = CloudScreen.accounts();
        DetailsCloudActivity details = CloudScreen.open(cloud, 0);
        // The device account is registered after the browser opened and before the chooser result
        // is delivered.
        shadowOf(AccountManager.get(details))
                .addAccount(new Account("me@example.com", "com.google"));
        ShadowActivity shadow = shadowOf(details);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(1000, chooser.requestCode);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        // The picked name must be kept under GOOGLE_ACCOUNT_NAME.
        assertEquals("me@example.com", SPUtils.getInstance().getString("GOOGLE_ACCOUNT_NAME"));
        TextView empty = details.findViewById(R.id.empty_title_view);
        // The wait needs both the no-files text and a dismissed latest dialog, so the failed root
        // request has ended before the consent result is sent.
        AndroidHost.waitFor(() -> details.getString(R.string.txt_no_files).equals(empty.getText().toString())
                && !CloudScreen.latestDialog().isShowing());
        assertEquals(details.getString(R.string.txt_no_files), empty.getText().toString());

        // dispatchActivityResult cannot be called from the test directly, so ReflectionHelpers
        // invokes it with who consent, request code 1007, RESULT_CANCELED and no data.
        ReflectionHelpers.callInstanceMethod(Activity.class, details, "dispatchActivityResult",
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, 1007),
                ClassParameter.from(int.class, Activity.RESULT_CANCELED),
                ClassParameter.from(Intent.class, null),
                ClassParameter.from(String.class, "consent"));
        ShadowLooper.idleMainLooper();
        // The refusal reaches the user as a toast with lbl_authenticate_failed, read after idling.
        assertEquals(details.getString(R.string.lbl_authenticate_failed), Toasts.latest());
    }
}
