/*
 * Launches the app with two indexed images in DCIM and checks the navigation drawer: the toolbar's
 * menu icon, the version label, the hidden junk-clean row, and what each row opens. Every tap goes
 * through tap, which clicks a view and then advances the main looper so delayed work from the
 * click runs before the check. Rows that start activities are checked through the shadow's
 * started-activity queue. The email row is checked through the latest dialog, and the images row
 * through the fragment placed in the container.
 */
package com.app.resource.activities.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.resource.activities.base.BaseFileFragment;
import com.app.resource.activities.cloud.CloudActivity;
import com.app.resource.activities.setting.SettingActivity;
import com.app.resource.activities.storage.StorageActivity;
import com.app.resource.webserver.AndroidWebServiceActivity;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The toolbar shows the drawer's menu button, the drawer the app's version, and each drawer row opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    /**
     * Clears what index registered, so the next test starts from an empty media index.
     */
    @After
    public void tearDown() {
        MediaStoreHost.reset();
    }

    /**
     * Clicks the view with the given id and moves the main looper's clock 400 ms forward, which
     * runs the work the click posted with a delay up to then; a check made right after
     * performClick could run before that work.
     */
    private static void tap(Activity activity, int row) {
        activity.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // Two images indexed under DCIM give the images screen something to list at the end.
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        File a = new File(dcim, "a.jpg");
        File b = new File(dcim, "b.jpg");
        assertTrue(a.createNewFile() && b.createNewFile());
        MediaStoreHost.index(a, b);
        AppCompatActivity activity = (AppCompatActivity) AndroidHost.launch().get();

        // The toolbar shows the menu button that opens the drawer.
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        // The drawer names the installed version and shows no row that nothing handles.
        assertEquals(activity.getString(R.string.app_version) + " 1.0",
                ((TextView) activity.findViewById(R.id.tv_version_settings)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_junk_clean_settings).getVisibility());

        // screens[i] is the activity expected from rows[i], so the two arrays must keep the same
        // length and order.
        Class<?>[] screens = {StorageActivity.class, SettingActivity.class, CloudActivity.class, AndroidWebServiceActivity.class};
        int[] rows = {R.id.ll_store_settings, R.id.ll_settings, R.id.ll_cloud_settings, R.id.ll_PcFile_Settings};
        for (int i = 0; i < rows.length; i++) {
            tap(activity, rows[i]);
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // start caused by its own tap.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        tap(activity, R.id.ll_recover_email);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Closed before the next tap, so a later dialog check can't find this one still showing.
        ShadowDialog.getLatestDialog().dismiss();

        tap(activity, R.id.ll_images_settings);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof BaseFileFragment);
        RecyclerView list = shown.getView().findViewById(R.id.list_item);
        // The file list fills its adapter in the background; waitFor polls until at least one of
        // the two images is listed.
        AndroidHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertTrue(list.getAdapter().getItemCount() > 0);
    }
}
