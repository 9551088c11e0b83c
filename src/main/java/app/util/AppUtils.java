/*
 * Static helpers for a networking layer: locating files in the app cache directory and building an
 * OkHttp cache there, guessing MIME types, decoding an HTTP response body into a bitmap that fits
 * requested bounds, streaming a body to a file, posting progress to the callback executor, and
 * tagging ANError objects with a code and detail string. Bitmap decoding reads the whole body into
 * memory, measures it, picks a power-of-two sample size and scales down any remainder.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.widget.ImageView.ScaleType;

import com.androidnetworking.error.ANError;

import app.net.common.ErrorCallback;
import app.net.common.ResultWrapper;
import app.net.core.NetworkExecutor;
import app.net.interfaces.ProgressListener2;

import okio.Okio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import okhttp3.Cache;
import okhttp3.Response;

public class AppUtils {
    public static File getCacheFile(Context context, String name) {
        // Resolves the name under the app's cache directory; the file is not created.
        return new File(context.getCacheDir(), name);
    }

    /**
     * Code 0 is shared with applyConnectionError; only the error detail tells the two apart.
     */
    public static ANError applyParseError(ANError error) {
        error.setErrorCode(0);
        error.setErrorDetail("parseError");
        return error;
    }

    /**
     * The int maxSize is the cache limit in bytes, passed on to OkHttp's Cache.
     */
    public static Cache createHttpCache(Context context, int maxSize, String name) {
        Cache cache = new Cache(getCacheFile(context, name), maxSize);
        return cache;
    }

    public static String getMimeType(String path) {
        // Lookup uses only the file name map, so an unknown extension falls back to
        // application/octet-stream.
        String contentType = URLConnection.getFileNameMap().getContentTypeFor(path);
        String mimeType = contentType;
        if (contentType == null) {
            mimeType = "application/octet-stream";
        }

        return mimeType;
    }

    public static ResultWrapper<Bitmap> decodeBitmap(Response response, int maxWidth, int maxHeight, Config config, ScaleType scaleType) {
        // Delegates with fresh Options so callers that do not supply their own get defaults.
        return decodeBitmap(response, maxWidth, maxHeight, config, new Options(), scaleType);
    }

    public static ResultWrapper<Bitmap> decodeBitmap(Response response, int maxWidth, int maxHeight, Config config, Options options, ScaleType scaleType) {
        // If reading the body fails the array stays empty, decoding yields null, and the result is
        // a parse error.
        byte[] inputBytes = new byte[0];
        try {
            inputBytes = Okio.buffer(response.body().source()).readByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap;
        // Either bound being non-zero enables resizing; 0 for a bound means no limit in that
        // direction.
        if (maxWidth != 0 || maxHeight != 0) {
            // Read the bounds first, then decode with a sample size close to the target size
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.length, options);
            int actualWidth = options.outWidth;
            int actualHeight = options.outHeight;
            int desiredWidth = computeTargetSize(maxWidth, maxHeight, actualWidth, actualHeight, scaleType);
            // Height reuses the same helper with the arguments swapped.
            int desiredHeight = computeTargetSize(maxHeight, maxWidth, actualHeight, actualWidth, scaleType);
            options.inJustDecodeBounds = false;
            options.inSampleSize = computeSampleSize(actualWidth, actualHeight, desiredWidth, desiredHeight);
            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.length, options);
            // Sampling only divides by powers of two, so an image still larger than the target is
            // scaled to the exact size and the intermediate bitmap recycled.
            if (decodedBitmap != null
                    && (decodedBitmap.getWidth() > desiredWidth || decodedBitmap.getHeight() > desiredHeight)) {
                bitmap = Bitmap.createScaledBitmap(decodedBitmap, desiredWidth, desiredHeight, true);
                decodedBitmap.recycle();
            } else {
                bitmap = decodedBitmap;
            }
        } else {
            // The preferred config is applied only when no resizing is requested.
            options.inPreferredConfig = config;
            bitmap = BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.length, options);
        }

        if (bitmap == null) {
            ANError error = new ANError(response);
            applyParseError(error);
            return ResultWrapper.error(error);
        } else {
            return ResultWrapper.success(bitmap);
        }
    }

    /**
     * With one bound zero, the other bound sets its side and the zero side keeps the aspect ratio.
     * Example, actual 1000x500 into 200x200: fitting gives width 200 and, with arguments swapped,
     * height 100; CENTER_CROP instead covers the box with width 400 and height 200. FIT_XY takes
     * the bounds as given.
     */
    private static int computeTargetSize(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary, ScaleType scaleType) {
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        } else if (scaleType == ScaleType.FIT_XY) {
            return maxPrimary == 0 ? actualPrimary : maxPrimary;
        } else if (maxPrimary == 0) {
            double scale = (double) maxSecondary / (double) actualSecondary;
            return (int) ((double) actualPrimary * scale);
        } else if (maxSecondary == 0) {
            return maxPrimary;
        } else {
            double ratio = (double) actualSecondary / (double) actualPrimary;
            if (scaleType == ScaleType.CENTER_CROP) {
                return (double) maxPrimary * ratio < (double) maxSecondary ? (int) ((double) maxSecondary / ratio) : maxPrimary;
            } else {
                return (double) maxPrimary * ratio > (double) maxSecondary ? (int) ((double) maxSecondary / ratio) : maxPrimary;
            }
        }
    }

    public static int computeSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
        // Example: 1000x500 to 200x100 gives ratio 5, so the loop stops at 4 because 8 exceeds 5;
        // taking the smaller ratio keeps both sides at or above the target.
        double ratio = Math.min((double) actualWidth / (double) desiredWidth, (double) actualHeight / (double) desiredHeight);

        // Largest power of two that does not exceed the downscale ratio
        float sampleSize;
        for (sampleSize = 1.0F; (double) (sampleSize * 2.0F) <= ratio; sampleSize *= 2.0F) {
        }

        return (int) sampleSize;
    }

    /**
     * Creates the directory if needed and copies the body in 2048-byte chunks; read and write
     * errors propagate, while close errors are only printed.
     */
    public static void saveResponseToFile(Response response, String path, String fileName) throws IOException {
        byte[] buffer = new byte[2048];
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = response.body().byteStream();
            File dir = new File(path);

            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, fileName);
            outputStream = new FileOutputStream(file);

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            outputStream.flush();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void notifyProgress(final ProgressListener2 listener, final long bytesRead, final long totalBytes, final long totalSize, final boolean done) {
        // Runs on the callback executor, and the null listener check happens there too.
        NetworkExecutor.getInstance().getExecutors().getCallbackExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(bytesRead, totalBytes, totalSize, done);
                }

            }
        });
    }

    public static ANError applyConnectionError(ANError error) {
        error.setErrorDetail("connectionError");
        error.setErrorCode(0);
        return error;
    }

    /**
     * Notifies the callback, then tags and returns the same error instance with the given code and
     * responseFromServerError.
     */
    public static ANError applyServerError(ANError error, ErrorCallback callback, int errorCode) {
        callback.onError(error);
        error.setErrorCode(errorCode);
        error.setErrorDetail("responseFromServerError");
        return error;
    }
}
