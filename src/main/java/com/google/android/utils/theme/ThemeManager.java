/*
 * Resolves the theme resource an activity should apply, falling back to the library's own theme.
 */
package com.google.android.utils.theme;

import android.content.Context;

import com.google.android.utils.R;

/**
 * Picks the theme an activity applies before it creates its views.
 */
public class ThemeManager {

    /**
     * The application's theme from the manifest, or AppTheme when it declares none.
     */
    public static int getTheme(Context context) {
        int theme = context.getApplicationInfo().theme;
        // 0 means the manifest sets no theme on the application element.
        return theme != 0 ? theme : R.style.AppTheme;
    }
}
