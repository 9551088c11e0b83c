/*
 * Robolectric tests check that removing a package brings up a dialog listing the folders it left
 * behind, and that the clean button deletes only the checked folders. Each test clears SPUtils and
 * turns on the clean switch. It then launches the app and passes every started-service intent to
 * one ObserverService controller through deliverStarts, so the service is running before any
 * package broadcast is sent. The second test shows three things: an update's removal offers
 * nothing, a standard folder is not offered even when the package name contains it, and "don't
 * show again" stops the service. tearDown resets the media index so indexed files don't carry
 * over.
 */
package com.app.resource.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.resource.observer.ObserverService;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;

import java.io.File;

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
 * After an app is removed, the overlay lists the folders it left and clean deletes the checked
 * ones.
 */
@RunWith(RobolectricTestRunner.class)
public class UninstallIntentReceiverTest {
    /**
     * The label given to this package below is "SketchPad", and the first test expects the folder
     * "Sketch Pad" to be offered for it alongside the package's Android/data folder.
     */
    private static final String PKG = "com.example.sn2";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This stays null until deliverStarts sees the first ObserverService intent. It is then
     * reused, so every later start reaches the same service instance that the final
     * isStoppedBySelf check reads.
     */
    private ServiceController<ObserverService> controller;
    /**
     * Each delivered start gets the next id (1, 2, ...), as the system would number them.
     */
    private int startId;

    @After
    public void tearDown() {
        MediaStoreHost.reset();
    }

    /** Hands the observer service every intent the app started it with, as Android does. */
    private void deliverStarts() {
        Intent next;
        // This drains the queue of started-service intents until it returns null. Intents for any
        // other service are taken off the queue and dropped.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && ObserverService.class.getName().equals(next.getComponent().getClassName())) {
                if (controller == null) {
                    // create() runs only once. Later intents only go through startCommand.
                    controller = Robolectric.buildService(ObserverService.class, next).create();
                }
                controller.withIntent(next).startCommand(0, ++startId);
            }
        }
    }

    /**
     * mkdirs leaves an existing folder alone, but the assertion fails the test if the file already
     * existed.
     */
    private static File make(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    private TextView pathOf(RecyclerView list, int row) {
        // The row's item_create_time view holds the folder path that the assertions compare. Rows
        // are read by child index, which works here because both rows are laid out.
        return list.getChildAt(row).findViewById(R.id.item_create_time);
    }

    @Test
    public void removedAppsFoldersAreListedAndCheckedOnesCleaned() throws Exception {
        // Clearing the settings keeps values stored by other tests out of this one.
        SPUtils.getInstance().clear();
        // As the settings screen's "clean data left by uninstalled apps" switch stores it.
        SPUtils.getInstance().put("clean_associated_app_data", true);
        File root = Environment.getExternalStorageDirectory();
        File data = new File(root, "Android/data/" + PKG);
        make(data, "cache.bin");
        File named = new File(root, "Sketch Pad");
        File shot = make(named, "a.png");
        // The png is indexed so the final query can show that its media index row goes away with
        // the folder.
        MediaStoreHost.index(shot);
        File other = new File(root, "Notes");
        // Notes has nothing to do with the package, so it must survive the clean.
        make(other, "b.txt");

        AndroidHost.launch();
        deliverStarts();

        // The package is installed and announced as added before it is removed, while the package
        // manager can still return its label. After deletePackage it can no longer be looked up.
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.nonLocalizedLabel = "SketchPad";
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", PKG, null)));
        ShadowLooper.idleMainLooper();
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", PKG, null)));
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.list_file);
        assertEquals(2, list.getChildCount());
        assertEquals(data.getPath(), pathOf(list, 0).getText().toString());
        // The Android/data row starts checked and the name-matched folder starts unchecked.
        // Clicking row 1 below checks it, so both rows are cleaned.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.item_toggle_select)).isChecked());
        assertEquals(named.getPath(), pathOf(list, 1).getText().toString());
        assertFalse(((CheckBox) list.getChildAt(1).findViewById(R.id.item_toggle_select)).isChecked());

        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.button_clean).performClick();
        // The folders disappear only some time after the click, so this polls until both are gone
        // instead of asserting at once.
        AndroidHost.waitFor(() -> !data.exists() && !named.exists());

        assertFalse(dialog.isShowing());
        assertFalse(data.exists());
        assertFalse(named.exists());
        assertTrue(other.exists());
        // The query matches the png's path in the DATA column. A count of 0 means the index entry
        // was removed along with the file.
        try (Cursor indexed = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{shot.getPath()}, null)) {
            assertEquals(0, indexed.getCount());
        }
    }

    /**
     * When replacing is true, the broadcast is the removal half of a package update.
     */
    private void removed(String pkg, boolean replacing) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void updatesAndStandardFoldersAreSkippedAndDontShowAgainStopsTheOffer() throws Exception {
        SPUtils.getInstance().clear();
        SPUtils.getInstance().put("clean_associated_app_data", true);
        File root = Environment.getExternalStorageDirectory();
        File data = new File(root, "Android/data/com.example.musicbox");
        make(data, "cache.bin");
        make(new File(root, "Music"), "a.mp3");
        AndroidHost.launch();
        deliverStarts();
        // Later checks count dialogs relative to this number, since others may already have been
        // shown.
        int shown = ShadowDialog.getShownDialogs().size();

        // The removal half of an update offers nothing.
        removed("com.example.musicbox", true);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // "Music" is in the package name but is a standard folder, so only the data folder is offered.
        removed("com.example.musicbox", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list_file);
        // The adapter's item count is used here, so the check does not depend on how many rows are
        // laid out.
        assertEquals(1, list.getAdapter().getItemCount());
        ((CheckBox) dialog.findViewById(R.id.cb_dont_show_again)).setChecked(true);
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(data.exists());
        // Both watchers are now off, so the service is told to stop altogether.
        deliverStarts();
        // The controller was set by the first deliverStarts. The stop request only arrives as a
        // new start intent, which is why deliverStarts runs again first.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        removed("com.example.musicbox", false);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }
}
