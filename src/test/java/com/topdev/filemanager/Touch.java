/*
 * Sends synthetic touch sequences to a view under Robolectric. pattern() strokes DOWN, then MOVEs,
 * then UP through cells of a 3x3 grid, and keys() taps cells of a 3x4 pad. Both place points with
 * gridPoint from the view's laid-out size and padding, so the view must be laid out first. Both
 * also idle the main looper, so posted work runs before the test checks.
 */
package com.topdev.filemanager;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/**
 * A finger on the lock views: taps on the number pad, strokes over the pattern grid. Points are
 * found from the view's laid-out size, as a user finds them on the screen.
 */
public final class Touch {

    private Touch() {
    }

    private static void send(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Centre of a square grid cell (size x size cells, fitted and centred in the view). */
    private static float[] gridPoint(View view, int columns, int rows, int column, int row) {
        float w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        // Cells stay square. For a 300x480 content area with 3x4 cells, cell = min(100, 120) =
        // 100, and the 80 spare pixels are split above and below.
        float cell = Math.min(w / columns, h / rows);
        float left = view.getPaddingLeft() + (w - cell * columns) / 2f;
        float top = view.getPaddingTop() + (h - cell * rows) / 2f;
        return new float[]{left + cell * column + cell / 2f, top + cell * row + cell / 2f};
    }

    /** Draws a pattern through the dots, numbered 0-8 row by row. */
    public static void pattern(View view, int... dots) {
        for (int i = 0; i < dots.length; i++) {
            float[] p = gridPoint(view, 3, 3, dots[i] % 3, dots[i] / 3);
            send(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p[0], p[1]);
        }
        // The UP lands on the last dot; an empty dots array throws here.
        float[] last = gridPoint(view, 3, 3, dots[dots.length - 1] % 3, dots[dots.length - 1] / 3);
        send(view, MotionEvent.ACTION_UP, last[0], last[1]);
        ShadowLooper.idleMainLooper();
    }

    /** Taps keys of the number pad: digits, 'x' for cancel, 'v' for confirm. */
    public static void keys(View view, String keys) {
        for (char c : keys.toCharArray()) {
            // Gives the cell index in the 3x4 pad read row by row: '1'-'9' map to 0-8, 'x' to 9,
            // '0' to 10 and 'v' to 11. For example, '5' gives 4, which is column 1, row 1.
            int key = c == 'x' ? 9 : c == 'v' ? 11 : c == '0' ? 10 : c - '1';
            float[] p = gridPoint(view, 3, 4, key % 3, key / 3);
            send(view, MotionEvent.ACTION_DOWN, p[0], p[1]);
            send(view, MotionEvent.ACTION_UP, p[0], p[1]);
            ShadowLooper.idleMainLooper();
        }
    }
}
