/*
 * Checks how the app asks for write access to a mounted SD card and what it does once that access
 * is given, under Robolectric with the SdCardHost.Volumes shadow. One test mounts a card and
 * drives the home screen through the introduction and the document-tree picker, refusing a grant
 * first and then accepting one. The other stores the card's tree grant in settings up front and
 * zips and extracts through FileScreen. setUp and tearDown clear the shared list cache, the
 * settings and the mounted card, because these live for the whole test process. Both helpers click
 * through their screens in the order they appear and idle after every click, so the next view
 * exists before it is looked up.
 */
package com.app.resource.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.DocumentsContract;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.cache.store.CacheManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;
import com.topdev.filemanager.SdCardHost;
import com.topdev.filemanager.Toasts;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * An SD-card operation without write access shows the introduction, the document-tree grant
 * (request 1006) follows, and the operation then runs on the card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardHost.Volumes.class)
public class SdCardAccessTest {

    @Before
    public void setUp() {
        // Lists cached and settings saved by an earlier test of this process.
        CacheManager.releaseDefaultCache();
        // Clearing settings also drops any saved TREE_URI, so each test starts with no card grant.
        SPUtils.getInstance().clear();
    }

    @After
    public void tearDown() {
        // The media index and the mounted card are process-wide, so they are undone here;
        // otherwise the next test would see this test's card and grant.
        MediaStoreHost.reset();
        SdCardHost.unmount();
        SPUtils.getInstance().clear();
    }

    /** Pages through the introduction to its done button; returns the tree picker it opens. */
    private static Intent finishIntroduction(Activity activity) {
        // Two next clicks get past the first two pages, so this helper relies on the introduction
        // having exactly three pages; with any other count, btn_done_intro is not the button
        // reached here.
        activity.findViewById(R.id.btn_next_intro).performClick();
        BaseFileFragmentTest.idle();
        activity.findViewById(R.id.btn_next_intro).performClick();
        BaseFileFragmentTest.idle();
        activity.findViewById(R.id.btn_done_intro).performClick();
        BaseFileFragmentTest.idle();
        // The done button must be gone, which shows the introduction closed before the picker
        // intent is read.
        assertEquals(null, activity.findViewById(R.id.btn_done_intro));
        // Peeking reads the request without taking it off the queue, and receiveResult later
        // answers it by matching this same intent.
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        return picker;
    }

    /** The new-item button's folder entry, with the name typed and confirmed. */
    private static void createFolder(BaseFileFragment fragment, String folder) {
        // Entry 0 of the new-item chooser is the folder entry, and each dialog is taken as the
        // latest one shown, so the idle after every click is what makes the right dialog the
        // latest.
        fragment.buttonNew.performClick();
        BaseFileFragmentTest.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        BaseFileFragmentTest.idle();
        MaterialDialog name = (MaterialDialog) ShadowDialog.getLatestDialog();
        name.getInputEditText().setText(folder);
        name.getActionButton(DialogAction.POSITIVE).performClick();
        BaseFileFragmentTest.idle();
    }

    @Test
    public void grantFromTheIntroductionRunsThePendingCreateFolder() throws Exception {
        // The card's volume id 1234-ABCD reappears in the tree-document id used below, and
        // song.mp3 gives the card root a file to list.
        File card = SdCardHost.mount("1234-ABCD");
        assertTrue(new File(card, "song.mp3").createNewFile());
        AppCompatActivity activity = (AppCompatActivity) AndroidHost.launch().get();

        // At the start the home screen asks for the card; the user backs out of the picker.
        Intent picker = finishIntroduction(activity);
        // A cancelled picker leaves no grant, so the create-folder further down has to ask for one
        // again.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
        BaseFileFragmentTest.idle();

        BaseFileFragment fragment = BaseFileFragmentTest.open(activity, R.id.ll_sdcard_home);
        BaseFileFragmentTest.waitForList(fragment, "Android", "song.mp3");
        // A single crumb shows the list is at the card's root.
        assertEquals(Arrays.asList("SD card"), BaseFileFragmentTest.crumbs(fragment));

        // A folder below the card's root is refused, and nothing is made.
        createFolder(fragment, "New");
        // Without a grant, the folder request brings the introduction back, and the folder itself
        // waits on the picker's answer.
        picker = finishIntroduction(activity);
        // The document id 1234-ABCD:Music names a folder below the card root, not the root, so
        // this grant is refused.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildTreeDocumentUri(SdCardHost.AUTHORITY, "1234-ABCD:Music")));
        BaseFileFragmentTest.idle();
        // An empty TREE_URI proves the refused grant was not saved.
        assertEquals("", SPUtils.getInstance().getString("TREE_URI", ""));
        assertTrue(!new File(card, "New").exists());

        createFolder(fragment, "New");
        picker = finishIntroduction(activity);
        // The card root's tree is accepted: it is saved under TREE_URI, and the folder asked for
        // earlier is created, as the next checks show.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(SdCardHost.treeUri()));
        BaseFileFragmentTest.idle();
        assertEquals(SdCardHost.treeUri().toString(), SPUtils.getInstance().getString("TREE_URI", ""));
        assertTrue(new File(card, "New").isDirectory());
        // The list refreshes to show New, which shows the created folder reached the screen as
        // well as the disk.
        BaseFileFragmentTest.waitForList(fragment, "Android", "New", "song.mp3");
    }

    @Test
    public void zipsAndExtractsOnTheCard() throws Exception {
        File dir = new File(SdCardHost.mount("1234-ABCD"), "Pack");
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "a.txt").toPath(), "data of a.txt".getBytes());
        // A grant stored beforehand lets FileScreen act on the card without the introduction or
        // the picker.
        SPUtils.getInstance().put("TREE_URI", SdCardHost.treeUri().toString());
        FileScreen screen = FileScreen.open(dir);
        screen.zip("a.txt", "bundle");
        // The screen is reopened so that the new bundle.zip is listed before it is extracted.
        screen = FileScreen.open(dir);
        screen.extract("bundle.zip", "out");
        // Extracting into out must give back the original bytes of a.txt.
        assertEquals("data of a.txt", new String(Files.readAllBytes(new File(dir, "out/a.txt").toPath())));

        // An archive whose entry can't be inflated is not reported as extracted.
        byte[] zip = Files.readAllBytes(new File(dir, "bundle.zip").toPath());
        zip[35] = (byte) 0xFF; // the entry's first deflate block, after the 35-byte local header
        // Writing to broken.zip leaves bundle.zip untouched beside it.
        Files.write(new File(dir, "broken.zip").toPath(), zip);
        screen = FileScreen.open(dir);
        screen.extract("broken.zip", "broken");
        // Idling the main looper lets any queued toast appear before Toasts.latest is read.
        ShadowLooper.idleMainLooper();
        assertEquals(screen.activity.getString(R.string.message_extract_failed), Toasts.latest());
    }
}
