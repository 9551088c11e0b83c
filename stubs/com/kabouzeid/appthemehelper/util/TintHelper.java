// Stand-in for kabouzeid's appthemehelper TintHelper: tints a drawable with one colour.
package com.kabouzeid.appthemehelper.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public final class TintHelper {
    private TintHelper() {
    }

    /** A tinted copy of the drawable (its state is mutated away from other users first), or null for null. */
    public static Drawable createTintedDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintMode(tinted, PorterDuff.Mode.SRC_IN);
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
