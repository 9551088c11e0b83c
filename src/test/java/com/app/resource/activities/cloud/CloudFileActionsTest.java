/*
 * Runs file actions inside each cloud provider's browser and checks every result in the provider's
 * storage on disk. The shared actions routine takes the root, the provider constant and the list
 * id, and steps through folder creation, rename, copy, move, delete and a new text file saved from
 * TextEditorActivity. The browser's dialogs are driven through CloudScreen and FileScreen helpers.
 * The remaining tests check refusals for clashing or empty names and for a move into the same
 * folder, and compare the root's sorted contents afterwards.
 */
package com.app.resource.activities.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.resource.activities.base.FileScreen;
import com.app.resource.viewer.texteditor.TextEditorActivity;
import com.box.androidsdk.content.BoxConfig;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.CloudHost;
import com.topdev.filemanager.R;
import com.topdev.filemanager.Toasts;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * In a provider's browser, create a folder and a text file, rename, copy and move through the
 * folder picker, and delete; each ends in the provider's storage.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFileActionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudHost host;

    @After
    public void tearDown() {
        if (host != null) host.stop();
        BoxConfig.setLocalRoot(null);
        OneDriveClient.setLocalRoot(null);
        CloudScreen.reset();
    }

    /**
     * Each step waits for the list and also checks the file on disk, so a change that shows on
     * screen but is not stored fails the test.
     */
    private static void actions(File root, int provider, int listId) throws Exception {
        new File(root, "Docs").mkdirs();
        new File(root, "Target").mkdirs();
        // b.txt holds bee so that rename and copy can be checked to keep the content.
        Files.write(new File(root, "b.txt").toPath(), "bee".getBytes());

        DetailsCloudActivity details = CloudScreen.browse(provider);
        RecyclerView list = details.findViewById(listId);
        CloudScreen.waitForNames(list, "Docs", "Target", "b.txt");

        // Entry 0 of the create menu is a folder and entry 1 a text file; answer types the name
        // into the prompt and confirms it.
        CloudScreen.create(details, 0);
        FileScreen.answer("New");
        CloudScreen.waitForNames(list, "Docs", "New", "Target", "b.txt");
        assertTrue(new File(root, "New").isDirectory());

        CloudScreen.rowMenu(list, "b.txt", R.id.more_rename);
        FileScreen.answer("c.txt");
        CloudScreen.waitForNames(list, "Docs", "New", "Target", "c.txt");
        // Rename keeps the bytes: c.txt still reads bee.
        assertEquals("bee", new String(Files.readAllBytes(new File(root, "c.txt").toPath())));

        CloudScreen.rowMenu(list, "c.txt", R.id.more_copy_to);
        CloudScreen.pickFolder("Target");
        // The root listing does not change on copy, so the wait is on the file under Target; the
        // source c.txt must still be there.
        AndroidHost.waitFor(() -> new File(root, "Target/c.txt").exists());
        assertEquals("bee", new String(Files.readAllBytes(new File(root, "Target/c.txt").toPath())));
        assertTrue(new File(root, "c.txt").exists());

        CloudScreen.rowMenu(list, "Docs", R.id.more_move_to);
        CloudScreen.pickFolder("Target");
        // Unlike copy, move removes Docs from the root listing and from disk.
        CloudScreen.waitForNames(list, "New", "Target", "c.txt");
        assertTrue(new File(root, "Target/Docs").isDirectory());
        assertFalse(new File(root, "Docs").exists());

        CloudScreen.rowMenu(list, "New", R.id.more_delete);
        ((AlertDialog) CloudScreen.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delete asks for confirmation first; after the positive button, New leaves both the list
        // and the disk.
        CloudScreen.waitForNames(list, "Target", "c.txt");
        assertFalse(new File(root, "New").exists());

        CloudScreen.create(details, 1);
        FileScreen.answer("note");
        // The name note becomes note.txt, and TextEditorActivity is started on it.
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(TextEditorActivity.class.getName(), edit.getComponent().getClassName());
        TextEditorActivity editor = CloudScreen.onDevice(Robolectric.buildActivity(TextEditorActivity.class, edit));
        ((EditText) editor.findViewById(R.id.text_editor_content)).setText("hello cloud");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        // The editor's result code is awaited before the stored text is read.
        AndroidHost.waitFor(() -> shadowOf(editor).getResultCode() == Activity.RESULT_OK);
        assertEquals("hello cloud", new String(Files.readAllBytes(new File(root, "note.txt").toPath())));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The editor's result is handed back to the browser, which must then list note.txt.
        shadowOf(details).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        CloudScreen.waitForNames(list, "Target", "c.txt", "note.txt");
    }

    @Test
    public void boxCreateRenameCopyMoveDeleteAndNewTextFile() throws Exception {
        File root = tmp.newFolder("box");
        BoxConfig.setLocalRoot(root);
        actions(root, CloudScreen.BOX, R.id.rv_cloud_box);
    }

    @Test
    public void oneDriveCreateRenameCopyMoveDeleteAndNewTextFile() throws Exception {
        File root = tmp.newFolder("onedrive");
        OneDriveClient.setLocalRoot(root);
        actions(root, CloudScreen.ONE_DRIVE, R.id.rv_cloud_one_drive);
    }

    @Test
    public void dropboxCreateRenameCopyMoveDeleteAndNewTextFile() throws Exception {
        host = CloudHost.start();
        actions(host.file("dropbox", ""), CloudScreen.DROPBOX, R.id.rv_cloud_dropbox);
    }

    @Test
    public void googleDriveCreateRenameCopyMoveDeleteAndNewTextFile() throws Exception {
        host = CloudHost.start();
        actions(host.file("drive", ""), CloudScreen.GOOGLE, R.id.rv_cloud_google);
    }

    /**
     * Names already in the folder are refused for a new folder or text file, an empty name too, and
     * the picker refuses to move a folder into itself; the storage is left as it was.
     */
    @Test
    public void clashingNamesAndAMoveIntoItselfAreRefused() throws Exception {
        File root = tmp.newFolder("box");
        BoxConfig.setLocalRoot(root);
        new File(root, "Docs/Inner").mkdirs();
        Files.write(new File(root, "note.txt").toPath(), "n".getBytes());
        DetailsCloudActivity details = CloudScreen.browse(CloudScreen.BOX);
        RecyclerView list = details.findViewById(R.id.rv_cloud_box);
        CloudScreen.waitForNames(list, "Docs", "note.txt");

        CloudScreen.create(details, 0);
        // docs differs from the existing Docs only by case, yet it is refused as an existing
        // folder.
        FileScreen.answer("docs");
        assertEquals(details.getString(R.string.txt_folder_exist), Toasts.latest());
        CloudScreen.create(details, 0);
        // A name made only of spaces counts as empty.
        FileScreen.answer("  ");
        assertEquals(details.getString(R.string.message_name_can_not_empty), Toasts.latest());
        CloudScreen.create(details, 1);
        // note would become note.txt, which exists, so it is refused as an existing file and no
        // editor is started.
        FileScreen.answer("note");
        assertEquals(details.getString(R.string.txt_file_exist), Toasts.latest());
        assertNull(shadowOf(details).getNextStartedActivity());

        CloudScreen.rowMenu(list, "Docs", R.id.more_move_to);
        CloudScreen.pickFolder("Docs");
        // Moving Docs into itself is refused with message_move_failed before anything is changed.
        assertEquals(details.getString(R.string.message_move_failed), Toasts.latest());
        ShadowLooper.idleMainLooper();
        assertTrue(new File(root, "Docs/Inner").isDirectory());
        // Inner stays inside Docs, and the root still holds exactly Docs and note.txt.
        assertEquals(Arrays.asList("Docs", "note.txt"), sortedList(root));
    }

    /** The picker knows a provider's folder by the id its browser gave it: a move into itself is refused. */
    private static void moveIntoItselfRefused(File root, int provider, int listId) throws Exception {
        new File(root, "Docs/Inner").mkdirs();
        DetailsCloudActivity details = CloudScreen.browse(provider);
        RecyclerView list = details.findViewById(listId);
        CloudScreen.waitForNames(list, "Docs");
        CloudScreen.rowMenu(list, "Docs", R.id.more_move_to);
        // This is the same refusal as in the Box case, now for providers served by CloudHost; only
        // Docs may remain at the root.
        CloudScreen.pickFolder("Docs");
        assertEquals(details.getString(R.string.message_move_failed), Toasts.latest());
        ShadowLooper.idleMainLooper();
        assertTrue(new File(root, "Docs/Inner").isDirectory());
        assertEquals(Collections.singletonList("Docs"), sortedList(root));
    }

    @Test
    public void dropboxMoveIntoItselfIsRefused() throws Exception {
        host = CloudHost.start();
        moveIntoItselfRefused(host.file("dropbox", ""), CloudScreen.DROPBOX, R.id.rv_cloud_dropbox);
    }

    @Test
    public void googleDriveMoveIntoItselfIsRefused() throws Exception {
        host = CloudHost.start();
        moveIntoItselfRefused(host.file("drive", ""), CloudScreen.GOOGLE, R.id.rv_cloud_google);
    }

    private static List<String> sortedList(File dir) {
        // File.list gives names in no set order, so they are copied into a list and sorted for
        // comparison. dir must exist, since dir.list returns null otherwise.
        List<String> names = new ArrayList<>(Arrays.asList(dir.list()));
        Collections.sort(names);
        return names;
    }
}
