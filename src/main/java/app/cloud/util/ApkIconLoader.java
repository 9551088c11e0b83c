/*
 * Supplies images for file rows: the icon stored inside an APK archive, or a bitmap decoded from
 * disk at reduced resolution. When an archive cannot be parsed, or loading its icon fails, the
 * view shows the bundled APK drawable instead. decodeSampledBitmap reads only the image bounds
 * first, picks a power-of-two sample size from them, then decodes again.
 */
package app.cloud.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.topdev.filemanager.R;

import java.io.File;

public class ApkIconLoader {

    public static void loadApkIcon(Context context, String filePath, ImageView imageView) {
        try {
            final PackageManager pm = context.getPackageManager();
            // Flags 0 asks only for basic package data. The result is null when the file cannot be
            // parsed as a package archive, and that sends the view to the generic icon.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);

            if (packageInfo != null) {
                final ApplicationInfo appInfo = packageInfo.applicationInfo;
                // Archive info has no installed location, so both source paths are pointed at the
                // file itself, letting loadIcon read resources from the archive.
                appInfo.sourceDir = filePath;
                appInfo.publicSourceDir = filePath;

                Drawable appIcon = appInfo.loadIcon(context.getPackageManager());
                imageView.setImageDrawable(appIcon);
            }
            else {
                imageView.setImageResource(R.drawable.ic_apk);
            }
        } catch (Exception e) {
            // Any failure while parsing or loading also shows the generic icon rather than leaving
            // the view empty.
            imageView.setImageResource(R.drawable.ic_apk);
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles the factor while both halved sides still reach the request, so the decoded
            // image stays at least the requested size. Example: 4000x3000 with 500x500 requested
            // gives halves 2000x1500; the factor goes 1→2→4, stops because 1500/4=375<500, and the
            // decode comes out at 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(File file, int targetWidth, int targetHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth/outHeight without allocating pixels. The flag must be
        // reset before the second pass, or no bitmap is returned.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // Tính toán inSampleSize
        options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);

        // Giải mã bitmap với inSampleSize được đặt
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

}
