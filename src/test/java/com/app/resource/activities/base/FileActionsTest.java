/*
 * Exercises each file action of the local browser end to end. These are opening files by kind,
 * creating, renaming, copying, moving, pasting, deleting to the bin or for good, sharing,
 * properties, bookmarks, wallpaper, ringtone, zip and extract, along with the recycle-bin and
 * favorites screens reached from MainActivity. Every test builds real files with folder() and
 * opens them through FileScreen. It then acts through popups and dialogs and checks the disk, the
 * started intents, the toasts and the adapter's rows. Work handed to services only happens inside
 * runServices, so every check of its outcome comes after that call.
 */
package com.app.resource.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.resource.activities.main.MainActivity;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.viewer.image.ImageViewerActivity;
import com.app.resource.viewer.texteditor.TextEditorActivity;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.PopupHost;
import com.topdev.filemanager.R;
import com.topdev.filemanager.Toasts;
import com.topdev.filemanager.WallpaperHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each file action of the local browser, from the row's popup or the screen's buttons to the
 * files on disk and the list shown.
 */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {

    /**
     * Runs after each test, because folder() indexes every file it writes in MediaStoreHost.
     */
    @After
    public void tearDown() {
        MediaStoreHost.reset();
    }

    /**
     * Creates the folder under external storage, with each named file holding "data of <name>".
     * The folder name may be nested, as in "Source/Inner", since mkdirs makes every level. File
     * names must sit directly in it, because their parents are not made.
     */
    private static File folder(String name, String... files) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        for (String file : files) {
            Files.write(new File(dir, file).toPath(), ("data of " + file).getBytes());
            MediaStoreHost.index(new File(dir, file));
        }
        return dir;
    }

    /**
     * Takes the next intent the activity started and fails the test when there is none, so each
     * call uses up one started intent.
     */
    private static Intent nextActivity(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    @Test
    public void opensEachKindOfFile() throws Exception {
        // One file of each kind that the browser opens differently: image, text, PDF and archive.
        File dir = folder("Mixed", "a.jpg", "b.txt", "c.pdf", "d.zip");
        FileScreen screen = FileScreen.open(dir);

        screen.row("a.jpg").performClick();
        Intent image = nextActivity(screen.activity);
        assertEquals(ImageViewerActivity.class.getName(), image.getComponent().getClassName());
        // The image viewer gets a position instead of a path; a.jpg is both the first row and the
        // only image, so 0 is expected.
        assertEquals(0, image.getIntExtra("position", -1));

        screen.row("b.txt").performClick();
        Intent text = nextActivity(screen.activity);
        assertEquals(TextEditorActivity.class.getName(), text.getComponent().getClassName());
        assertEquals(new File(dir, "b.txt").getPath(), text.getStringExtra("PATH_TEXT"));

        // A PDF goes out as a plain ACTION_VIEW intent typed application/pdf.
        screen.row("c.pdf").performClick();
        Intent view = nextActivity(screen.activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        // Open-with wraps the same kind of view intent in a chooser.
        screen.rowMenu("c.pdf", R.id.action_open_with);
        Intent chooser = nextActivity(screen.activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Tapping an archive starts no activity; it shows a dialog whose content is the extract
        // prompt.
        screen.row("d.zip").performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.btn_extract_file),
                FileScreen.dialog().getContentView().getText().toString());
    }

    @Test
    public void createsAFolderAndATextFile() throws Exception {
        File dir = folder("Work", "a.txt");
        FileScreen screen = FileScreen.open(dir);

        screen.fragment.buttonNew.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Entry 0 of the chooser makes a folder, and entry 1 makes a text file.
        chooser.getListView().performItemClick(null, 0, 0);
        FileScreen.answer("Plans");
        assertTrue(new File(dir, "Plans").isDirectory());
        screen.shows("Plans", "a.txt");

        screen.fragment.buttonNew.performClick();
        ShadowLooper.idleMainLooper();
        chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        // The typed "notes" becomes notes.txt, and the editor is started with the new-file action
        // and that path.
        FileScreen.answer("notes");
        Intent editor = nextActivity(screen.activity);
        assertEquals("ACTION_NEW_LOCAL_FILE", editor.getAction());
        assertEquals(new File(dir, "notes.txt").getPath(), editor.getStringExtra("PATH_TEXT"));
    }

    @Test
    public void renamesFromThePopup() throws Exception {
        File dir = folder("Docs", "a.txt");
        FileScreen screen = FileScreen.open(dir);
        screen.rowMenu("a.txt", R.id.action_rename);
        FileScreen.answer("b.txt");
        assertTrue(new File(dir, "b.txt").exists());
        assertFalse(new File(dir, "a.txt").exists());
        screen.shows("b.txt");
    }

    @Test
    public void copiesAndMovesThroughThePicker() throws Exception {
        File target = folder("Target");
        File dir = folder("Source", "a.txt", "b.txt");
        FileScreen screen = FileScreen.open(dir);

        // A copy keeps its source, and the target gets the same bytes.
        screen.copyOrMoveInto("a.txt", R.id.action_copy_file, "Target");
        screen.runServices();
        assertEquals("data of a.txt", new String(Files.readAllBytes(new File(target, "a.txt").toPath())));
        assertTrue(new File(dir, "a.txt").exists());

        // A move removes its source, so only a.txt is left in the list.
        screen.copyOrMoveInto("b.txt", R.id.action_move_file, "Target");
        screen.runServices();
        assertTrue(new File(target, "b.txt").exists());
        assertFalse(new File(dir, "b.txt").exists());
        screen.shows("a.txt");

        // A folder is not copied into its own subfolder.
        File inner = folder("Source/Inner");
        // The picker starts at internal storage, so opening "Source" then "Inner" targets
        // Source/Inner; copying Source there must create no Source/Inner/Source.
        FileScreen root = FileScreen.open(Environment.getExternalStorageDirectory());
        root.copyOrMoveInto("Source", R.id.action_copy_file, "Source", "Inner");
        root.runServices();
        assertFalse(new File(inner, "Source").exists());

        // A moved folder keeps its hidden files.
        Files.write(new File(inner, ".nomedia").toPath(), new byte[0]);
        screen = FileScreen.open(dir);
        screen.copyOrMoveInto("Inner", R.id.action_move_file, "Target");
        screen.runServices();
        assertTrue(new File(target, "Inner/.nomedia").exists());
    }

    @Test
    public void pastesTheClipboardIntoAnotherFolder() throws Exception {
        File target = folder("Paste");
        File dir = folder("Clip", "a.txt");
        FileScreen screen = FileScreen.open(dir);
        // The clipboard is filled from this screen, and the paste happens from a second screen
        // opened on Paste, through its more_selected popup.
        screen.rowMenu("a.txt", R.id.action_copy_clipboard);

        FileScreen other = FileScreen.open(target);
        other.activity.findViewById(R.id.more_selected).performClick();
        PopupHost.clickItem(R.id.action_paste_here);
        other.runServices();
        assertTrue(new File(target, "a.txt").exists());
        other.shows("a.txt");

        // A folder pastes into a sibling whose name begins with its own.
        folder("Pas", "b.txt");
        FileScreen.open(Environment.getExternalStorageDirectory()).rowMenu("Pas", R.id.action_copy_clipboard);
        other = FileScreen.open(target);
        other.activity.findViewById(R.id.more_selected).performClick();
        PopupHost.clickItem(R.id.action_paste_here);
        other.runServices();
        assertTrue(new File(target, "Pas/b.txt").exists());
    }

    @Test
    public void deletesToTheRecycleBinAndForGood() throws Exception {
        File dir = folder("Trash", "a.txt", "b.txt", "c.txt");
        FileScreen screen = FileScreen.open(dir);

        // With the prompt's checkbox left unchecked, delete moves the file to the recycle bin,
        // which then counts one item.
        screen.rowMenu("a.txt", R.id.action_delete);
        FileScreen.answer(null);
        screen.runServices();
        assertFalse(new File(dir, "a.txt").exists());
        assertEquals(1, new app.recyclebin.RecycleBinManager(screen.activity).countItems());

        screen.rowMenu("b.txt", R.id.action_delete);
        MaterialDialog ask = FileScreen.dialog();
        // With the checkbox ticked, the file is deleted for good: it is gone and the bin still
        // counts 1.
        ask.setPromptCheckBoxChecked(true);
        FileScreen.answer(null);
        screen.runServices();
        assertFalse(new File(dir, "b.txt").exists());
        assertEquals(1, new app.recyclebin.RecycleBinManager(screen.activity).countItems());
        screen.shows("c.txt");

        // A file gone from the disk meanwhile is not reported as deleted.
        assertTrue(new File(dir, "c.txt").delete());
        screen.rowMenu("c.txt", R.id.action_delete);
        FileScreen.dialog().setPromptCheckBoxChecked(true);
        FileScreen.answer(null);
        screen.runServices();
        // Idling the main looper lets the toast posted after the service run appear before
        // Toasts.latest is read.
        ShadowLooper.idleMainLooper();
        assertEquals(screen.activity.getString(R.string.message_delete_failed), Toasts.latest());
    }

    @Test
    public void sharesAndShowsProperties() throws Exception {
        File dir = folder("Share", "a.txt");
        FileScreen screen = FileScreen.open(dir);
        screen.rowMenu("a.txt", R.id.action_share_file);
        // Even a single shared file goes out as ACTION_SEND_MULTIPLE, with a stream list of one
        // entry.
        Intent chooser = nextActivity(screen.activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        screen.rowMenu("a.txt", R.id.action_properties);
        MaterialDialog properties = FileScreen.dialog();
        assertEquals("a.txt", ((TextView) properties.findViewById(R.id.tv_name_properties)).getText().toString());
        // 13 B is the length of "data of a.txt": 8 characters of prefix plus 5 of name.
        assertEquals("13 B", ((TextView) properties.findViewById(R.id.tv_filesize_properties)).getText().toString());
        assertFalse(((TextView) properties.findViewById(R.id.tv_date_properties)).getText().toString().isEmpty());
    }

    @Test
    public void bookmarksAndUnbookmarks() throws Exception {
        File dir = folder("Fav", "a.txt");
        FileScreen screen = FileScreen.open(dir);
        screen.rowMenu("a.txt", R.id.action_book_mark_item);
        // The bookmark state is read back by path from the application's helper.
        assertTrue(BaseApplication.getInstance().getHelper().isBookMarked(new File(dir, "a.txt").getPath()));
        screen.rowMenu("a.txt", R.id.action_un_mark_item);
        assertFalse(BaseApplication.getInstance().getHelper().isBookMarked(new File(dir, "a.txt").getPath()));
    }

    @Test
    @Config(shadows = WallpaperHost.class)
    public void setsWallpaperAndRingtone() throws Exception {
        File dir = folder("Media", "song.mp3");
        File image = new File(dir, "pic.png");
        // folder() writes only text, so the image is written here as a real 40 by 30 PNG and
        // indexed on its own.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreHost.index(image);
        FileScreen screen = FileScreen.open(dir);
        screen.rowMenu("pic.png", R.id.action_set_wallpaper);
        // The wallpaper is awaited with waitFor until WallpaperHost records one, instead of being
        // read at once.
        com.topdev.filemanager.AndroidHost.waitFor(() -> WallpaperHost.wallpaper != null);
        assertNotNull(WallpaperHost.wallpaper);

        android.net.Uri song = app.cloud.util.FileUtils2.getUriForFile(screen.activity, new File(dir, "song.mp3").getPath());
        // The song's URI, as the app builds it, is given a duration of 1000 ms in Robolectric's
        // metadata retriever shadow, so a duration read for that URI yields a value.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(
                org.robolectric.shadows.util.DataSource.toDataSource(screen.activity, song),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        screen.rowMenu("song.mp3", R.id.action_set_ringtone);
        // The default ringtone is the media row the app wrote for the file.
        android.net.Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(screen.activity, RingtoneManager.TYPE_RINGTONE);
        try (android.database.Cursor row = screen.activity.getContentResolver().query(ringtone, new String[]{"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(new File(dir, "song.mp3").getAbsolutePath(), row.getString(0));
        }
    }

    @Test
    public void zipsThenExtractsAndOpensTheFolder() throws Exception {
        File dir = folder("Pack", "a.txt", "b.txt");
        FileScreen screen = FileScreen.open(dir);
        // A single zipped file sits at the archive root as "a.txt", and the archive appears beside
        // it.
        screen.zip("a.txt", "bundle");
        File zip = new File(dir, "bundle.zip");
        try (java.util.zip.ZipFile archive = new java.util.zip.ZipFile(zip)) {
            assertNotNull(archive.getEntry("a.txt"));
        }
        screen.shows("a.txt", "b.txt", "bundle.zip");

        // Extracting moves the screen into out, so the list shows only a.txt and the fragment's
        // file stack points at out.
        screen.extract("bundle.zip", "out");
        assertEquals("data of a.txt", new String(Files.readAllBytes(new File(dir, "out/a.txt").toPath())));
        screen.shows("a.txt");
        assertEquals(new File(dir, "out").getPath(), screen.fragment.fileStack.getCurrentFile().getPath());

        // An archive that can't be read is not reported as extracted.
        Files.write(new File(dir, "broken.zip").toPath(), "not a zip".getBytes());
        // Reopened because open() waits until the row count equals the folder's file count, which
        // now includes broken.zip.
        screen = FileScreen.open(dir);
        screen.extract("broken.zip", "broken");
        ShadowLooper.idleMainLooper();
        assertEquals(screen.activity.getString(R.string.message_extract_failed), Toasts.latest());

        // A zip whose file is gone from disk meanwhile is not reported as compressed.
        screen.rowMenu("b.txt", R.id.action_zip_file);
        // The archive is named and queued, then b.txt is deleted before runServices, so the
        // service finds its source missing; the failure toast ends with "gone.zip".
        FileScreen.answer("gone");
        new File(dir, "b.txt").delete();
        screen.runServices();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.activity.getString(R.string.message_create_failed) + "gone.zip", Toasts.latest());
    }

    @Test
    public void recycleBinListsRestoresAndEmpties() throws Exception {
        File dir = folder("Bin", "a.txt", "b.txt");
        FileScreen screen = FileScreen.open(dir);
        // Both files go to the bin, leaving the folder empty, as shows() with no names checks.
        screen.rowMenu("a.txt", R.id.action_delete);
        FileScreen.answer(null);
        screen.runServices();
        screen.rowMenu("b.txt", R.id.action_delete);
        FileScreen.answer(null);
        screen.runServices();
        screen.shows();

        // A freshly launched MainActivity acts as home; its recycle-bin button puts the bin's
        // browser in the container, which FileScreen.of then reads.
        MainActivity home = (MainActivity) com.topdev.filemanager.AndroidHost.launch().get();
        home.findViewById(R.id.btn_recyclebin_home).performClick();
        FileScreen bin = FileScreen.of(home);
        bin.shows("a.txt", "b.txt");

        // Tapping a bin row opens its properties, whose original path is where the file lived
        // before deletion.
        bin.row("a.txt").performClick();
        MaterialDialog properties = FileScreen.dialog();
        assertEquals(new File(dir, "a.txt").getPath(),
                ((TextView) properties.findViewById(R.id.tv_original_path_properties)).getText().toString());
        properties.dismiss();

        // Restore writes the bytes back at the original path and drops the row from the bin.
        bin.rowMenu("a.txt", R.id.action_restore);
        bin.runServices();
        assertEquals("data of a.txt", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
        bin.shows("b.txt");

        // Emptying the trash, once confirmed, leaves zero bin items, and b.txt does not come back.
        shadowOf(home).clickMenuItem(R.id.menu_empty_trash);
        FileScreen.answer(null);
        bin.runServices();
        assertEquals(0, new app.recyclebin.RecycleBinManager(home).countItems());
        assertFalse(new File(dir, "b.txt").exists());

        // A restore does not write over a file made meanwhile under the same name.
        FileScreen.open(dir).rowMenu("a.txt", R.id.action_delete);
        FileScreen.answer(null);
        // Any FileScreen can run this, because runServices takes started services from the
        // application rather than from its own screen.
        bin.runServices();
        // The new a.txt is written before the restore runs, so the restore meets a file already at
        // its original path.
        Files.write(new File(dir, "a.txt").toPath(), "new a".getBytes());
        home = (MainActivity) com.topdev.filemanager.AndroidHost.launch().get();
        home.findViewById(R.id.btn_recyclebin_home).performClick();
        bin = FileScreen.of(home);
        bin.shows("a.txt");
        bin.rowMenu("a.txt", R.id.action_restore);
        bin.runServices();
        assertEquals("new a", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));
    }

    @Test
    public void favoritesFromTheMenuAndThePicker() throws Exception {
        File dir = folder("Fav", "a.txt", "b.txt");
        FileScreen screen = FileScreen.open(dir);
        screen.rowMenu("a.txt", R.id.action_book_mark_item);

        MainActivity home = (MainActivity) com.topdev.filemanager.AndroidHost.launch().get();
        home.findViewById(R.id.btn_favorite_home).performClick();
        FileScreen favorites = FileScreen.of(home);
        favorites.shows("a.txt");

        // Open-container shows the file's folder with its siblings; back returns to the favorites
        // list.
        favorites.rowMenu("a.txt", R.id.action_open_container);
        favorites.shows("a.txt", "b.txt");
        home.onBackPressed();
        favorites.shows("a.txt");

        // The new button in favorites opens FavoritePickerFragment in the container; its list is
        // walked from the first row into Fav and then to b.txt.
        favorites.fragment.buttonNew.performClick();
        ShadowLooper.idleMainLooper();
        com.app.resource.activities.main.favorites.FavoritePickerFragment picker =
                (com.app.resource.activities.main.favorites.FavoritePickerFragment) FileScreen.shown(home);
        androidx.recyclerview.widget.RecyclerView list = picker.getView().findViewById(R.id.list_item);
        // Each waitFor lets the picker load the next folder before its rows are searched by name.
        com.topdev.filemanager.AndroidHost.waitFor(() -> list.getAdapter().getItemCount() > 0);
        FileScreen.tapRow(list, 0, false);
        com.topdev.filemanager.AndroidHost.waitFor(() -> FileScreen.rowIndex(list, "Fav") >= 0);
        FileScreen.tapRow(list, FileScreen.rowIndex(list, "Fav"), false);
        com.topdev.filemanager.AndroidHost.waitFor(() -> FileScreen.rowIndex(list, "b.txt") >= 0);
        // Tapping b.txt's options button in the picker is what marks it, as the assert below
        // shows.
        FileScreen.tapRow(list, FileScreen.rowIndex(list, "b.txt"), true);
        assertTrue(BaseApplication.getInstance().getHelper().isBookMarked(new File(dir, "b.txt").getPath()));

        // menu_done leaves the picker and puts the favorites browser back in the container, so a
        // new FileScreen is taken.
        shadowOf(home).clickMenuItem(R.id.menu_done);
        ShadowLooper.idleMainLooper();
        favorites = FileScreen.of(home);
        favorites.shows("a.txt", "b.txt");
        // Unmarking from the favorites popup drops the row from the list at once.
        favorites.rowMenu("a.txt", R.id.action_un_mark_item);
        favorites.shows("b.txt");
    }
}
