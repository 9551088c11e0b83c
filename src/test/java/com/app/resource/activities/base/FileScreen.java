package com.app.resource.activities.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.resource.activities.main.MainActivity;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.PopupHost;
import com.topdev.filemanager.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The local file browser as a user drives it: a folder opened in MainActivity, taps on its rows and
 * their popups, the dialogs' fields and buttons, and the services the app starts, run as Android
 * runs them on the intents the app sends.
 */
public final class FileScreen {
    public final MainActivity activity;
    public final BaseFileFragment fragment;
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

    private FileScreen(MainActivity activity) {
        this.activity = activity;
        this.fragment = (BaseFileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** MainActivity started on the folder, as the app's own "open file" intent does, with its rows shown. */
    public static FileScreen open(File folder) throws Exception {
        AndroidHost.prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("ACTION_OPEN_FILE").putExtra("KEY_PATH_FILE", folder.getPath());
        FileScreen screen = new FileScreen(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
        screen.waitForRows(folder.list().length);
        return screen;
    }

    public RecyclerView list() {
        return fragment.getView().findViewById(R.id.list_item);
    }

    public void waitForRows(int count) throws InterruptedException {
        AndroidHost.waitFor(() -> list().getAdapter() != null && list().getAdapter().getItemCount() == count
                && list().getChildCount() == count);
    }

    /** The browser MainActivity shows now. */
    public static FileScreen of(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        return new FileScreen(activity);
    }

    /** Index of the row showing this name in a list laid out on screen, or -1. */
    public static int rowIndex(RecyclerView list, String name) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_name_folder);
            if (title != null && name.equals(title.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Taps a row, or its options button. */
    public static void tapRow(RecyclerView list, int index, boolean options) {
        View row = list.getChildAt(index);
        (options ? row.findViewById(R.id.item_more_option) : row).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The row showing this name. */
    public View row(String name) {
        RecyclerView list = list();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = child.findViewById(R.id.item_name_folder);
            if (title != null && name.equals(title.getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the row's options button, then the popup entry with this id. */
    public void rowMenu(String name, int itemId) {
        row(name).findViewById(R.id.item_more_option).performClick();
        PopupHost.clickItem(itemId);
    }

    /** Zips the row, through its popup, into an archive of this name, and runs the service. */
    public void zip(String name, String archive) throws Exception {
        rowMenu(name, R.id.action_zip_file);
        answer(archive);
        runServices();
    }

    /** Taps the archive's row, confirms, names the folder to extract into, and runs the service. */
    public void extract(String archive, String folder) throws Exception {
        row(archive).performClick();
        answer(null);
        answer(folder);
        runServices();
    }

    /** In the copy/move picker, opens the folder of this name. */
    public void pickFolder(MaterialDialog picker, String name) {
        openFolder((RecyclerView) picker.findViewById(R.id.rv_folder_list), name);
    }

    /**
     * Copies or moves the row (itemId picks which) into the internal-storage folder reached by
     * opening these folder names in turn, and confirms.
     */
    public void copyOrMoveInto(String name, int itemId, String... folders) {
        rowMenu(name, itemId);
        MaterialDialog picker = dialog();
        picker.findViewById(R.id.ll_target_internal).performClick();
        for (String folder : folders) {
            pickFolder(picker, folder);
        }
        answer(null);
    }

    /** In a folder picker's list (local or cloud), opens the folder of this name. */
    public static void openFolder(RecyclerView folders, String name) {
        folders.measure(0, 0);
        folders.layout(0, 0, 1080, 1920);
        for (int i = 0; i < folders.getChildCount(); i++) {
            TextView title = folders.getChildAt(i).findViewById(R.id.tv_name_folder);
            if (name.equals(title.getText().toString())) {
                folders.getChildAt(i).findViewById(R.id.view_group_item_folder).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("picker shows no folder " + name);
    }

    public static MaterialDialog dialog() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    /** Types into the shown dialog's field and presses its positive button. */
    public static void answer(String text) {
        MaterialDialog dialog = dialog();
        if (text != null) {
            dialog.getInputEditText().setText(text);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs every service the app has started, and those they start in turn, as Android would: one
     * instance per service, onStartCommand for plain services, onHandleIntent then onDestroy for
     * IntentServices. Returns the number of intents handled.
     */
    public int runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int handled = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            handled++;
            if (intent.getComponent() == null) continue; // another app's service (billing), not ours
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(controller.get(), intent);
                controller.destroy();
            } else {
                ServiceController<? extends Service> controller = running.get(type);
                if (controller == null) {
                    controller = Robolectric.buildService(type, intent).create();
                    running.put(type, controller);
                }
                controller.withIntent(intent).startCommand(0, handled);
            }
            ShadowLooper.idleMainLooper();
        }
        return handled;
    }

    /** Lets the list reload after a change until it shows exactly these names. */
    public void shows(String... names) throws InterruptedException {
        java.util.List<String> want = java.util.Arrays.asList(names);
        for (int i = 0; i < 100 && !want.equals(names()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        org.junit.Assert.assertEquals(want, names());
    }

    /** The names of the rows, in list order. */
    public java.util.List<String> names() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (com.app.resource.models.actionfile.FileInfo file : fragment.fileAdapter.getFiles()) {
            names.add(file.getName());
        }
        return names;
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
