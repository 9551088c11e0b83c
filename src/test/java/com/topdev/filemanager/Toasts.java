/*
 * Reads the text of the toast on screen from the window manager. latest scans the views
 * Robolectric's window manager shadow holds for the most recently added application overlay. It
 * then returns the first TextView text found in that view, searching depth-first. Only toasts
 * shown as overlay windows are seen.
 */
package com.topdev.filemanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The text of the toast on screen. With drawing over other apps granted (as AndroidHost grants),
 * the app's toasts are overlay windows the toast library adds to the window manager.
 */
public final class Toasts {

    private Toasts() {
    }

    /** The text of the last toast window still shown, or null. */
    public static String latest() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // Scanning from the end makes the newest overlay win when several toasts are up.
        for (int i = views.size() - 1; i >= 0; i--) {
            ViewGroup.LayoutParams params = views.get(i).getLayoutParams();
            // Windows of other types, such as dialogs and popups, are skipped by their window
            // type.
            if (params instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) params).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return text(views.get(i));
            }
        }
        return null;
    }

    private static String text(View view) {
        // The first TextView reached, searching children in order, gives the text. A toast layout
        // with several texts reports only that one.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
