/*
 * Drives the cloud account screen through CloudScreen helpers, adding accounts through each
 * provider's sign-in, then removing, opening and re-adding them. Box and OneDrive are signed in
 * against a local CloudHost, Dropbox through its authorization screen and a resume, and Google
 * through a permission request and the platform account chooser. The main thing checked is the row
 * count of the list adapter, read through CloudScreen.rows. Waits go through AndroidHost.waitFor,
 * because rows appear only after each sign-in completes. tearDown stops the host and clears the
 * local roots, CloudScreen's state and the saved server address, Dropbox token and Google account
 * name, so one test's sign-ins never leak into the next.
 */
package com.app.resource.activities.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.data.CloudUserDb;

import com.app.resource.activities.cloud.fragment.CloudOneDriveFragment;
import com.app.resource.models.UserAccount;
import com.blankj.utilcode.util.SPUtils;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.models.BoxSession;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.CloudHost;
import com.topdev.filemanager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The cloud tile's account list: an account added per provider through its sign-in, one
 * removed, one opened in its browser.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {
    /**
     * Gives each test a fresh directory that is deleted afterwards; signingInAgainKeepsOneRow uses
     * it as Box's local root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only the test that starts a host sets this field, so tearDown checks it for null.
     */
    private CloudHost host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
        // The local roots are static settings that outlive a single test, so they are set back to
        // null.
        BoxConfig.setLocalRoot(null);
        OneDriveClient.setLocalRoot(null);
        CloudScreen.reset();
        SPUtils.getInstance().remove("cloud_server");
        SPUtils.getInstance().remove("dropbox-access-token");
        SPUtils.getInstance().remove("GOOGLE_ACCOUNT_NAME");
    }

    @Test
    public void accountsAddedPerProviderRemovedAndOpened() throws Exception {
        host = CloudHost.start();
        ActivityController<CloudActivity> screen = CloudScreen.accountScreen();
        CloudActivity cloud = screen.get();
        // The device's Google account, which the platform chooser offers.
        shadowOf(AccountManager.get(cloud)).addAccount(new Account("me@example.com", "com.google"));
        // With no accounts saved, the empty-list label is visible.
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.tv_no_account).getVisibility());

        // Each add waits for the count to reach its next value, so the rows end up in the order of
        // the adds, which the type check below depends on.
        CloudScreen.add(cloud, CloudScreen.BOX);
        AndroidHost.waitFor(() -> CloudScreen.rows(cloud).getCount() == 1);
        CloudScreen.add(cloud, CloudScreen.ONE_DRIVE);
        AndroidHost.waitFor(() -> CloudScreen.rows(cloud).getCount() == 2);
        // Added again while signed in: the account is read once more, and the wait ends.
        CloudScreen.add(cloud, CloudScreen.ONE_DRIVE);
        // The progress dialog is taken right after the add, while it is still the latest one.
        Dialog wait = CloudScreen.latestDialog();
        assertTrue(wait instanceof ProgressDialog);
        AndroidHost.waitFor(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
        // Dropbox: back from its authorization screen, the server names the signed-in account.
        CloudScreen.add(cloud, CloudScreen.DROPBOX);
        // Pausing and resuming the activity plays the return from Dropbox's authorization screen,
        // and the account lookup follows it.
        screen.pause().resume();
        AndroidHost.waitFor(() -> CloudScreen.rows(cloud).getCount() == 3);

        // Google: the accounts permission is asked first, then the account chooser.
        CloudScreen.add(cloud, CloudScreen.GOOGLE);
        ShadowActivity shadow = shadowOf(cloud);
        // The permission request has to come before the chooser. It is answered by granting the
        // permission in the shadow application and also delivering the callback with the same
        // request code.
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        cloud.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        // The chooser is expected under request code 1000, and its result is delivered back
        // through the same intent.
        assertEquals(1000, chooser.requestCode);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@example.com"));
        AndroidHost.waitFor(() -> CloudScreen.rows(cloud).getCount() == 4);
        assertEquals(4, CloudScreen.rows(cloud).getCount());
        assertEquals(View.GONE, cloud.findViewById(R.id.tv_no_account).getVisibility());

        List<String> types = new ArrayList<>();
        // The items' type fields, read in list order, follow the order of the adds; the second
        // OneDrive add left the count at two, so four adds made three of the four rows.
        for (int i = 0; i < 4; i++) types.add(((UserAccount) CloudScreen.rows(cloud).getAdapter().getItem(i)).type);
        assertEquals(Arrays.asList("BOX", "ONE_DRIVE", "DROPBOX", "GOOGLE_DRIVE"), types);
        // Row 2 is the Dropbox account, whose name and address come from the local server's
        // answer.
        assertEquals("Local User", CloudScreen.name(cloud, 2));
        assertEquals("user@localhost", ((TextView) CloudScreen.row(cloud, 2).findViewById(R.id.tv_title_account)).getText().toString());
        assertEquals("me@example.com", ((TextView) CloudScreen.row(cloud, 3).findViewById(R.id.tv_title_account)).getText().toString());

        // Remove the Box account: its row goes, and Box is signed out.
        CloudScreen.row(cloud, 0).findViewById(R.id.iv_menu_cloud).performClick();
        ((AlertDialog) CloudScreen.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the confirm lets the removal reach the list before it is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(3, CloudScreen.rows(cloud).getCount());
        // The Box sign-out is checked through a fresh BoxSession and waited for, since it may
        // finish after the row has gone.
        AndroidHost.waitFor(() -> new BoxSession(cloud).getUserId() == null);
        assertNull(new BoxSession(cloud).getUserId());
        // The database also holds three accounts, so the removal was stored as well as shown.
        assertEquals(3, new CloudUserDb(cloud).getAllAccounts().size());

        // Open the OneDrive account, now the first row.
        String name = CloudScreen.name(cloud, 0);
        DetailsCloudActivity details = CloudScreen.open(cloud, 0);
        assertEquals("ONE_DRIVE", details.getIntent().getStringExtra("KEY_TITLE_CLOUD"));
        assertEquals(name, details.getSupportActionBar().getTitle().toString());
        // With ONE_DRIVE as the title extra, the details container holds a CloudOneDriveFragment.
        assertEquals(CloudOneDriveFragment.class,
                details.getSupportFragmentManager().findFragmentById(R.id.fr_container_details).getClass());
    }

    /**
     * Dropbox signs in on its own authorization screen; back on the list, the signed-in token is
     * taken and the account asked of the server. With no server answering (only this machine's
     * closed port), no row is added and the wait ends.
     */
    @Test
    public void dropboxSignInOpensItsAuthorizationAndNoAnswerAddsNoRow() throws Exception {
        // The server address and token are saved before the screen is built, so the lookup after
        // the resume uses them.
        SPUtils.getInstance().put("cloud_server", "127.0.0.1:9");
        SPUtils.getInstance().put("dropbox-access-token", "local-token");
        ActivityController<CloudActivity> screen = CloudScreen.accountScreen();
        CloudActivity cloud = screen.get();
        CloudScreen.add(cloud, CloudScreen.DROPBOX);
        // The add opens Dropbox's authorization activity; no lookup happens until the resume
        // below.
        Intent auth = shadowOf(cloud).getNextStartedActivity();
        assertEquals("com.dropbox.core.android.AuthActivity", auth.getComponent().getClassName());

        screen.pause().resume();
        Dialog wait = CloudScreen.latestDialog();
        assertTrue(wait instanceof ProgressDialog);
        AndroidHost.waitFor(() -> !wait.isShowing());
        assertFalse(wait.isShowing());
        // The failed lookup adds no row, and the empty-list label stays visible.
        assertEquals(0, CloudScreen.rows(cloud).getCount());
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.tv_no_account).getVisibility());
    }

    /** Signing in again to an account already listed keeps one row for it. */
    @Test
    public void signingInAgainKeepsOneRow() throws Exception {
        // Gives the Box client a fresh directory for this test.
        BoxConfig.setLocalRoot(tmp.newFolder("box"));
        CloudActivity cloud = CloudScreen.accounts();
        CloudScreen.add(cloud, CloudScreen.BOX);
        AndroidHost.waitFor(() -> CloudScreen.rows(cloud).getCount() == 1);
        // An AtomicInteger is used because the observer and the waitFor lambda can only capture an
        // effectively final variable, and this one still has to count.
        AtomicInteger shown = new AtomicInteger();
        // The observer is registered after the first row exists, so it counts only changes caused
        // by the second sign-in.
        CloudScreen.rows(cloud).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.incrementAndGet();
            }
        });
        CloudScreen.add(cloud, CloudScreen.BOX);
        // At least one change shows the second sign-in reached the list; both the list and the
        // database must still hold one account.
        AndroidHost.waitFor(() -> shown.get() > 0);
        assertEquals(1, CloudScreen.rows(cloud).getCount());
        assertEquals(1, new CloudUserDb(cloud).getAllAccounts().size());
    }
}
