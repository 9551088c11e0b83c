/*
 * Starts MainActivity through its intents and checks where each leads. ACTION_OPEN_FILE, carrying
 * a folder path in KEY_PATH_FILE, shows that folder in a file fragment, and back from there
 * finishes the activity at once. A plain launch shows the home fragment, ACTION_SETTING given to
 * onNewIntent starts SettingActivity, and back at home only finishes after the prompt's positive
 * button.
 */
package com.app.resource.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.resource.activities.base.BaseFileFragment;
import com.app.resource.activities.main.home.HomeFragmentNew;
import com.app.resource.activities.setting.SettingActivity;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * MainActivity's intents open their screens, back leaves an opened folder, and at home back asks
 * before leaving the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRoutingTest {

    @Test
    public void openFileIntentShowsTheFolderAndBackFinishes() throws Exception {
        AndroidHost.prepare();
        File folder = new File(Environment.getExternalStorageDirectory(), "Notes");
        folder.mkdirs();
        // Two files, so the folder's list must hold exactly two rows.
        assertTrue(new File(folder, "a.txt").createNewFile() && new File(folder, "b.txt").createNewFile());
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("ACTION_OPEN_FILE").putExtra("KEY_PATH_FILE", folder.getPath());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof BaseFileFragment);
        RecyclerView list = shown.getView().findViewById(R.id.list_item);
        // The folder loads asynchronously; this waits until the adapter exists and holds both
        // files.
        AndroidHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        // With the folder opened straight from the intent, back finishes the activity rather than
        // returning home.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingIntentAndExitPrompt() throws Exception {
        MainActivity activity = (MainActivity) AndroidHost.launch().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragmentNew);

        // Called directly, as when the intent reaches the activity while it runs.
        activity.onNewIntent(new Intent(activity, MainActivity.class).setAction("ACTION_SETTING"));
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        // The first back at home does not finish; it shows the prompt instead.
        assertFalse(activity.isFinishing());
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted before finishing is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
