/*
 * Checks the storage analysis screen against files of known sizes indexed in the media store, on
 * internal storage and on an added SD card volume. CardContext makes the app's
 * getExternalFilesDirs list a second folder on the card whenever card is set, which is how the
 * card becomes visible, and ShadowStatFs supplies the card's size. The first test opens the screen
 * from the home tile and compares each size label. The second checks that a reopened screen first
 * shows the saved scan, then the new one, and that the card part is hidden when there is no card.
 * tearDown clears the card, the task executor override and the index.
 */
package com.app.resource.activities.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The home tile opens the storage analysis, which shows the size of each category on internal
 * storage and on the SD card, and the card's used and total space.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageActivityTest.CardContext.class)
public class StorageActivityTest {

    /** A device with a memory card: the app's files folders on both volumes, as Android lists them. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class CardContext extends ShadowContextImpl {
        /**
         * The card volume's root. While it is null, getExternalFilesDirs returns only the primary
         * folder; it is static so a test can set it before the screen asks.
         */
        static File card;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File primary = getExternalFilesDir(type);
            if (card == null) {
                return new File[]{primary};
            }
            // The card's folder follows Android/data/<package>/files/<type> and is created so it
            // exists when returned.
            File onCard = new File(card, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files/" + type);
            onCard.mkdirs();
            return new File[]{primary, onCard};
        }
    }

    @After
    public void tearDown() {
        // These static settings outlive the test, so they are put back: no card, the default task
        // executor, and an empty index.
        CardContext.card = null;
        ShadowPausedAsyncTask.reset();
        MediaStoreHost.reset();
    }

    /**
     * Creates dir if needed and writes a file holding exactly bytes zeros, so the labels follow
     * from the counts: 3072 bytes shows as 3.00 KB.
     */
    private static File make(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeTileShowsCategorySizesForInternalAndSdcard() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File sdcard = ShadowEnvironment.addExternalDir("sdcard1");
        CardContext.card = sdcard;
        // Half of the card's blocks are free and available, so the card reads as half used.
        ShadowStatFs.registerStats(sdcard, 1_000_000, 500_000, 500_000);
        // Every size is a multiple of 512 bytes, so the KB labels come out exact: 3072 is 3.00 KB
        // and 1536 is 1.50 KB.
        MediaStoreHost.index(
                make(new File(root, "DCIM"), "a.jpg", 3072),
                make(new File(root, "Music"), "s.mp3", 2048),
                make(new File(root, "Movies"), "v.mp4", 5120),
                make(new File(root, "Documents"), "d.pdf", 1536),
                make(new File(root, "Download"), "x.apk", 4096),
                make(new File(sdcard, "DCIM"), "b.jpg", 10240),
                make(new File(sdcard, "Music"), "t.mp3", 20480));

        Activity main = AndroidHost.launch().get();
        main.findViewById(R.id.ll_store_home).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StorageActivity.class.getName(), intent.getComponent().getClassName());

        Activity storage = Robolectric.buildActivity(StorageActivity.class, intent).setup().get();
        // The scan runs in the background; the test waits until the images label shows the scanned
        // size before comparing the other labels.
        AndroidHost.waitFor(() -> "3.00 KB".equals(text(storage, R.id.tv_internal_images)));
        assertEquals("3.00 KB", text(storage, R.id.tv_internal_images));
        assertEquals("2.00 KB", text(storage, R.id.tv_internal_audios));
        assertEquals("5.00 KB", text(storage, R.id.tv_internal_videos));
        assertEquals("1.50 KB", text(storage, R.id.tv_internal_documents));
        assertEquals("4.00 KB", text(storage, R.id.tv_internal_apps));

        assertEquals(View.VISIBLE, storage.findViewById(R.id.ll_storage_sdcard).getVisibility());
        assertEquals("10.00 KB", text(storage, R.id.tv_sdcard_images));
        assertEquals("20.00 KB", text(storage, R.id.tv_sdcard_audios));
        // A category with no files on the card shows 0 KB.
        assertEquals("0 KB", text(storage, R.id.tv_sdcard_videos));
        // The card's 4,096,000,000 bytes, half of them free; all but its two files are "others".
        assertEquals("1.90 GB / 3.81 GB", text(storage, R.id.tv_sdcard_total));
        // 4,096,000,000 divided by 1024³ is about 3.81 GB. The used half, and the used half less
        // the card files' 30,720 bytes, are both about 1.907 GB, shown as 1.90 in the total label
        // and 1.91 here.
        assertEquals("1.91 GB", text(storage, R.id.tv_sdcard_others));
    }

    @Test
    public void reopeningShowsTheSavedScanUntilTheNewOneAndNoCardHidesItsPart() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Only a.jpg exists at first, so the first scan gives 3.00 KB.
        MediaStoreHost.index(make(dcim, "a.jpg", 3072));
        AndroidHost.prepare();
        ActivityController<StorageActivity> first = Robolectric.buildActivity(StorageActivity.class).setup();
        AndroidHost.waitFor(() -> "3.00 KB".equals(text(first.get(), R.id.tv_internal_images)));
        // This test sets no card, so the card part is hidden.
        assertEquals(View.GONE, first.get().findViewById(R.id.ll_storage_sdcard).getVisibility());
        // Destroyed so the second screen is a new instance, which can show the first scan only if
        // it was saved.
        first.pause().stop().destroy();

        // b.jpg adds 1024 bytes, so the next scan gives 4096 bytes, or 4.00 KB.
        MediaStoreHost.index(make(dcim, "b.jpg", 1024));
        List<Runnable> scans = new ArrayList<>();
        // Tasks are queued instead of run, so the screen can be checked before the new scan
        // finishes.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        StorageActivity again = Robolectric.buildActivity(StorageActivity.class).setup().get();
        SwipeRefreshLayout spinner = again.findViewById(R.id.srl_storage);
        // Before the scan runs, the label shows the saved 3.00 KB and the refresh spinner is on.
        assertEquals("3.00 KB", text(again, R.id.tv_internal_images));
        assertTrue(spinner.isRefreshing());

        // Runs the queued scan, then the main looper so the result posted from it reaches the
        // screen; the label updates and the spinner stops.
        scans.remove(0).run();
        ShadowLooper.idleMainLooper();
        assertEquals("4.00 KB", text(again, R.id.tv_internal_images));
        assertFalse(spinner.isRefreshing());
    }
}
