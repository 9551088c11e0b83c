/*
 * Checks that the home tile opens the settings and that each switch or dialog changes what other
 * code reads. The first test lists a folder once with hidden files off, then flips the switch in
 * SettingActivity and lists the folder again to see the hidden file appear. The second test starts
 * SettingActivity directly and checks each switch's default. It then follows the service intents
 * and stored values that toggling produces, ending with the download path dialog, whose input
 * findEditText locates.
 */
package com.app.resource.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.cloud.util.AppSettings;
import app.data.FloatingPlayerHelper;

import com.app.resource.activities.base.FileScreen;
import com.app.resource.activities.main.MainActivity;
import com.app.resource.observer.ObserverService;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home tile opens the settings, and what is set there is what the code reading it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void homeTileOpensSettingsAndShowingHiddenFilesListsThem() throws Exception {
        // One visible file and one whose name starts with a dot, so the row count tells whether
        // hidden files are listed: 1 while they are hidden, 2 once they are shown.
        File folder = new File(Environment.getExternalStorageDirectory(), "Keys");
        folder.mkdirs();
        assertTrue(new File(folder, "plain.txt").createNewFile() && new File(folder, ".secret").createNewFile());

        // The folder was shown once before, and its listing is cached.
        AndroidHost.prepare();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("ACTION_OPEN_FILE").putExtra("KEY_PATH_FILE", folder.getPath());
        FileScreen before = FileScreen.of(Robolectric.buildActivity(MainActivity.class, open).setup().get());
        before.waitForRows(1);
        // Only plain.txt is listed while hidden files are off.
        assertEquals(1, before.list().getAdapter().getItemCount());
        // Finishing leaves only the cached listing of Keys behind for the later reopen.
        before.activity.finish();

        Activity main = AndroidHost.launch().get();
        main.findViewById(R.id.ll_setting_home).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        SwitchCompat hidden = settings.findViewById(R.id.sw_show_hidden_files);
        // Hidden files start off, matching the single row seen above.
        assertFalse(hidden.isChecked());
        hidden.performClick();

        // Reopening after the switch lists both files, so the change reaches the listing even
        // though Keys was listed before.
        assertEquals(2, FileScreen.open(folder).list().getAdapter().getItemCount());
    }

    @Test
    public void switchesStartWithTheReadersDefaultsAndDriveTheObserverAndPlayer() throws Exception {
        AndroidHost.prepare();
        // Built without an intent, so the defaults checked are the ones read on a fresh start.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat notify = settings.findViewById(R.id.sw_notify_new_file);
        SwitchCompat clean = settings.findViewById(R.id.sw_clean_associated_app_data);
        SwitchCompat floating = settings.findViewById(R.id.sw_floating_media_player);
        // From Android O on, both observers are off until the user turns them on; the player floats.
        assertFalse(notify.isChecked());
        assertFalse(clean.isChecked());
        assertTrue(floating.isChecked());
        // The helper that reads the floating-player setting agrees with the switch.
        assertTrue(FloatingPlayerHelper.isFloatingPlayerEnabled(settings));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears starts queued earlier, so the next queued start is the one this click causes.
        app.clearStartedServices();
        notify.performClick();
        Intent start = app.getNextStartedService();
        assertEquals(ObserverService.class.getName(), start.getComponent().getClassName());
        assertEquals("com.topdev.filemanager.start_observe", start.getAction());
        // With the other observer off too, turning this one off stops the whole service.
        notify.performClick();
        assertEquals("com.topdev.filemanager.stop_observe_all", app.getNextStartedService().getAction());

        floating.performClick();
        // Turning the floating switch off is read back through the same helper.
        assertFalse(FloatingPlayerHelper.isFloatingPlayerEnabled(settings));

        File downloads = new File(Environment.getExternalStorageDirectory(), "CloudFiles");
        TextView path = settings.findViewById(R.id.tv_cloud_download_path);
        // The download path starts as the public Downloads folder.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), path.getText().toString());
        settings.findViewById(R.id.ll_cloud_download_path).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The path dialog's input is found by walking its view tree.
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(downloads.getPath());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the stored path and the label are both
        // updated before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(downloads.getPath(), AppSettings.getDownloadPath(settings));
        assertEquals(downloads.getPath(), path.getText().toString());
    }

    /**
     * Depth-first search: returns the view itself if it is an EditText, else the first EditText
     * among its children in child order, or null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
