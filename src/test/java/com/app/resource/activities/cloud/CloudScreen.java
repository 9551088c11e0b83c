/*
 * Drives the cloud screens from app start the way a user would, so a test reaches the account list
 * or a provider's browser in one call. accountScreen launches the main activity, taps the cloud
 * tile and builds CloudActivity from the intent that tap recorded. add, rows, row and open then
 * act on that screen, and browse chains them with the extra steps Google and Dropbox need. The
 * remaining helpers read and tap a browser's RecyclerView, dialogs and popups, idling the main
 * looper after each tap so that posted work runs before the next step. reset belongs between
 * tests.
 */
package com.app.resource.activities.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cache.store.CacheRegistry;

import com.app.resource.activities.base.FileScreen;
import com.app.resource.adapters.BaseFileAdapter;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.CloudHost;
import com.topdev.filemanager.PopupHost;
import com.topdev.filemanager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The cloud screens as a user reaches them: the home tile's account list, its add-account chooser
 * and rows, and a provider's browser opened from a row.
 */
final class CloudScreen {
    /** Rows of the add-account chooser, in the order the account list offers them. */
    static final int GOOGLE = 0, DROPBOX = 1, ONE_DRIVE = 2, BOX = 3;

    /**
     * Only static helpers; never instantiated.
     */
    private CloudScreen() {
    }

    /** Drops the listings the browsers cached, which outlive a test like they outlive a screen, and the chosen Google account. */
    static void reset() {
        // Clears the stored Google account name so a later test does not start with an earlier
        // test's choice.
        SPUtils.getInstance().remove("GOOGLE_ACCOUNT_NAME");
        // Each provider's cache is released by its type string, so a provider added later needs
        // its type in this array too.
        for (String type : new String[]{"GOOGLE_DRIVE", "DROPBOX", "ONE_DRIVE", "BOX"}) {
            CacheRegistry.releaseCache(type);
        }
    }

    /** The app started, the cloud tile tapped, the account list shown once its sign-in helpers are ready. */
    static CloudActivity accounts() throws Exception {
        // The controller is dropped here; callers that must pause or resume the screen use
        // accountScreen.
        return accountScreen().get();
    }

    /** The same, keeping the account list's lifecycle in hand. */
    static ActivityController<CloudActivity> accountScreen() throws Exception {
        Activity main = AndroidHost.launch().get();
        main.findViewById(R.id.ll_clound_home).performClick();
        // Robolectric only records the intent a tap starts, so it is fetched and checked here, and
        // the screen is built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the list's views exist once this returns.
        ActivityController<CloudActivity> screen = Robolectric.buildActivity(CloudActivity.class, intent).setup();
        // The screen shows a dialog while its sign-in helpers get ready; the list is ready for
        // taps once the latest dialog is hidden.
        AndroidHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** Taps "add account", then the provider's row of the chooser. */
    static void add(CloudActivity cloud, int provider) {
        cloud.findViewById(R.id.btn_add_account).performClick();
        // The click posts the chooser; idling shows it before it is looked up.
        ShadowLooper.idleMainLooper();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The provider constant serves as child index, position and id, so the chooser's order
        // must stay GOOGLE, DROPBOX, ONE_DRIVE, BOX; for example, BOX clicks the fourth child, at
        // position 3.
        items.performItemClick(items.getChildAt(provider), provider, provider);
        // Runs what the item click posted, such as leaving for a provider's sign-in.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The ListView of added accounts; its adapter count is the number of accounts.
     */
    static ListView rows(CloudActivity cloud) {
        return cloud.findViewById(R.id.lv_cloud_accounts);
    }

    /** The account rows as laid out on screen. */
    static View row(CloudActivity cloud, int position) {
        ListView list = rows(cloud);
        // A ListView has no child views until it is laid out, so getChildAt would return null;
        // measuring and laying out in a 1080 by 1920 frame creates the rows that fit, and position
        // counts among those.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    /**
     * The account name on that row, read after the same layout pass.
     */
    static String name(CloudActivity cloud, int position) {
        return ((TextView) row(cloud, position).findViewById(R.id.tv_name_account)).getText().toString();
    }

    /** Taps an account row and starts the browser it asks for. */
    static DetailsCloudActivity open(CloudActivity cloud, int position) {
        // The tap goes to the row's view_item_account child, not to the row view itself.
        row(cloud, position).findViewById(R.id.view_item_account).performClick();
        Intent intent = shadowOf(cloud).getNextStartedActivity();
        assertEquals(DetailsCloudActivity.class.getName(), intent.getComponent().getClassName());
        // onDevice adds the Google account before setup, so the browser's create already finds it.
        return onDevice(Robolectric.buildActivity(DetailsCloudActivity.class, intent));
    }

    /** Starts the screen with the device's Google account, as every screen of the device sees it. */
    static <T extends Activity> T onDevice(ActivityController<T> screen) {
        // Done before setup, while the screen is only built, so the account exists when the
        // screen's create runs.
        CloudHost.addGoogleAccount(screen.get());
        return screen.setup().get();
    }

    /** A provider's browser reached from app start with one account of that provider added. */
    static DetailsCloudActivity browse(int provider) throws Exception {
        // Kept as a controller because the Dropbox path has to pause and resume it.
        ActivityController<CloudActivity> screen = accountScreen();
        CloudActivity cloud = screen.get();
        if (provider == GOOGLE) {
            // The device's Google account, offered by the platform chooser once the accounts permission is granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
            // Added before the chooser opens, so it has the device account to offer.
            CloudHost.addGoogleAccount(cloud);
        }
        add(cloud, provider);
        // Dropbox signs in by leaving the list for its authorization screen; the list is expected
        // to pick up the new account when it resumes.
        if (provider == DROPBOX) {
            // Back on the list from Dropbox's authorization screen.
            screen.pause().resume();
        }
        if (provider == GOOGLE) {
            // Google's row starts the account chooser for a result. The test expects request code
            // 1000 and answers with RESULT_OK and the device account's name, as the chooser would
            // after a pick.
            ShadowActivity.IntentForResult chooser = shadowOf(cloud).getNextStartedActivityForResult();
            assertEquals(1000, chooser.requestCode);
            shadowOf(cloud).receiveResult(chooser.intent, Activity.RESULT_OK,
                    new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, CloudHost.GOOGLE_ACCOUNT));
        }
        // The account is added asynchronously. With exactly one account, it sits at row 0, which
        // open taps; an account left from earlier would make the count 2, and the wait would not
        // be met.
        AndroidHost.waitFor(() -> rows(cloud).getAdapter().getCount() == 1);
        return open(cloud, 0);
    }

    /** Waits until the list shows exactly these names, in any order. */
    static void waitForNames(RecyclerView list, String... names) throws InterruptedException {
        // Both sides are sorted, so screen order does not matter but duplicates do: a list of a
        // and a does not match a single a. The assert repeats the check so a mismatch fails with
        // both lists shown.
        AndroidHost.waitFor(() -> names(list).equals(sorted(names)));
        assertEquals(sorted(names), names(list));
    }

    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // A list with no adapter, or one that is hidden, counts as showing no names, so
        // waitForNames with no names matches it.
        if (list.getAdapter() == null || list.getVisibility() != View.VISIBLE) return out;
        BaseFileAdapter adapter = (BaseFileAdapter) list.getAdapter();
        // Reads the adapter's model, not the bound views, so rows scrolled off screen are
        // included.
        for (int i = 0; i < adapter.getItemCount(); i++) out.add(adapter.getFileAt(i).getName());
        Collections.sort(out);
        return out;
    }

    private static List<String> sorted(String... names) {
        // Copied so that sorting does not reorder the caller's varargs array, which Arrays.asList
        // writes through to.
        List<String> out = new ArrayList<>(Arrays.asList(names));
        Collections.sort(out);
        return out;
    }

    /** The pull-to-refresh gesture's end: the layout spins and tells its listener. */
    static void pull(SwipeRefreshLayout layout) {
        // setRefreshing(true) only shows the spinner and never calls the listener, so the listener
        // is read from the layout's private mListener field and called directly, as a finished
        // swipe would.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener)
                ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        ShadowLooper.idleMainLooper();
    }

    static Dialog latestDialog() {
        // Idles first, so a dialog whose show was posted is the latest one.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** The index of the row showing this name in the browser's list, laid out on screen. */
    static int index(RecyclerView list, String name) {
        int index = FileScreen.rowIndex(list, name);
        // A negative index means no row has this name; the message names it.
        assertTrue("no row " + name, index >= 0);
        return index;
    }

    /** Taps a row's options button, then the popup entry with this id. */
    static void rowMenu(RecyclerView list, String name, int itemId) {
        // The row is found by name first, so a missing name fails with that name rather than
        // tapping another row.
        FileScreen.tapRow(list, index(list, name), true);
        PopupHost.clickItem(itemId);
    }

    /** Taps the create button, then the chooser's entry (0 folder, 1 text file, 2 upload). */
    static void create(DetailsCloudActivity details, int entry) {
        details.findViewById(R.id.button_create_folder).performClick();
        ListView items = ((AlertDialog) latestDialog()).getListView();
        // The entry number serves as child index, position and id; for example, 1 clicks the
        // second child, the text file.
        items.performItemClick(items.getChildAt(entry), entry, entry);
        ShadowLooper.idleMainLooper();
    }

    /** In the shown folder picker, waits for and opens the folder of this name, then presses OK. */
    static void pickFolder(String name) throws InterruptedException {
        // Idles so that the posted picker is among the shown dialogs.
        latestDialog();
        // The picker, under the wait dialog a provider may show while it lists the folders.
        AlertDialog picker = null;
        // Later matches overwrite earlier ones, so the most recently shown picker wins; if none is
        // showing, picker stays null and the lookup below fails.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(R.id.picker_list_folder) != null) {
                picker = (AlertDialog) dialog;
            }
        }
        // A final copy, so the lambdas below can capture it.
        AlertDialog shown = picker;
        RecyclerView folders = shown.findViewById(R.id.picker_list_folder);
        // The folder list appears only once the provider has listed the folders, so this waits for
        // an adapter and visibility.
        AndroidHost.waitFor(() -> folders.getAdapter() != null && folders.getVisibility() == View.VISIBLE);
        FileScreen.openFolder(folders, name);
        // Opening reloads the list. The wait ends when either the list or the
        // picker_suggest_selected view is visible, whichever the opened folder leads to.
        AndroidHost.waitFor(() -> folders.getVisibility() == View.VISIBLE
                || shown.findViewById(R.id.picker_suggest_selected).getVisibility() == View.VISIBLE);
        // OK chooses the folder now open in the picker.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
