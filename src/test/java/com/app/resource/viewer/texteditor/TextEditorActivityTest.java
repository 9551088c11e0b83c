/*
 * Exercises TextEditorActivity on files written to external storage. The editor is reached either
 * from the main screen's folder list or started directly with an intent whose action says new or
 * edit and whose PATH_TEXT extra gives the path. Every test opens the editor through the open
 * helper, which waits for the editor view to become visible because the file is loaded
 * asynchronously. The visibility of the edit and save menu items and the editor's focusability
 * show which mode the screen is in. Saves are checked by reading the file back from disk. After
 * each test the media index is reset and any mounted card is removed.
 */
package com.app.resource.viewer.texteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.resource.activities.main.MainActivity;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;
import com.topdev.filemanager.SdCardHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A text file tapped in a folder opens in the editor, is edited and saved with the result
 * going back to the caller; a new file; the read-only warning for large files; the unsaved-changes
 * prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEditorActivityTest {

    @After
    public void tearDown() {
        MediaStoreHost.reset();
        SdCardHost.unmount();
    }

    /**
     * Creates the folder if needed. mkdirs returns false when the folder already exists, and that
     * result is ignored.
     */
    private static File folder(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        return dir;
    }

    private static TextEditorActivity open(Intent intent) throws Exception {
        TextEditorActivity editor = Robolectric.buildActivity(TextEditorActivity.class, intent).setup().get();
        // Returns only after loading has finished. A check made earlier would see an empty editor.
        AndroidHost.waitFor(() -> editor.editor.getVisibility() == View.VISIBLE);
        return editor;
    }

    @Test
    public void opensFromTheFolderEditsAndSaves() throws Exception {
        AndroidHost.prepare();
        MediaStoreHost.index();
        File notes = folder("Notes");
        File file = new File(notes, "todo.txt");
        Files.write(file.toPath(), "milk".getBytes(StandardCharsets.UTF_8));
        Intent openFolder = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("ACTION_OPEN_FILE").putExtra("KEY_PATH_FILE", notes.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, openFolder).setup().get();
        RecyclerView list = main.findViewById(R.id.list_item);
        AndroidHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The main screen starts the editor for a result, so the editor's RESULT_OK can return to
        // it. The request code is expected to be 1008.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TextEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1008, started.requestCode);
        TextEditorActivity editor = open(started.intent);
        assertEquals("todo.txt", editor.getSupportActionBar().getTitle().toString());
        // The file holds "milk" with no line break, yet the editor shows "milk\n".
        assertEquals("milk\n", editor.editor.getText().toString());
        // A file opened this way starts in viewing mode: edit is offered, save is hidden and the
        // text is not focusable until edit is tapped.
        assertTrue(editor.editMenuItem.isVisible());
        assertFalse(editor.saveMenuItem.isVisible());
        assertFalse(editor.editor.isFocusable());

        shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
        assertTrue(editor.editor.isFocusable());
        assertTrue(editor.saveMenuItem.isVisible());
        editor.editor.append("eggs");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);

        // Appending "eggs" to the loaded "milk\n" gives "milk\neggs", and that is what reaches the
        // file.
        assertEquals("milk\neggs", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Saved: back leaves without asking
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void newFileIsWrittenOnSave() throws Exception {
        AndroidHost.prepare();
        MediaStoreHost.index();
        File file = new File(folder("Notes"), "new.txt");
        TextEditorActivity editor = open(new Intent(RuntimeEnvironment.getApplication(), TextEditorActivity.class)
                .setAction("ACTION_NEW_LOCAL_FILE").putExtra("PATH_TEXT", file.getPath()));
        // A new file starts in edit mode: there is no edit item, save is shown and the text is
        // focusable at once.
        assertFalse(editor.editMenuItem.isVisible());
        assertTrue(editor.saveMenuItem.isVisible());
        assertTrue(editor.editor.isFocusable());

        editor.editor.setText("first line");
        shadowOf(editor).clickMenuItem(R.id.text_editor_save);
        // The file did not exist before. Saving creates it with exactly the typed text, with no
        // line break added at the end.
        assertEquals("first line", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void largeFileIsShownReadOnlyWithTheWarning() throws Exception {
        AndroidHost.prepare();
        MediaStoreHost.index();
        File file = new File(folder("Notes"), "big.txt");
        // Ten characters repeated 30,000 times make a 300,000-byte file, which the editor shows
        // read-only with its too-large layout.
        Files.write(file.toPath(), "0123456789".repeat(30_000).getBytes(StandardCharsets.UTF_8));
        TextEditorActivity editor = open(new Intent(RuntimeEnvironment.getApplication(), TextEditorActivity.class)
                .setAction("ACTION_EDIT_LOCAL_FILE").putExtra("PATH_TEXT", file.getPath()));

        assertEquals(View.VISIBLE, editor.layoutFileTooLarge.getVisibility());
        // Neither edit nor save is offered, and back finishes with no prompt because nothing was
        // changed.
        assertFalse(editor.editMenuItem.isVisible());
        assertFalse(editor.saveMenuItem.isVisible());
        assertFalse(editor.editor.isFocusable());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    /**
     * The Config annotation below installs SdCardHost.Volumes as a shadow, which the card case at
     * the end of this test relies on.
     */
    @Test
    @Config(shadows = SdCardHost.Volumes.class)
    public void unsavedChangesArePromptedOnBack() throws Exception {
        AndroidHost.prepare();
        MediaStoreHost.index();
        File file = new File(folder("Notes"), "draft.txt");
        Files.write(file.toPath(), "v1".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextEditorActivity.class)
                .setAction("ACTION_EDIT_LOCAL_FILE").putExtra("PATH_TEXT", file.getPath());

        // Cancel leaves without saving
        TextEditorActivity editor = open(intent);
        shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
        editor.editor.setText("v2");
        editor.onBackPressed();
        // With unsaved text, back does not finish the editor. It shows the prompt instead.
        assertFalse(editor.isFinishing());
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button discards the edit: the editor finishes and the file still holds v1.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertEquals("v1", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // OK saves, then leaves
        editor = open(intent);
        // This second editor, opened with the same intent, has loaded v1 from disk again before
        // the edit.
        shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
        editor.editor.setText("v3");
        editor.onBackPressed();
        prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button saves v3 first, then finishes the editor.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
        assertEquals("v3", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // A save that fails (a card the app may not write yet) keeps the editor and its edit
        File onCard = new File(SdCardHost.mount("1234-ABCD"), "card.txt");
        Files.write(onCard.toPath(), "c1".getBytes(StandardCharsets.UTF_8));
        // A copy of the intent with only PATH_TEXT replaced points the editor at the file on the
        // mounted card.
        editor = open(new Intent(intent).putExtra("PATH_TEXT", onCard.getPath()));
        shadowOf(editor).clickMenuItem(R.id.text_editor_edit);
        editor.editor.setText("c2");
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The save fails here, so the editor stays open and keeps the typed c2 instead of
        // finishing.
        assertFalse(editor.isFinishing());
        assertEquals("c2", editor.editor.getText().toString());
    }
}
