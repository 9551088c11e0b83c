/*
 * Shadows WallpaperManager so tests can read the last bitmap passed to setBitmap and the last
 * suggested dimensions from static fields. setBitmap always reports id 1.
 */
package com.topdev.filemanager;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's wallpaper service, which Robolectric 4.18's own shadow can't give on SDK 35 (it
 * links a class of SDK 36): keeps the bitmap the app sets. Use with @Config(shadows = WallpaperHost.class).
 */
@Implements(WallpaperManager.class)
public class WallpaperHost {
    public static Bitmap wallpaper;
    public static int desiredWidth;
    public static int desiredHeight;

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = bitmap;
        return 1;
    }

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }

    /**
     * Robolectric runs this between tests. It clears only the bitmap, so desiredWidth and
     * desiredHeight keep their last values.
     */
    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
