/*
 * Tests search started from the home toolbar and from an open folder, a query typed before the
 * folder's listing ends, and a recreated search screen. The flow is that MainActivity fills
 * SearchResultsHolder and the menu click starts SearchActivity. The test builds that activity from
 * the recorded intent, types into its input and reads the rows of its RecyclerView. clickRow
 * measures and lays out the list before each click, because the RecyclerView has no child views
 * until it has been laid out. A hit opens either MainActivity through ACTION_OPEN_FILE with
 * KEY_PATH_FILE or ImageViewerActivity, with the files to page through left in FileInfoHolder.
 */
package com.app.resource.activities.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.view.View;
import android.text.style.BackgroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cache.store.FileInfoHolder;
import app.cloud.util.FileUtils2;

import com.app.resource.activities.main.MainActivity;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.viewer.image.ImageViewerActivity;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Search from the home toolbar filters the device's files by name, highlights the match and
 * opens a hit.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void homeSearchFiltersAndOpensAFolderHit() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File reports = new File(root, "Reports");
        reports.mkdirs();
        assertTrue(new File(reports, "q1.txt").createNewFile());
        // Of Reports, q1.txt and notes.txt, only Reports contains "rep", which the one-hit check
        // below relies on.
        assertTrue(new File(root, "notes.txt").createNewFile());

        Activity main = AndroidHost.launch().get();
        Intent[] started = new Intent[1];
        // The dashboard lists the storage in the background; the search hands over the list as it is.
        AndroidHost.waitFor(() -> {
            // The menu is clicked on each poll, because the holder may not be full yet; the intent
            // kept is the one from the poll that saw at least three results.
            shadowOf(main).clickMenuItem(R.id.menu_search);
            started[0] = shadowOf(main).getNextStartedActivity();
            return SearchResultsHolder.getInstance().getResults().size() >= 3;
        });
        assertEquals(SearchActivity.class.getName(), started[0].getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started[0]).setup().get();
        RecyclerView list = search.findViewById(R.id.rv_list_search);
        ((EditText) search.findViewById(R.id.et_input_search)).setText("REP");
        // The upper-case query REP still finds Reports, so the match ignores case.
        AndroidHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        // Measuring and laying out the list creates its row views, which getChildAt needs.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView title = list.getChildAt(0).findViewById(R.id.tv_title_search);
        Spanned text = (Spanned) title.getText();
        BackgroundColorSpan span = text.getSpans(0, text.length(), BackgroundColorSpan.class)[0];
        // The span runs from 0 to 3, covering "Rep" at the start of Reports: the three characters
        // of the query.
        assertEquals(0, text.getSpanStart(span));
        assertEquals(3, text.getSpanEnd(span));

        clickRow(list, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("ACTION_OPEN_FILE", open.getAction());
        // A folder hit goes back to the main screen through ACTION_OPEN_FILE, with the folder's
        // path.
        assertEquals(reports.getPath(), open.getStringExtra("KEY_PATH_FILE"));
    }

    @Test
    public void folderSearchOpensArchiveFolderAndFileByType() throws Exception {
        AndroidHost.prepare();
        File folder = new File(Environment.getExternalStorageDirectory(), "Trip");
        folder.mkdirs();
        for (String name : new String[]{"beach.jpg", "city.jpg", "photos.zip", "plan.txt"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        // MainActivity is opened straight onto Trip through the same ACTION_OPEN_FILE action a hit
        // uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("ACTION_OPEN_FILE").putExtra("KEY_PATH_FILE", folder.getPath());
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Intent[] started = new Intent[1];
        AndroidHost.waitFor(() -> {
            shadowOf(main).clickMenuItem(R.id.menu_search);
            started[0] = shadowOf(main).getNextStartedActivity();
            // The poll ends once the four files of Trip are in the content results and an intent
            // has been recorded.
            return started[0] != null && SearchResultsHolder.getInstance().getContentResults().size() == 4;
        });
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started[0]).setup().get();
        RecyclerView list = search.findViewById(R.id.rv_list_search);
        EditText input = search.findViewById(R.id.et_input_search);
        TextView noResult = search.findViewById(R.id.tv_no_result);
        // An empty query shows the folder's own files.
        assertEquals(4, list.getAdapter().getItemCount());

        // A query that matches nothing empties the list and shows the no-result label.
        input.setText("nothing like it");
        AndroidHost.waitFor(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, noResult.getVisibility());

        // PHOTOS matches photos.zip whatever the case, and opening this archive hit passes the
        // path of Trip, the folder holding it.
        input.setText("PHOTOS");
        AndroidHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, noResult.getVisibility());
        clickRow(list, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("ACTION_OPEN_FILE", open.getAction());
        assertEquals(folder.getPath(), open.getStringExtra("KEY_PATH_FILE"));

        // The second image of the folder is the only hit; the viewer gets it at the hit's place.
        input.setText("city");
        AndroidHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
        clickRow(list, 0);
        Intent viewer = shadowOf(search).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // Position 0 is the hit's place in the pending list, which holds only city.jpg, not both
        // images of the folder.
        assertEquals(0, viewer.getIntExtra("position", -1));
        assertEquals("city.jpg", FileInfoHolder.getPendingFiles().get(0).getName());
        assertEquals(1, FileInfoHolder.getPendingFiles().size());
    }

    @Test
    public void aQueryTypedDuringTheListingAndARecreatedScreenKeepTheirResults() throws Exception {
        AndroidHost.prepare();
        File folder = new File(Environment.getExternalStorageDirectory(), "Late");
        folder.mkdirs();
        assertTrue(new File(folder, "beach.jpg").createNewFile());
        assertTrue(new File(folder, "plan.txt").createNewFile());
        // A bare Activity serves as the starter, so SearchActivity's intent can be taken from its
        // recorded starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The folder's listing runs only once the query has been filtered.
        List<Runnable> listing = new ArrayList<>();
        // Queued AsyncTasks are collected here instead of run, so the folder listing waits until
        // listing.forEach below.
        ShadowPausedAsyncTask.overrideExecutor(listing::add);
        // Started with empty lists, so any hit can only come from the held listing.
        SearchActivity.start(host, folder.getPath(), "", new ArrayList<>(), new ArrayList<>(), false);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = search.findViewById(R.id.rv_list_search);
        ((EditText) search.findViewById(R.id.et_input_search)).setText("PLAN");
        // Before the listing has run, PLAN finds nothing and the no-result label shows.
        AndroidHost.waitFor(() -> search.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
        // Running the held tasks finishes the listing, and the query typed earlier is applied to
        // it, leaving plan.txt as the one row.
        listing.forEach(Runnable::run);
        AndroidHost.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());

        // A rotated screen still has the lists it was started with.
        List<FileInfo> files = new ArrayList<>(FileUtils2.listFilesRecursive(folder.getPath()));
        // The recursive listing of Late is passed as both lists, with true this time, and the
        // recreate below must keep both of its files (beach.jpg and plan.txt).
        SearchActivity.start(host, folder.getPath(), "", files, files, true);
        ActivityController<SearchActivity> shown = Robolectric.buildActivity(SearchActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        shown.recreate();
        assertEquals(2, ((RecyclerView) shown.get().findViewById(R.id.rv_list_search)).getAdapter().getItemCount());
    }

    /**
     * getChildAt counts the laid-out child views, so position matches the adapter position only
     * while the list is scrolled to the top, as it is in these tests.
     */
    private static void clickRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(position).findViewById(R.id.ll_item_search).performClick();
    }
}
