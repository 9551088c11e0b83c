/*
 * Drives storage browsing from the launched home screen with real clicks under Robolectric. The
 * static helpers open a home tile and wait for a BaseFileFragment to list something, then read the
 * shown names from its adapter. Others lay a RecyclerView out at a fixed 1080x1920 so view holders
 * exist, tap rows, and read breadcrumbs and the popup menu through private fields. Tests make
 * files under the external storage directory, then assert on names, crumbs and layout state after
 * each action. Every action is followed by idle and usually waitFor, because the list fills in
 * later than the click that asked for it.
 */
package com.app.resource.activities.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cache.store.CacheManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.resource.activities.cloud.adapter.StackPathsAdapter;
import com.app.resource.activities.main.home.HomeFragmentNew;
import com.app.resource.adapters.BaseFileAdapter;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Browsing storage from the home tiles: folders open, breadcrumbs, back, home, Downloads, grid
 * and list, sort, pull to refresh, and the scroll position kept per folder.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFileFragmentTest {

    @Before
    public void setUp() {
        // Lists cached by an earlier test of this process.
        CacheManager.releaseDefaultCache();
    }

    @After
    public void tearDown() {
        // Resets the MediaStoreHost state and clears the SharedPreferences behind SPUtils, so
        // nothing saved by one test changes the next.
        MediaStoreHost.reset();
        SPUtils.getInstance().clear();
    }

    static void idle() {
        // Advances the main looper's clock by 400 ms and runs the tasks posted or due in that
        // span; results from other threads still need waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static BaseFileFragment open(AppCompatActivity activity, int tile) throws InterruptedException {
        // The tile click replaces the container's fragment. open fails if that fragment is not a
        // BaseFileFragment, and it returns only once at least one name shows, so it cannot open a
        // folder that is empty.
        activity.findViewById(tile).performClick();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof BaseFileFragment);
        BaseFileFragment fragment = (BaseFileFragment) shown;
        AndroidHost.waitFor(() -> !names(fragment).isEmpty());
        return fragment;
    }

    static List<String> names(BaseFileFragment fragment) {
        List<String> names = new ArrayList<>();
        // Reads the package-visible fileAdapter directly; a null adapter yields an empty list
        // rather than an error.
        BaseFileAdapter adapter = fragment.fileAdapter;
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            names.add(adapter.getFileAt(i).getName());
        }
        return names;
    }

    static RecyclerView laidOut(BaseFileFragment fragment, int id) {
        RecyclerView list = fragment.getView().findViewById(id);
        // Views are not laid out on their own here, so the list is measured and laid out at an
        // exact 1080x1920 to bind view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Taps the row of the named item, or the view with the given id inside it. */
    static void tap(BaseFileFragment fragment, String name, int id) {
        RecyclerView list = laidOut(fragment, R.id.list_item);
        int position = names(fragment).indexOf(name);
        // The row may be off screen, so the list scrolls and is laid out again. scrollToPosition
        // takes effect only on the next layout, and without it findViewHolderForAdapterPosition
        // returns null.
        list.scrollToPosition(position);
        list = laidOut(fragment, R.id.list_item);
        // An id of 0 means the whole row is clicked; any other id clicks that child view of the
        // row.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        idle();
    }

    static void waitForList(BaseFileFragment fragment, String... expected) throws InterruptedException {
        // The list must match exactly, names and order; with no names given, this waits for an
        // empty list.
        AndroidHost.waitFor(() -> names(fragment).equals(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), names(fragment));
    }

    static List<String> crumbs(BaseFileFragment fragment) throws Exception {
        StackPathsAdapter adapter = (StackPathsAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.list_folder)).getAdapter();
        // StackPathsAdapter offers no getter for its paths, so the field is read by reflection,
        // and a rename of that field breaks this helper.
        Field field = StackPathsAdapter.class.getDeclaredField("paths");
        field.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Object info : (List<?>) field.get(adapter)) {
            names.add(((com.app.resource.models.actionfile.FileInfo) info).getName());
        }
        return names;
    }

    static PopupMenu popup(BaseFileFragment fragment) throws Exception {
        // Follows two private fields, the fragment's popupMenuHelper and then that helper's
        // popupMenu.
        Field helper = BaseFileFragment.class.getDeclaredField("popupMenuHelper");
        helper.setAccessible(true);
        Object menu = helper.get(fragment);
        Field popup = menu.getClass().getDeclaredField("popupMenu");
        popup.setAccessible(true);
        return (PopupMenu) popup.get(menu);
    }

    @Test
    public void browsesFoldersWithCrumbsBackAndHome() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The app-data folder every device has there.
        new File(root, "Android").mkdirs();
        File docs = new File(root, "Docs");
        new File(docs, "Inner").mkdirs();
        assertTrue(new File(docs, "b.txt").createNewFile() && new File(root, "a.txt").createNewFile());
        File download = new File(root, Environment.DIRECTORY_DOWNLOADS);
        download.mkdirs();
        assertTrue(new File(download, "d.pdf").createNewFile());
        // On a device the public folders lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        AppCompatActivity activity = (AppCompatActivity) AndroidHost.launch().get();

        BaseFileFragment fragment = open(activity, R.id.ll_internal_home);
        // The order is exact: the three folders, then a.txt. The single crumb for the storage root
        // reads "Internal storage".
        waitForList(fragment, "Android", "Docs", "Download", "a.txt");
        assertEquals(Arrays.asList("Internal storage"), crumbs(fragment));

        tap(fragment, "Docs", 0);
        waitForList(fragment, "Inner", "b.txt");
        assertEquals(Arrays.asList("Internal storage", "Docs"), crumbs(fragment));
        tap(fragment, "Inner", 0);
        // Inner is empty, so this waits for an empty list, and the empty view must then be
        // visible.
        waitForList(fragment);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.empty_view).getVisibility());
        assertEquals(Arrays.asList("Internal storage", "Docs", "Inner"), crumbs(fragment));

        // The crumb of the storage root goes straight back there.
        laidOut(fragment, R.id.list_folder).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        waitForList(fragment, "Android", "Docs", "Download", "a.txt");

        tap(fragment, "Docs", 0);
        waitForList(fragment, "Inner", "b.txt");
        // Back pops one level, from Docs to the root.
        activity.onBackPressed();
        idle();
        waitForList(fragment, "Android", "Docs", "Download", "a.txt");

        // The home button replaces the browser with HomeFragmentNew in the container.
        fragment.getView().findViewById(R.id.button_home).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragmentNew);

        // The Download tile opens that folder directly, yet the crumbs still start at Internal
        // storage.
        BaseFileFragment downloads = open(activity, R.id.btn_download_home);
        waitForList(downloads, "d.pdf");
        assertEquals(Arrays.asList("Internal storage", "Download"), crumbs(downloads));
    }

    @Test
    public void switchesLayoutSortsRefreshesAndKeepsTheScrollPosition() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // The app-data folder every device has there.
        new File(root, "Android").mkdirs();
        // Forty folders plus Android, big.txt and small.txt give the 43 rows awaited below, enough
        // that row 35 lies off the first screen.
        for (int i = 0; i < 40; i++) {
            new File(root, String.format("d%02d", i)).mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(new File(root, "big.txt"))) {
            // 100 bytes against small.txt's 0 make the size order certain.
            out.write(new byte[100]);
        }
        assertTrue(new File(root, "small.txt").createNewFile());
        AppCompatActivity activity = (AppCompatActivity) AndroidHost.launch().get();
        BaseFileFragment fragment = open(activity, R.id.ll_internal_home);
        AndroidHost.waitFor(() -> names(fragment).size() == 43);
        RecyclerView list = fragment.getView().findViewById(R.id.list_item);

        // The grid and list items change the list's layout manager itself, which is what the two
        // checks read.
        shadowOf(activity).clickMenuItem(R.id.menu_view_grid);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        shadowOf(activity).clickMenuItem(R.id.menu_view_list);
        assertTrue(!(list.getLayoutManager() instanceof GridLayoutManager));

        // Sort by size, largest first, from the screen's own menu.
        shadowOf(activity).clickMenuItem(R.id.more_selected);
        // The sort item is triggered through the popup's menu by id, since its items are not views
        // on screen.
        popup(fragment).getMenu().performIdentifierAction(R.id.action_sort_file, 0);
        idle();
        // The sort dialog is the latest one shown; ticking Size and confirming sorts largest
        // first.
        MaterialDialog sort = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.rd_Size)).setChecked(true);
        sort.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        List<String> sorted = names(fragment);
        assertTrue(sorted.indexOf("big.txt") < sorted.indexOf("small.txt"));

        // Pull to refresh lists a file made since.
        assertTrue(new File(root, "new.txt").createNewFile());
        // SwipeRefreshLayout offers no way to fire its listener, so mListener is read and called,
        // as a user pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.refreshLayout)).onRefresh();
        idle();
        AndroidHost.waitFor(() -> names(fragment).contains("new.txt"));
        assertTrue(names(fragment).contains("new.txt"));

        // Back from a folder opened far down the list returns to where it was.
        RecyclerView scrolled = laidOut(fragment, R.id.list_item);
        scrolled.scrollToPosition(35);
        int before = ((LinearLayoutManager) laidOut(fragment, R.id.list_item).getLayoutManager()).findFirstVisibleItemPosition();
        // A first visible position above 0 shows the scroll took effect; back must restore this
        // position.
        assertTrue(before > 0);
        tap(fragment, "d35", 0);
        // d35 is empty, so an empty list means the folder opened.
        AndroidHost.waitFor(() -> names(fragment).isEmpty());
        activity.onBackPressed();
        idle();
        // 44 is the 43 earlier rows plus new.txt.
        AndroidHost.waitFor(() -> names(fragment).size() == 44);
        // A second idle lets the restored scroll apply before the first visible position is read.
        idle();
        LinearLayoutManager layout = (LinearLayoutManager) laidOut(fragment, R.id.list_item).getLayoutManager();
        assertEquals(before, layout.findFirstVisibleItemPosition());
    }
}
