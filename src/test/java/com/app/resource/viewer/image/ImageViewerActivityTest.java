/*
 * Opens a folder of three PNG images in MainActivity, taps the middle one and follows the image
 * viewer through a recreate, a tap that toggles the action bar, paging, a bookmark and three
 * deletes. The bar's title shows position/count and its subtitle the file name, so every step is
 * checked through those two. Each delete is confirmed in a MaterialDialog and then run through
 * ServiceHost.runStarted before the viewer is checked. tearDown clears the media index the test
 * fills.
 */
package com.app.resource.viewer.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.resource.activities.main.MainActivity;
import com.app.resource.filemanager.BaseApplication;
import com.topdev.filemanager.AndroidHost;
import com.topdev.filemanager.MediaStoreHost;
import com.topdev.filemanager.PopupHost;
import com.topdev.filemanager.R;
import com.topdev.filemanager.ServiceHost;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * An image tapped in a folder opens the viewer on it; swiping, the title n/N, bookmarking from
 * the menu and deleting the shown images until none is left.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    @After
    public void tearDown() {
        MediaStoreHost.reset();
    }

    /**
     * Writes a real 40×30 RGB PNG through ImageIO, so the file decodes as an image; the folder is
     * created first.
     */
    static File png(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void opensFromTheFolderPagesBookmarksAndDeletes() throws Exception {
        AndroidHost.prepare();
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        File a = png(folder, "a.png");
        File b = png(folder, "b.png");
        File c = png(folder, "c.png");
        MediaStoreHost.index(a, b, c);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("ACTION_OPEN_FILE").putExtra("KEY_PATH_FILE", folder.getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        RecyclerView list = main.findViewById(R.id.list_item);
        // Waits until the adapter exists and holds all three images.
        AndroidHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Position 1 is b.png, which the title 2/3 and the subtitle confirm after the viewer
        // opens.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ImageViewerActivity> shown = Robolectric.buildActivity(ImageViewerActivity.class, started).setup();
        // A rotated viewer still pages the folder's images.
        shown.recreate();
        ImageViewerActivity viewer = shown.get();
        ActionBar bar = viewer.getSupportActionBar();
        assertEquals("2/3", bar.getTitle().toString());
        assertEquals("b.png", bar.getSubtitle().toString());

        // A tap on the picture hides the bar, the next shows it again
        ImageFragment page = (ImageFragment) viewer.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ImageFragment && ((ImageFragment) f).fileInfo.getPath().equals(b.getPath()))
                .findFirst().get();
        // The fragment for b.png is looked up by path, because the pager may also hold fragments
        // for the images beside it.
        page.getView().performClick();
        assertFalse(bar.isShowing());
        page.getView().performClick();
        assertTrue(bar.isShowing());

        // Service starts recorded so far are cleared before the deletes that follow.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        viewer.viewPager.setCurrentItem(2);
        // Page index 2 is the third image, c.png, shown as 3/3.
        assertEquals("3/3", bar.getTitle().toString());
        assertEquals("c.png", bar.getSubtitle().toString());

        // More → bookmark, then the menu offers to remove it
        shadowOf(viewer).clickMenuItem(R.id.more_selected);
        PopupHost.clickItem(R.id.action_book_mark_item);
        // The bookmark is checked in the app's helper against the path of c.png.
        assertTrue(BaseApplication.getInstance().getHelper().isBookMarked(c.getPath()));

        // Delete the shown image: the viewer steps back to the one before it
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After c.png is deleted, the viewer steps back to b.png, now 2 of 2.
        ServiceHost.runStarted();
        assertFalse(c.exists());
        assertEquals("2/2", bar.getTitle().toString());
        assertEquals("b.png", bar.getSubtitle().toString());

        // Page 0 is a.png; once it is deleted, b.png is the only image left, shown as 1/1.
        viewer.viewPager.setCurrentItem(0);
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ServiceHost.runStarted();
        assertEquals("1/1", bar.getTitle().toString());
        assertEquals("b.png", bar.getSubtitle().toString());

        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ServiceHost.runStarted();
        assertFalse(b.exists());
        // Deleting the last image finishes the viewer.
        assertTrue(viewer.isFinishing());
    }
}
