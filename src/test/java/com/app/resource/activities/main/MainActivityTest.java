/*
 * Launches the app over MediaStoreHost's index and one bookmark, then follows the dashboard as its
 * counts change. The four indexed files split into two images, one document and one audio by file
 * type, not by folder: d.mp3 sits in Documents yet counts as audio. A fifth image followed by the
 * REFRESH_DATA_FRAGMENT broadcast must raise the image count to three. The search menu and the
 * image tile are checked last, on the same running activity.
 */
package com.app.resource.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.resource.activities.base.BaseFileFragment;
import com.app.resource.activities.search.SearchActivity;

import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileInfo;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts from the launcher to the home dashboard, which counts the files on the device,
 * lists the recent ones, recounts on a refresh broadcast, searches and opens a category from its tile.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        // Drops the indexed files, so the next test starts with an empty index.
        MediaStoreHost.reset();
    }

    /**
     * Creates parent folders as needed and fails if the file already exists.
     */
    private static File make(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void startsToTheDashboardWithCounts() throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File docs = new File(Environment.getExternalStorageDirectory(), "Documents");
        MediaStoreHost.index(make(dcim, "a.jpg"), make(dcim, "b.png"), make(docs, "c.pdf"), make(docs, "d.mp3"));
        // The one bookmark behind a favorites count of 1.
        BaseApplication.getInstance().getHelper().addBookMark(new FileInfo(docs.getPath() + "/c.pdf", "c.pdf"));

        Activity activity = AndroidHost.launch().get();
        TextView images = activity.findViewById(R.id.tv_count_image);
        TextView favorites = activity.findViewById(R.id.tv_count_favorites);
        // The counts load asynchronously, so this waits on both text views before the asserts.
        AndroidHost.waitFor(() -> "2".equals(images.getText().toString()) && "1".equals(favorites.getText().toString()));

        assertTrue(activity instanceof MainActivity);
        assertEquals("2", images.getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_count_document)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_count_audio)).getText().toString());
        assertEquals("1", favorites.getText().toString());
        RecyclerView recent = activity.findViewById(R.id.rv_recent_file);
        // Only checks that recent files are present, not which ones.
        AndroidHost.waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getItemCount() > 0);
        assertTrue(recent.getAdapter().getItemCount() > 0);

        // Indexed after launch, so the image count changes only once the broadcast makes the
        // dashboard count again.
        MediaStoreHost.index(make(dcim, "e.jpg"));
        activity.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
        AndroidHost.waitFor(() -> "3".equals(images.getText().toString()));
        assertEquals("3", images.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_search);
        // Search starts another activity; only the recorded intent is checked.
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.btn_image_home).performClick();
        // Runs the fragment change the tile click posted.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof BaseFileFragment);
    }
}
