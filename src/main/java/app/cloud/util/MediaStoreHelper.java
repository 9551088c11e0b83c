/*
 * Keeps the system media database in step with file changes, and sets an audio file as the phone
 * ringtone. Below Android N, adding and removing both broadcast a media-scan intent for the file's
 * URI. From N on, rows are inserted into or deleted from the images, audio, video or generic files
 * table, chosen from the file type. getRecycleBinSelection builds a SQL filter for MediaStore
 * queries that hides recycle-bin entries and, depending on a setting, hidden paths.
 */
package app.cloud.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

import java.io.File;

public class MediaStoreHelper {

    public static String getRecycleBinSelection(Context context) {
        // Excludes any row whose path contains the recycle-bin folder name anywhere. The trailing
        // space lets another clause be appended.
        String selection = MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.recyclebin_toh_2%' ";
        if (!AppSettings.shouldShowHiddenFiles(context)) {
            // '%/.%' matches any path with a segment starting with a dot, so hidden files and
            // everything under hidden folders are dropped.
            selection = selection + " AND " + MediaStore.Files.FileColumns.DATA + " NOT LIKE '%/.%' ";
        }
        return selection;
    }

    public static void addToMediaStore(Context context, String filePath) {
        // Older versions rely on the scanner rather than writing rows directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri uri = FileUtils2.getUriForFile(context, filePath);
            scanMediaFile(context, uri);
        } else {
            insertIntoMediaStore(context, filePath);
        }
    }

    private static void insertIntoMediaStore(Context context, String filePath) {
        File f = new File(filePath);

        // add the new file to database similar to media scanning process
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, f.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, FileUtils2.getMimeType(filePath));
        // MediaStore date columns hold seconds, hence the millisecond clock divided by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.MediaColumns.DATA, filePath);

        // Type checks run in the order image, audio, video, so a path matching more than one goes
        // to the first table. Anything else goes into the generic files table of the external
        // volume.
        if (FileUtils2.isImageFile(filePath)) {
            Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            context.getContentResolver().insert(contentUri, values);
        } else if (FileUtils2.isAudioFile(filePath)) {
            Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            context.getContentResolver().insert(contentUri, values);
        } else if (FileUtils2.isVideoFile(filePath)) {
            Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            context.getContentResolver().insert(contentUri, values);
        } else {
            Uri contentUri = MediaStore.Files.getContentUri("external");
            context.getContentResolver().insert(contentUri, values);
        }
    }

    private static int getAudioDurationMs(Context context, String path) {
        Uri uriAudio = FileUtils2.getUriForFile(context, path);
        android.media.MediaMetadataRetriever mediaMetadataRetriever = new android.media.MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(context, uriAudio);
        String durationStr = mediaMetadataRetriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
        // The retriever reports the duration as a string of milliseconds, which is parsed to int
        // here.
        return Integer.parseInt(durationStr);
    }

    public static void removeFromMediaStore(Context context, String filePath) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri uri = FileUtils2.getUriForFile(context, filePath);
            scanMediaFile(context, uri);
        } else {
            deleteFromMediaStore(context, filePath);
        }
    }

    /**
     * Deletes by exact DATA match in the same table the insert would pick, so these type checks
     * must stay in step with insertIntoMediaStore.
     */
    private static void deleteFromMediaStore(Context context, String filePath) {
        ContentResolver contentResolver = context.getContentResolver();
        if (FileUtils2.isImageFile(filePath)) {
            contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{filePath});
        } else if (FileUtils2.isAudioFile(filePath)) {
            contentResolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{filePath});
        } else if (FileUtils2.isVideoFile(filePath)) {
            contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{filePath});
        } else {
            contentResolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?",
                    new String[]{filePath});
        }
    }

    /**
     * Exceptions from sending are swallowed, so a failed scan produces no error.
     */
    public static void scanMediaFile(Context context, Uri uri) {
        try {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(uri);
            context.sendBroadcast(scanIntent);
        } catch(Exception e) {
        }
    }

    public static void setAsRingtone(Context context, String path) {
        try {
            // The parent folder is checked for a .nomedia file first, since the media scanner
            // skips such folders; in that case a message is shown and nothing is written.
            File sourceFile = new File(path);

            // Kiểm tra thư mục chứa file nguồn có .nomedia hay không
            if(FileUtils2.hasNoMediaFile(sourceFile.getParentFile())) {
                ToastUtils.showShort(R.string.msg_set_as_ringtone_folder_media_failed);
                return;
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, sourceFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, sourceFile.getName());
            values.put(MediaStore.MediaColumns.SIZE, sourceFile.length());
            // The row is flagged as a ringtone only, with the notification, alarm and music flags
            // cleared.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.DURATION, getAudioDurationMs(context, path));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // Chèn nó vào db của phương tiện
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(sourceFile.getAbsolutePath());
            // Any existing row for the same path is removed before inserting, so repeated calls do
            // not leave duplicates and insert returns a fresh URI.
            context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{sourceFile.getPath()});
            Uri newUri = context.getContentResolver().insert(uri, values);
            if (newUri == null) {
                ToastUtils.showShort(R.string.msg_set_as_ringtone_failed);
                return;
            }
            // Any exception here, or earlier in reading the duration or writing rows, lands in the
            // catch and shows the failure toast.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
            ToastUtils.showShort(R.string.lbl_set_ringtone_successfully);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(R.string.msg_set_as_ringtone_failed);
        }
    }

}
