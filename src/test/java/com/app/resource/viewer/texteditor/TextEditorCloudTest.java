/*
 * Runs TextEditorActivity against cloud files served by CloudHost, once for each entry of
 * CloudHost.PROVIDERS. Each entry gives the provider type, a root name for the host's files and
 * the id of the list view. Files are made or checked on the host side and browsed through the
 * provider's details screen, and the intent that screen starts is fed to a newly built editor. The
 * save helper sets the text, taps save and waits until the host file holds that text and the
 * editor has reported RESULT_OK, because the upload completes asynchronously.
 */
package com.app.resource.viewer.texteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.CloudTransferManager;

import com.app.resource.activities.base.FileScreen;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.CloudHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;
import com.topdev.filemanager.ServiceHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Cloud part of the text editor: a text file tapped in a provider's folder is downloaded, opens in the editor
 * when done, and its edit is saved back in place; a new text file made from the browser is
 * created there and a second save updates it.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditorCloudTest {
    /**
     * Started in setUp and stopped in tearDown, so each test has its own host.
     */
    private CloudHost cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudHost.start();
        MediaStoreHost.index();
        // A fresh process: no transfer queued or running from an earlier test
        ReflectionHelpers.setStaticField(CloudTransferManager.class, "instance", null);
        CloudHost.signInToDrive();
    }

    @After
    public void tearDown() {
        cloud.stop();
        MediaStoreHost.reset();
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static TextEditorActivity editor(Intent intent) throws Exception {
        ActivityController<TextEditorActivity> controller = Robolectric.buildActivity(TextEditorActivity.class, intent);
        // The device's accounts, as every context sees them
        CloudHost.addGoogleAccount(controller.get());
        TextEditorActivity editor = controller.setup().get();
        // Loading is done once either edit (existing file) or save (new file) becomes visible. The
        // null check keeps the wait from failing before the options menu exists.
        AndroidHost.waitFor(() -> editor.saveMenuItem != null && (editor.editMenuItem.isVisible() || editor.saveMenuItem.isVisible()));
        return editor;
    }

    private static void save(TextEditorActivity editor, String content, File expected) throws Exception {
        editor.editor.setText(content);
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        // An exception while the file is still being written counts as not ready yet, so the wait
        // keeps polling instead of failing.
        AndroidHost.waitFor(() -> {
            try {
                return expected.exists() && content.equals(text(expected))
                        && shadowOf(editor).getResultCode() == Activity.RESULT_OK;
            } catch (Exception e) {
                return false;
            }
        });
        // The file name, which contains the provider type, is the assertion message, so a failure
        // names the provider.
        assertEquals(expected.getName(), content, text(expected));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void opensDownloadedTextFileAndSavesTheEditToEachProvider() throws Exception {
        for (Object[] provider : CloudHost.PROVIDERS) {
            String type = (String) provider[0];
            // The note lives in a Kitchen folder, so the save has to go back into that folder.
            File note = cloud.make((String) provider[1], "Kitchen/" + type + "-note.txt", "milk");
            FragmentActivity details = CloudHost.browse(type);
            RecyclerView list = details.findViewById((Integer) provider[2]);
            // Rows load asynchronously, so each level is waited for before its row is tapped.
            AndroidHost.waitFor(() -> FileScreen.rowIndex(list, "Kitchen") >= 0);
            FileScreen.tapRow(list, FileScreen.rowIndex(list, "Kitchen"), false);
            AndroidHost.waitFor(() -> FileScreen.rowIndex(list, note.getName()) >= 0);
            FileScreen.tapRow(list, FileScreen.rowIndex(list, note.getName()), false);
            // Running the started services lets the download finish. Only after that is the
            // editor's start intent recorded on the details screen.
            ServiceHost.runStarted();

            Intent edit = shadowOf(details).getNextStartedActivity();
            assertEquals(type, TextEditorActivity.class.getName(), edit.getComponent().getClassName());
            assertEquals("ACTION_EDIT_CLOUD_FILE", edit.getAction());
            TextEditorActivity editor = editor(edit);
            // The host file holds "milk", and the editor shows it with a line break at the end.
            assertEquals(type, "milk\n", editor.editor.getText().toString());
            shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
            save(editor, "milk\neggs", note);
            // Saved in place, not at the root
            assertFalse(type, cloud.file((String) provider[1], note.getName()).exists());
            details.finish();
        }
    }

    @Test
    public void newTextFileIsCreatedOnEachProviderAndUpdatedOnTheNextSave() throws Exception {
        for (Object[] provider : CloudHost.PROVIDERS) {
            String type = (String) provider[0];
            cloud.make((String) provider[1], "keep.txt", "k");
            FragmentActivity details = CloudHost.browse(type);
            // The create button opens a list dialog. Item 1 leads to a new text file, and its name
            // is answered next.
            details.findViewById(R.id.button_create_folder).performClick();
            ShadowLooper.idleMainLooper();
            ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            items.performItemClick(items.getChildAt(1), 1, 1);
            ShadowLooper.idleMainLooper();
            // The name is answered as type + "-new". The file that gets created has .txt added, as
            // the path checked below shows.
            FileScreen.answer(type + "-new");

            Intent create = shadowOf(details).getNextStartedActivity();
            assertEquals("ACTION_NEW_CLOUD_FILE", create.getAction());
            TextEditorActivity editor = editor(create);
            File created = cloud.file((String) provider[1], type + "-new.txt");
            save(editor, "first", created);
            // The second save has to update the same file rather than make another, so the content
            // check must find "second" there.
            save(editor, "second", created);
            details.finish();
        }
    }
}
