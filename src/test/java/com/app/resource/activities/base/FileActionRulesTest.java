/*
 * Checks the refusal and confirmation rules behind the browser's file actions by driving
 * FileScreen against real folders under external storage. Each test builds its folders with
 * folder(), opens one in MainActivity, acts through row popups and dialogs, then reads the disk.
 * Every written file holds "data of <path>", so an assert can tell which file survived a clash.
 * Copy, zip and extract only take effect inside runServices, so checks on their results follow
 * that call.
 */
package com.app.resource.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rules the file actions rest on: name clashes refuse the action, an extension change asks
 * first, a folder zips with its own layout and extracts back, an existing target refuses extraction.
 */
@RunWith(RobolectricTestRunner.class)
public class FileActionRulesTest {

    /**
     * Runs after each test, because folder() indexes every file it writes in MediaStoreHost.
     */
    @After
    public void tearDown() {
        MediaStoreHost.reset();
    }

    /**
     * Creates the named folder under external storage and writes each listed path inside it. A
     * path may hold slashes, as in "Sub/c.txt", so the file's parent folders are made before it is
     * written. With no paths given, the folder is returned empty.
     */
    private static File folder(String name, String... files) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        dir.mkdirs();
        for (String file : files) {
            File made = new File(dir, file);
            made.getParentFile().mkdirs();
            // The content names the file, e.g. "Sub/c.txt" gets "data of Sub/c.txt", which later
            // asserts compare against.
            Files.write(made.toPath(), ("data of " + file).getBytes());
            MediaStoreHost.index(made);
        }
        return dir;
    }

    /**
     * File.list() gives no fixed order, so the names are copied into a list and sorted before they
     * are compared with a fixed list.
     */
    private static List<String> sorted(String[] names) {
        List<String> list = new ArrayList<>(java.util.Arrays.asList(names));
        java.util.Collections.sort(list);
        return list;
    }

    @Test
    public void nameClashesRefuseCopyRenameAndCreate() throws Exception {
        // Clash already holds an a.txt reading "kept"; copying Here's a.txt into it must leave
        // that content, so the copy is refused rather than written over.
        File target = folder("Clash");
        Files.write(new File(target, "a.txt").toPath(), "kept".getBytes());
        File dir = folder("Here", "a.txt", "b.txt", "Sub/c.txt");
        FileScreen screen = FileScreen.open(dir);

        screen.copyOrMoveInto("a.txt", R.id.action_copy_file, "Clash");
        screen.runServices();
        assertEquals("kept", new String(Files.readAllBytes(new File(target, "a.txt").toPath())));

        // Renaming b.txt to a.txt, a name already in the folder, must leave both files with their
        // own content.
        screen.rowMenu("b.txt", R.id.action_rename);
        FileScreen.answer("a.txt");
        assertEquals("data of b.txt", new String(Files.readAllBytes(new File(dir, "b.txt").toPath())));
        assertEquals("data of a.txt", new String(Files.readAllBytes(new File(dir, "a.txt").toPath())));

        // Entry 0 of the new-item chooser makes a folder; asking for "Sub", which already exists,
        // must leave its c.txt in place.
        screen.fragment.buttonNew.performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        FileScreen.answer("Sub");
        assertTrue(new File(dir, "Sub/c.txt").exists());
    }

    @Test
    public void extensionChangeAsksFirst() throws Exception {
        File dir = folder("Ext", "a.txt");
        FileScreen screen = FileScreen.open(dir);

        // a.txt to a.md changes the extension, so a confirmation dialog shows and nothing is
        // renamed until it is answered; the negative button keeps a.txt.
        screen.rowMenu("a.txt", R.id.action_rename);
        FileScreen.answer("a.md");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertTrue(new File(dir, "a.txt").exists());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(dir, "a.txt").exists());

        // The same rename, confirmed with the positive button this time, goes through.
        screen.rowMenu("a.txt", R.id.action_rename);
        FileScreen.answer("a.md");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(dir, "a.md").exists());
        assertFalse(new File(dir, "a.txt").exists());
    }

    @Test
    public void folderZipKeepsItsLayoutAndExtractRefusesAnExistingTarget() throws Exception {
        // Docs holds a file, a subfolder with a file and an empty folder, so the archive must
        // carry nested paths and a directory entry.
        File dir = folder("Tree", "Docs/a.txt", "Docs/In/b.txt");
        new File(dir, "Docs/Empty").mkdirs();
        FileScreen screen = FileScreen.open(dir);

        screen.zip("Docs", "docs");
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(dir, "docs.zip"))) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) names.add(entry.getName());
        }
        java.util.Collections.sort(names);
        // Entry names begin with the zipped folder's own name, and the empty folder is an entry
        // ending in a slash.
        assertEquals(java.util.Arrays.asList("Docs/Empty/", "Docs/In/b.txt", "Docs/a.txt"), names);

        screen.shows("Docs", "docs.zip");
        // Extracting into Out rebuilds Docs inside it, empty folder included, and then opens Out.
        screen.extract("docs.zip", "Out");
        assertEquals("data of Docs/In/b.txt", new String(Files.readAllBytes(new File(dir, "Out/Docs/In/b.txt").toPath())));
        assertTrue(new File(dir, "Out/Docs/Empty").isDirectory());

        // Out's only entry is Docs; handleBack returns the screen to Tree, which now lists Out
        // too.
        screen.shows("Docs");
        screen.fragment.handleBack();
        screen.shows("Docs", "Out", "docs.zip");
        // Docs already exists, so extracting into it is refused: no Docs/Docs appears and its
        // entries stay as they were.
        screen.extract("docs.zip", "Docs");
        assertFalse(new File(dir, "Docs/Docs").exists());
        assertEquals(java.util.Arrays.asList("Empty", "In", "a.txt"), sorted(new File(dir, "Docs").list()));
    }
}
