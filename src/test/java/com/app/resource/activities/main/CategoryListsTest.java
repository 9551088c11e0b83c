/*
 * Puts files of every category on external storage, registers them with MediaStoreHost, then opens
 * each category list through the activity and compares the names shown. open taps a view, lets 400
 * ms of posted work run, then polls until the sorted names equal the expected ones; expected must
 * therefore be given already sorted. Media lists show the folders that hold files, one per folder,
 * until grouping is switched off. The second test fills more than one page of recent files and
 * scrolls to load the rest. The default cache is released before each test, and MediaStoreHost and
 * preferences are reset after it.
 */
package com.app.resource.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cache.store.CacheManager;

import com.app.resource.activities.base.BaseFileFragment;
import com.app.resource.adapters.BaseFileAdapter;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileInfo;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every category list, opened from the drawer, the home screen or its intent, lists the
 * files of its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryListsTest {

    @Before
    public void setUp() {
        // Lists cached by an earlier test of this process.
        CacheManager.releaseDefaultCache();
    }

    @After
    public void tearDown() {
        // Removes this test's files from MediaStoreHost's index and clears every preference the
        // screens wrote, such as the grouping switch.
        MediaStoreHost.reset();
        SPUtils.getInstance().clear();
    }

    /**
     * Creates the parent folders as needed; the assert fails if the file already exists, so each
     * name is made once per test.
     */
    private static File make(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    private static RecyclerView list(AppCompatActivity activity) {
        // The list belongs to whatever fragment fills the container; the assert fails unless a
        // category screen put a file fragment there.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof BaseFileFragment);
        return shown.getView().findViewById(R.id.list_item);
    }

    private static List<String> names(AppCompatActivity activity) {
        // Read from the adapter, so every loaded name counts, not only the rows laid out.
        BaseFileAdapter adapter = (BaseFileAdapter) list(activity).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getFileAt(i).getName());
        }
        return names;
    }

    private static List<String> sorted(List<String> names) {
        // Sorts a copy, leaving the list in adapter order untouched.
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }

    /** Opens the row's list and waits for the names expected, in any order; returns them. */
    private static List<String> open(AppCompatActivity activity, int row, String... expected) throws InterruptedException {
        activity.findViewById(row).performClick();
        // Moves the main looper's clock 400 ms ahead, so work posted with a delay up to that long
        // runs before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // expected is compared as given, so it must already be sorted, as in Music, Podcasts.
        AndroidHost.waitFor(() -> sorted(names(activity)).equals(Arrays.asList(expected)));
        return sorted(names(activity));
    }

    @Test
    public void eachCategoryListsItsFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Grown to 5 MiB below, so it counts as large while the empty small.bin in the same folder
        // does not.
        File big = make(new File(root, "Big"), "big.bin");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(5 * 1024 * 1024);
        }
        File small = make(new File(root, "Big"), "small.bin");
        // Every file made here except the recycle-bin one is indexed.
        MediaStoreHost.index(make(new File(root, "DCIM"), "a.jpg"), make(new File(root, "Movies"), "v.mp4"),
                make(new File(root, "Music"), "s.mp3"), make(new File(root, "Podcasts"), "p.mp3"),
                make(new File(root, "Docs"), "c.pdf"), make(new File(root, "Apks"), "app.apk"),
                make(new File(root, "Zips"), "z.zip"), big, small);
        // Bookmarks c.pdf, so favorites hold exactly that one file.
        BaseApplication.getInstance().getHelper().addBookMark(new FileInfo(root + "/Docs/c.pdf", "c.pdf"));
        // A file the recycle bin holds, in the form the bin stores it.
        make(new File(root, ".recyclebin_toh_2/.files/old.txt&#1700000000000&#.internal&#2/Docs"), "old.txt");
        // Launched only after every file exists and is indexed.
        AppCompatActivity activity = (AppCompatActivity) AndroidHost.launch().get();

        // Grouped by folder, so the images list shows DCIM rather than a.jpg.
        assertEquals(Arrays.asList("DCIM"), open(activity, R.id.ll_images_settings, "DCIM"));
        assertEquals(Arrays.asList("Movies"), open(activity, R.id.ll_videos_settings, "Movies"));
        // Both folders holding audio appear, one row each.
        assertEquals(Arrays.asList("Music", "Podcasts"), open(activity, R.id.ll_audios_settings, "Music", "Podcasts"));
        // Shown all at once instead of by folder.
        shadowOf(activity).clickMenuItem(R.id.menu_media_view_group);
        // No open here: the switch redraws the same list with the audio files themselves.
        assertEquals(Arrays.asList("p.mp3", "s.mp3"), sorted(names(activity)));
        assertEquals(Arrays.asList("c.pdf"), open(activity, R.id.ll_documents_settings, "c.pdf"));
        assertEquals(Arrays.asList("app.apk"), open(activity, R.id.ll_apps_settings, "app.apk"));
        assertEquals(Arrays.asList("z.zip"), open(activity, R.id.ll_compress_settings, "z.zip"));
        // Favorites hold only the bookmark, not every document.
        assertEquals(Arrays.asList("c.pdf"), open(activity, R.id.ll_favorites_settings, "c.pdf"));
        // The bin entry is listed by its name, old.txt, not by the folder name it is stored under.
        assertEquals(Arrays.asList("old.txt"), open(activity, R.id.ll_recycle_bin_settings, "old.txt"));

        activity.findViewById(R.id.ll_home_settings).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Sorted already; big.bin and small.bin are indexed too but are not expected among recent
        // files.
        List<String> recent = Arrays.asList("a.jpg", "app.apk", "c.pdf", "p.mp3", "s.mp3", "v.mp4", "z.zip");
        assertEquals(recent, open(activity, R.id.tv_view_all, recent.toArray(new String[0])));

        // A fresh MainActivity started with ACTION_LARGE opens the large-files list directly.
        AppCompatActivity large = Robolectric.buildActivity(MainActivity.class, new Intent("ACTION_LARGE")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        AndroidHost.waitFor(() -> !names(large).isEmpty());
        // Only the 5 MiB file is listed; small.bin, in the same folder, is left out.
        assertEquals(Arrays.asList("big.bin"), names(large));
    }

    @Test
    public void recentFilesComeInPagesOfFifty() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Camera");
        // 55 files: one full page of 50, then five more.
        File[] files = new File[55];
        for (int i = 0; i < files.length; i++) {
            files[i] = make(dir, "p" + i + ".jpg");
        }
        MediaStoreHost.index(files);
        AppCompatActivity activity = (AppCompatActivity) AndroidHost.launch().get();

        activity.findViewById(R.id.tv_view_all).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The first page holds exactly 50 names.
        AndroidHost.waitFor(() -> names(activity).size() == 50);
        assertEquals(50, names(activity).size());
        RecyclerView list = list(activity);
        // Exact 1080 by 1920 specs give the list a real size, so its rows get laid out.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Scrolls to row 49, the last of the first page, and lays out again, after which the other
        // five are expected.
        list.scrollToPosition(49);
        list.layout(0, 0, 1080, 1920);
        AndroidHost.waitFor(() -> names(activity).size() == 55);
        assertEquals(55, names(activity).size());
        // As many distinct names as rows, so the second page added new files rather than repeating
        // the first.
        assertEquals(55, new java.util.HashSet<>(names(activity)).size());
    }
}
