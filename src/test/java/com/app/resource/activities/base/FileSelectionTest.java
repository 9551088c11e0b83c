/*
 * Tests on real files in the emulated external storage. Each test creates files and folders,
 * launches the app, opens a list through BaseFileFragmentTest, and triggers selection or menu
 * actions. It then checks the mark each action leaves: the action mode title and selection,
 * clipboard paths, the dialog shown, a started activity or service intent, a bookmark, or the
 * folder the file stack ends in. Dialogs are dismissed as soon as they are read, and no queued
 * service is run, so copies, moves and deletes never touch the files. setUp and tearDown clear
 * what one test could leave for the next: the default cache, indexed media and shared preferences.
 */
package com.app.resource.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import app.cache.store.CacheManager;
import app.cloud.util.ClipboardHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.resource.activities.main.home.HomeFragmentNew;
import com.app.resource.activities.setting.SettingActivity;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.services.ActionWithFileService;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Multi-select with the contextual bar, and the file menu reaching the action each of its
 * items names, on the file lists and on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSelectionTest {

    @Before
    public void setUp() {
        // Lists cached by an earlier test of this process.
        CacheManager.releaseDefaultCache();
    }

    @After
    public void tearDown() {
        // Tests index files through MediaStoreHost, so it is reset after each one.
        MediaStoreHost.reset();
        // Preferences written while a test ran would otherwise carry into the next test.
        SPUtils.getInstance().clear();
    }

    /**
     * Names of the adapter's selected files, in the order getSelectedFiles returns them; the first
     * test expects a.txt before b.txt.
     */
    private static List<String> selected(BaseFileFragment fragment) {
        List<String> names = new ArrayList<>();
        for (FileInfo file : fragment.fileAdapter.getSelectedFiles()) {
            names.add(file.getName());
        }
        return names;
    }

    private static List<String> clipboard(Activity activity) {
        List<String> paths = new ArrayList<>();
        for (FileInfo file : ClipboardHelper.getClipboardFiles(activity)) {
            paths.add(file.getPath());
        }
        return paths;
    }

    /** Picks an item of the menu a file's more-option button opens. */
    private static void menuItem(BaseFileFragment fragment, String name, int item) throws Exception {
        BaseFileFragmentTest.tap(fragment, name, R.id.item_more_option);
        PopupMenu popup = BaseFileFragmentTest.popup(fragment);
        // performIdentifierAction would run a hidden item's handler as well, so visibility is
        // asserted first.
        assertTrue(popup.getMenu().findItem(item).isVisible());
        popup.getMenu().performIdentifierAction(item, 0);
        BaseFileFragmentTest.idle();
    }

    /** The dialog the menu item opened, closed again after its text is read. */
    private static MaterialDialog dialog() {
        // Throws NullPointerException if no dialog was ever shown, and the isShowing check fails
        // if the latest one is already closed.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Dismissing keeps the confirmed action from running and leaves nothing over the list for
        // the next step; the returned dialog's views can still be read.
        dialog.dismiss();
        return dialog;
    }

    @Test
    public void contextualBarSelectsAndActsOnTheSelection() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The app-data folder every device has there.
        new File(root, "Android").mkdirs();
        new File(root, "Docs").mkdirs();
        assertTrue(new File(root, "a.txt").createNewFile() && new File(root, "b.txt").createNewFile());
        AppCompatActivity activity = (AppCompatActivity) AndroidHost.launch().get();
        BaseFileFragment fragment = BaseFileFragmentTest.open(activity, R.id.ll_internal_home);
        // Folders come before files in the expected order, so a.txt is at adapter position 2.
        BaseFileFragmentTest.waitForList(fragment, "Android", "Docs", "a.txt", "b.txt");

        // A long click on position 2, a.txt, starts action mode with that one file selected.
        BaseFileFragmentTest.laidOut(fragment, R.id.list_item).findViewHolderForAdapterPosition(2).itemView.performLongClick();
        BaseFileFragmentTest.idle();
        assertEquals("1 item", fragment.actionMode.getTitle().toString());
        // With action mode open, a plain tap (view id 0) on a row adds it to the selection instead
        // of opening it.
        BaseFileFragmentTest.tap(fragment, "b.txt", 0);
        assertEquals("2 items", fragment.actionMode.getTitle().toString());
        assertEquals(Arrays.asList("a.txt", "b.txt"), selected(fragment));
        // A row's check box selects it as a tap on the row does.
        BaseFileFragmentTest.tap(fragment, "Docs", R.id.item_toggle_select);
        assertEquals("3 items", fragment.actionMode.getTitle().toString());

        // Select all takes all four entries, folders included.
        fragment.actionMode.getMenu().performIdentifierAction(R.id.select_all, 0);
        assertEquals(4, selected(fragment).size());
        assertTrue(fragment.actionMode.getMenu().findItem(R.id.deselect_all).isVisible());
        fragment.actionMode.getMenu().performIdentifierAction(R.id.deselect_all, 0);
        assertEquals(0, selected(fragment).size());
        // With nothing selected the mode stays open and its title falls back to the lbl_select
        // text.
        assertEquals(activity.getString(R.string.lbl_select), fragment.actionMode.getTitle().toString());

        BaseFileFragmentTest.tap(fragment, "a.txt", 0);
        fragment.actionMode.getMenu().performIdentifierAction(R.id.delete_selected, 0);
        // The confirmation is dismissed unanswered, so a.txt stays selected and is not deleted.
        assertEquals(activity.getString(R.string.txt_confirm_move_at_file_recycle_bin), dialog().getContentView().getText().toString());

        // Adding b.txt gives a selection of a.txt and b.txt, which is why both paths reach the
        // clipboard.
        BaseFileFragmentTest.tap(fragment, "b.txt", 0);
        fragment.actionMode.getMenu().performIdentifierAction(R.id.more_selected, 0);
        BaseFileFragmentTest.idle();
        BaseFileFragmentTest.popup(fragment).getMenu().performIdentifierAction(R.id.action_copy_clipboard, 0);
        BaseFileFragmentTest.idle();
        assertEquals(Arrays.asList(root + "/a.txt", root + "/b.txt"), clipboard(activity));
        // Copying to the clipboard ends action mode.
        assertNull(fragment.actionMode);

        // Paste here, in another folder, copies what the clipboard holds.
        BaseFileFragmentTest.tap(fragment, "Docs", 0);
        shadowOf(activity).clickMenuItem(R.id.more_selected);
        BaseFileFragmentTest.popup(fragment).getMenu().performIdentifierAction(R.id.action_paste_here, 0);
        // Earlier started intents, including those with no component, are skipped until the one
        // for ActionWithFileService; if none is queued, copy ends as null and the next assert
        // fails.
        Intent copy = shadowOf(activity.getApplication()).getNextStartedService();
        while (copy != null && (copy.getComponent() == null || !ActionWithFileService.class.getName().equals(copy.getComponent().getClassName()))) {
            copy = shadowOf(activity.getApplication()).getNextStartedService();
        }
        assertNotNull(copy);
        // The copy request is recognised by its FILE_COPY extra; the service is not run, so
        // nothing is copied.
        assertTrue(copy.hasExtra("FILE_COPY"));
    }

    @Test
    public void fileMenuItemsReachTheirActionsInTheLists() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The app-data folder every device has there.
        new File(root, "Android").mkdirs();
        File a = new File(root, "a.txt");
        assertTrue(a.createNewFile() && new File(root, "z.zip").createNewFile());
        File dcim = new File(root, "DCIM");
        File music = new File(root, "Music");
        dcim.mkdirs();
        music.mkdirs();
        assertTrue(new File(dcim, "p.jpg").createNewFile() && new File(music, "s.mp3").createNewFile());
        // Indexing the photo and the song lets the image and audio lists find them.
        MediaStoreHost.index(new File(dcim, "p.jpg"), new File(music, "s.mp3"));
        AppCompatActivity activity = (AppCompatActivity) AndroidHost.launch().get();
        BaseFileFragment fragment = BaseFileFragmentTest.open(activity, R.id.ll_internal_home);
        // Five entries, which is the count select all must reach below.
        BaseFileFragmentTest.waitForList(fragment, "Android", "DCIM", "Music", "a.txt", "z.zip");

        menuItem(fragment, "a.txt", R.id.action_copy_clipboard);
        // The clipboard now holds only a.txt, replacing anything copied before.
        assertEquals(Arrays.asList(a.getPath()), clipboard(activity));
        menuItem(fragment, "a.txt", R.id.action_copy_file);
        // The copy and move pickers are told apart by the label of their positive button.
        assertEquals(activity.getString(R.string.lbl_copy), dialog().getActionButton(DialogAction.POSITIVE).getText().toString());
        menuItem(fragment, "a.txt", R.id.action_move_file);
        assertEquals(activity.getString(R.string.lbl_move), dialog().getActionButton(DialogAction.POSITIVE).getText().toString());
        menuItem(fragment, "a.txt", R.id.action_zip_file);
        assertEquals(activity.getString(R.string.lbl_input_zip), dialog().getContentView().getText().toString());
        menuItem(fragment, "a.txt", R.id.action_rename);
        assertEquals(activity.getString(R.string.lbl_input_new_name), dialog().getContentView().getText().toString());
        menuItem(fragment, "a.txt", R.id.action_properties);
        assertEquals(activity.getString(R.string.lbl_file_properties), dialog().getTitleView().getText().toString());
        menuItem(fragment, "a.txt", R.id.action_delete);
        assertEquals(activity.getString(R.string.txt_confirm_move_at_file_recycle_bin), dialog().getContentView().getText().toString());
        // Extract is checked on the zip file, not on a.txt.
        menuItem(fragment, "z.zip", R.id.action_extract_file);
        assertEquals(activity.getString(R.string.btn_extract_file), dialog().getContentView().getText().toString());
        menuItem(fragment, "a.txt", R.id.action_share_file);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser whose EXTRA_INTENT holds the send intent, and that
        // intent uses ACTION_SEND_MULTIPLE even for one file.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        menuItem(fragment, "a.txt", R.id.action_open_with);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        menuItem(fragment, "a.txt", R.id.action_book_mark_item);
        // Bookmark and unmark toggle the state the application's helper reports for the same path.
        assertTrue(BaseApplication.getInstance().getHelper().isBookMarked(a.getPath()));
        menuItem(fragment, "a.txt", R.id.action_un_mark_item);
        assertTrue(!BaseApplication.getInstance().getHelper().isBookMarked(a.getPath()));
        menuItem(fragment, "a.txt", R.id.action_select_item);
        assertEquals(Arrays.asList("a.txt"), selected(fragment));
        // Action mode is finished so the toolbar's more_selected item is reachable again.
        fragment.actionMode.finish();
        BaseFileFragmentTest.idle();

        shadowOf(activity).clickMenuItem(R.id.more_selected);
        BaseFileFragmentTest.popup(fragment).getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertEquals(5, selected(fragment).size());
        fragment.actionMode.finish();
        BaseFileFragmentTest.idle();
        shadowOf(activity).clickMenuItem(R.id.more_selected);
        BaseFileFragmentTest.popup(fragment).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // The settings entry starts SettingActivity by explicit component.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // In the image list, the file's folder opens; in the audio list, the ringtone asks for the
        // settings grant first.
        BaseFileFragment images = BaseFileFragmentTest.open(activity, R.id.ll_images_settings);
        BaseFileFragmentTest.waitForList(images, "DCIM");
        BaseFileFragmentTest.tap(images, "DCIM", 0);
        BaseFileFragmentTest.waitForList(images, "p.jpg");
        menuItem(images, "p.jpg", R.id.action_open_container);
        BaseFileFragmentTest.waitForList(images, "p.jpg");
        // Open container leaves the image list on the file's folder, DCIM, which still shows only
        // p.jpg.
        assertEquals("folder", images.fileStack.getCurrentType());
        assertEquals(dcim.getPath(), images.fileStack.getCurrentFile().getPath());

        BaseFileFragment audio = BaseFileFragmentTest.open(activity, R.id.ll_audios_settings);
        BaseFileFragmentTest.waitForList(audio, "Music");
        BaseFileFragmentTest.tap(audio, "Music", 0);
        BaseFileFragmentTest.waitForList(audio, "s.mp3");
        // As on a device, the app may not change system settings until the user allows it.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        menuItem(audio, "s.mp3", R.id.action_set_ringtone);
        // Without the grant, choosing the ringtone opens the manage-write-settings screen instead
        // of setting it.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Depth-first walk that adds every view carrying the id, the starting view included, in tree
     * order.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void fileMenuItemsReachTheirActionsOnTheHomeScreen() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        File photo = new File(dcim, "p.jpg");
        assertTrue(photo.createNewFile());
        MediaStoreHost.index(photo);
        AppCompatActivity activity = (AppCompatActivity) AndroidHost.launch().get();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // At launch the container holds the home screen, not a file list.
        assertTrue(home instanceof HomeFragmentNew);
        // The home popup is only reachable through the private popupMenuHelper field and that
        // helper's popupMenu field; both are read again in each round because every click may
        // build a new popup.
        Field helper = HomeFragmentNew.class.getDeclaredField("popupMenuHelper");
        helper.setAccessible(true);
        Field popupField = helper.get(home).getClass().getDeclaredField("popupMenu");
        popupField.setAccessible(true);
        View content = activity.findViewById(android.R.id.content);
        List<View> buttons = new ArrayList<>();
        // Each round lays the whole content out at an exact 1080x1920 and searches again from an
        // empty list, so recent rows that arrive late are found without duplicates.
        AndroidHost.waitFor(() -> {
            content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, 1080, 1920);
            buttons.clear();
            collect(content, R.id.iv_popup_list_recent, buttons);
            return !buttons.isEmpty();
        });
        // The first recent row's button; p.jpg is the only indexed file, so it is that file's
        // menu.
        View more = buttons.get(0);

        // Open container is last because it replaces the home fragment, after which the saved
        // button no longer belongs to the shown screen.
        int[] items = {R.id.action_copy_clipboard, R.id.action_copy_file, R.id.action_move_file, R.id.action_book_mark_item,
                R.id.action_properties, R.id.action_share_file, R.id.action_open_container};
        for (int item : items) {
            more.performClick();
            BaseFileFragmentTest.idle();
            PopupMenu popup = (PopupMenu) popupField.get(helper.get(home));
            assertTrue(popup.getMenu().findItem(item).isVisible());
            popup.getMenu().performIdentifierAction(item, 0);
            BaseFileFragmentTest.idle();
            if (item == R.id.action_copy_clipboard) {
                assertEquals(Arrays.asList(photo.getPath()), clipboard(activity));
            } else if (item == R.id.action_copy_file) {
                assertEquals(activity.getString(R.string.lbl_copy), dialog().getActionButton(DialogAction.POSITIVE).getText().toString());
            } else if (item == R.id.action_move_file) {
                assertEquals(activity.getString(R.string.lbl_move), dialog().getActionButton(DialogAction.POSITIVE).getText().toString());
            } else if (item == R.id.action_book_mark_item) {
                assertTrue(BaseApplication.getInstance().getHelper().isBookMarked(photo.getPath()));
            } else if (item == R.id.action_properties) {
                assertEquals(activity.getString(R.string.lbl_file_properties), dialog().getTitleView().getText().toString());
            } else if (item == R.id.action_share_file) {
                Intent share = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            } else {
                // The remaining item is open container, which puts a file list on DCIM in the
                // container.
                Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
                assertTrue(shown instanceof BaseFileFragment);
                assertEquals(dcim.getPath(), ((BaseFileFragment) shown).fileStack.getCurrentFile().getPath());
            }
        }
    }
}
