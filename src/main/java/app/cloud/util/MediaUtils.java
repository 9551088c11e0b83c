/*
 * Queries media metadata: the duration of a media item, read with MediaMetadataRetriever and
 * optionally formatted for display, and whether a path already has a row in the MediaStore audio
 * table.
 */
package app.cloud.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaUtils {

    @SuppressLint("DefaultLocale")
    public static String getFormattedDuration(Context context, String filePath) {
        long millis = getDurationMillis(context, filePath);
        return FileUtils2.formatDuration(millis);
    }

    public static long getDurationMillis(Context context, String filePath) {
        try {
            // The string is parsed as a URI exactly as given. Any failure in parsing, opening the
            // source or reading the duration returns 0.
            Uri uri = Uri.parse(filePath);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, uri);
            long duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return duration;
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isAudioInMediaStore(Context context, String filePath) {
        String[] projection = new String[] { MediaStore.Audio.Media.DATA };
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.DATA + " = ? ";
        String[] selectionArgs = new String[] { filePath };
        Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
        // Existence is all that is checked, so one matching row is enough. A null cursor counts as
        // not found, and the cursor is closed on both paths.
        if(cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        if(cursor != null) {
            cursor.close();
        }
        return false;
    }

}
