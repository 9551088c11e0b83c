/*
 * Taps a row of the popup menu currently on screen. It takes the latest PopupWindow the
 * application shadow recorded, searches its content for the ListView the menu is drawn as, and
 * clicks the row whose MenuItem has the wanted id.
 */
package com.topdev.filemanager;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Taps rows of the popup menus the app shows (androidx PopupMenu, which Robolectric does not track). */
public final class PopupHost {

    private PopupHost() {
    }

    /** Taps the row of the shown popup menu that holds the given item; only shown items have rows. */
    public static void clickItem(int id) {
        // Advancing the main looper by 100 ms lets a popup posted by an earlier click appear
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no popup", popup);
        ListView rows = findList(popup.getContentView());
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // The adapter's items are the menu's visible MenuItems, so a hidden item never matches
            // and ends in the AssertionError below.
            if (((MenuItem) rows.getAdapter().getItem(i)).getItemId() == id) {
                // The position picks the item, so no row view is passed; the menu's click listener
                // runs on the looper pass that follows.
                rows.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Names the missing item by its resource entry name, i.e. the id written in the menu XML.
        throw new AssertionError("popup does not offer " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
