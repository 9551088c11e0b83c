/*
 * Builds and posts status-bar notifications for cloud downloads and uploads, for local copy, move,
 * restore, compress, extract and delete jobs, and for a plain notice. Progress methods post under
 * an id the caller passes, so repeated calls with that id replace one ongoing notification, while
 * success and notice methods take a fresh id from the clock so each result stays on screen.
 * Progress notifications carry a cancel action sent as a broadcast that a receiver elsewhere must
 * handle. Every builder names the channel "Action_File", and createChannel registers a channel for
 * a given id on Android 8.0 and later. Only download progress is throttled, through one static
 * timestamp.
 */
package app.cloud.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.cloud.CloudTransferManager;
import com.app.resource.activities.main.MainActivity;
import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.controller.models.CloudFileUpload;
import com.topdev.filemanager.R;

public class FileNotifications {

    /**
     * Time of the last posted download progress update, shared by every download id; zero lets the
     * first call through.
     */
    private static long lastNotifyTime = 0;

    /**
     * Posts or replaces the notification under downloadId with a determinate bar of percent out of
     * 100 and a cancel action.
     */
    public static void showDownloadProgress(Context context, int downloadId, CloudFileDownload download, int percent) {
        long currentTimeMillis = System.currentTimeMillis();
        // Throttle progress updates to at most one per second
        if (currentTimeMillis - lastNotifyTime < 1000) return;
        // The stamp moves only when an update is posted: with calls at 1000, 1500 and 2100 ms the
        // second is dropped because 500 < 1000, and the third posts because 1100 >= 1000. A
        // dropped update is not retried, so a final 100% that arrives too soon after the previous
        // update is not shown.
        lastNotifyTime = currentTimeMillis;
        Intent cancelIntent = new Intent();
        cancelIntent.setAction("com.topdev.filemanager.RECEIVER_CANCEL_DOWNLOAD_FILE");
        Bundle bundle = new Bundle();
        bundle.putString("FILE_ID", download.file_id);
        cancelIntent.putExtras(bundle);
        // Request code 0 and an action with no component make every download's cancel intent match
        // one PendingIntent; FLAG_UPDATE_CURRENT replaces its extras, so the FILE_ID sent is that
        // of the latest posted download.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Action_File");
        builder.setSmallIcon(R.drawable.ic_cloud_download_white);
        builder.setAutoCancel(false);
        builder.addAction(R.drawable.ic_action_remove, context.getString(android.R.string.cancel), cancelPendingIntent);
        builder.setProgress(100, percent, false);
        // An unrecognised type makes getCloudName return an empty string, so the title then starts
        // with " - " before the downloading label.
        builder.setContentTitle(TransferMessages.getCloudName(context, download.type) + " - " + context.getString(R.string.lbl_downloading));
        builder.setTicker((CharSequence) download.file_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("Action_File");
        }
        builder.setOngoing(true);
        NotificationManager manager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        // getSystemService can return null, and then the notification is simply not posted.
        if (manager != null)
            manager.notify(downloadId, notification);
    }

    /**
     * Posts a separate, dismissible notification for a finished download; tapping it opens
     * MainActivity with the saved file's path under KEY_PATH_FILE.
     */
    public static void showDownloadSuccess(Context context, String destinationPath, CloudFileDownload fileDownload) {
        RemoteViews successView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_upload_download);
        successView.setViewVisibility(R.id.btn_cancel_upload_download, View.GONE);
        successView.setTextViewText(R.id.tv_status, context.getString(R.string.txt_download_success));
        successView.setImageViewResource(R.id.iv_status, R.drawable.ic_cloud_done);
        successView.setTextViewText(R.id.tv_file_name_notification, fileDownload.file_name);
        successView.setTextViewText(R.id.tv_cloud_type_notification, TransferMessages.getCloudName(context, fileDownload.type));
        // Truncating the clock to int gives a new id on each call, so success notifications pile
        // up instead of replacing the progress notification, which keeps its own id.
        int NotificationId = (int) System.currentTimeMillis();
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction("ACTION_NOTIFICATION");
        notificationIntent.putExtra("KEY_PATH_FILE", destinationPath);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, clearing anything above it and
        // delivering the intent to that instance instead of creating another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The id as request code gives each notification its own PendingIntent and path, while
        // MainActivity receives ACTION_NOTIFICATION as the action.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NotificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder myBuilder = new
                NotificationCompat.Builder(context, "Action_File");
        // Auto-cancel removes the notification when it is tapped, which suits the one-shot
        // PendingIntent because that intent can be sent only once.
        myBuilder.setAutoCancel(true);
        myBuilder.setContentIntent(pendingIntent);
        myBuilder.setContent(successView);
        myBuilder.setSmallIcon(R.drawable.ic_cloud_done_white);
        NotificationManager manager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = myBuilder.build();
        // Sound and vibration are OR-ed into defaults so other defaults stay set; on Android 8.0
        // and later the channel's own settings govern these instead.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        if (manager != null)
            manager.notify(NotificationId, notification);
    }

    /**
     * Posts or replaces the upload notification under uploadId on the shared custom layout. A
     * negative percent switches the progress text to the pending-upload count from
     * CloudTransferManager, or to blank when none are pending.
     */
    public static void showUploadProgress(Context context, int uploadId, CloudFileUpload upload, int percent) {
        RemoteViews uploadView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_upload_download);
        uploadView.setTextViewText(R.id.tv_file_name_notification, upload.file_name);
        uploadView.setTextViewText(R.id.tv_cloud_type_notification, TransferMessages.getCloudName(context, upload.type));
        uploadView.setTextViewText(R.id.tv_status, context.getString(R.string.lbl_uploading));
        uploadView.setImageViewResource(R.id.iv_status, R.drawable.ic_cloud_upload);
        if (percent >= 0) {
            uploadView.setTextViewText(R.id.tv_progress_notification, percent + "%");
        } else if (CloudTransferManager.getInstance().getPendingUploadCount() > 0) {
            uploadView.setTextViewText(R.id.tv_progress_notification, CloudTransferManager.getInstance().getPendingUploadCount() + " " + context.getString(R.string.lbl_files_remaining));
        } else {
            uploadView.setTextViewText(R.id.tv_progress_notification, "");
        }
        Intent cancelUpload = new Intent();
        cancelUpload.setAction("com.topdev.filemanager.RECEIVER_CANCEL_UPLOAD_FILE");
        // The cancel broadcast carries no file id in its extras; with flags 0 any matching
        // PendingIntent already in existence is reused unchanged.
        PendingIntent cancelUploadPendingIntent = PendingIntent.getBroadcast(context, 0, cancelUpload, 0);
        uploadView.setOnClickPendingIntent(R.id.btn_cancel_upload_download, cancelUploadPendingIntent);
        Intent activityIntent = new Intent(context, MainActivity.class);
        // NEW_TASK with CLEAR_TASK makes a tap start MainActivity in a fresh task, finishing
        // whatever that task already held.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder myBuilder = new
                NotificationCompat.Builder(context, "Action_File");
        myBuilder.setSmallIcon(R.drawable.ic_cloud_upload_white);
        myBuilder.setAutoCancel(false);
        myBuilder.setContentIntent(pendingIntent);
        myBuilder.setContent(uploadView);
        myBuilder.setOngoing(true);
        NotificationManager manager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = myBuilder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        if (manager != null)
            manager.notify(uploadId, notification);
    }

    /**
     * Posts a dismissible upload-success notification under a clock-derived id, so each finished
     * upload gets its own entry.
     */
    public static void showUploadSuccess(Context context, CloudFileUpload cfu) {
        RemoteViews successView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_upload_download);
        successView.setViewVisibility(R.id.btn_cancel_upload_download, View.GONE);
        successView.setTextViewText(R.id.tv_status, context.getString(R.string.txt_upload_success));
        successView.setImageViewResource(R.id.iv_status, R.drawable.ic_cloud_done);
        successView.setTextViewText(R.id.tv_file_name_notification, cfu.file_name);
        successView.setTextViewText(R.id.tv_cloud_type_notification, TransferMessages.getCloudName(context, cfu.type));
        Intent activityIntent = new Intent(context, MainActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, 0);
        NotificationCompat.Builder myBuilder = new
                NotificationCompat.Builder(context, "Action_File");
        myBuilder.setAutoCancel(true);
        myBuilder.setContent(successView);
        myBuilder.setSmallIcon(R.drawable.ic_cloud_done_white);
        NotificationManager manager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = myBuilder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        int NotificationId = (int) System.currentTimeMillis();

        if (manager != null)
            manager.notify(NotificationId, notification);
    }

    /**
     * Posts or replaces the copy notification under the caller's id; one layout serves copy, move
     * and restore, and the flags pick the status label.
     */
    public static void showCopyProgress(Context context, int copyFile, String inputPath, String destinationPath, int percent, boolean isMove, boolean isRestore) {
        String to = context.getString(R.string.lbl_to);
        RemoteViews copyView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_copy_files);
        // Shows the input path, two spaces and the to-label, then the destination on a second
        // line; trim removes only outer whitespace, so an empty destination leaves no trailing
        // newline.
        copyView.setTextViewText(R.id.tv_file_name_notification, (inputPath + "  " + to + "\n" + destinationPath).trim());
        if (percent >= 0) {
            copyView.setTextViewText(R.id.tv_progress_notification, percent + "%");
        } else {
            copyView.setTextViewText(R.id.tv_progress_notification, "");
        }
        if (isMove) {
            copyView.setTextViewText(R.id.tv_status, context.getString(R.string.message_moving));
        } else {
            copyView.setTextViewText(R.id.tv_status, context.getString(R.string.txt_copying));
        }
        // Restore is checked last and overwrites the label, so isRestore wins over isMove: with
        // isMove=true and isRestore=true the status shows the restoring text.
        if (isRestore) {
            copyView.setTextViewText(R.id.tv_status, context.getString(R.string.txt_restoring));
        }
        Intent cancelCopyIntent = new Intent();
        cancelCopyIntent.setAction("com.topdev.filemanager.RECEIVER_CANCEL_COPY_FILES");
        Bundle bundle = new Bundle();
        bundle.putString("INPUT_PATH", inputPath);
        cancelCopyIntent.putExtras(bundle);
        // Copy, zip and delete progress all send this action with request code 0, so they resolve
        // to one PendingIntent. With flags 0 an existing one is returned unchanged and keeps the
        // INPUT_PATH it was first created with.
        PendingIntent cancelCopyPendingIntent = PendingIntent.getBroadcast(context, 0, cancelCopyIntent, 0);
        copyView.setOnClickPendingIntent(R.id.btn_cancel_copy, cancelCopyPendingIntent);

        Intent activityIntent = new Intent(context, MainActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder myBuilder = new
                NotificationCompat.Builder(context, "Action_File");
        myBuilder.setSmallIcon(R.drawable.ic_content_copy_white);
        myBuilder.setAutoCancel(false);
        myBuilder.setContentIntent(pendingIntent);
        myBuilder.setContent(copyView);
        myBuilder.setOngoing(true);
        NotificationManager manager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = myBuilder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        if (manager != null)
            manager.notify(copyFile, notification);
    }

    /**
     * Follows the same steps as showCopyProgress on the zip layout, choosing the extracting or
     * compressing label; its cancel button sends the copy-cancel action and shares that one
     * PendingIntent.
     */
    public static void showZipProgress(Context context, int copyFile, String inputPath, String destinationPath, int percent, boolean isExtract) {
        String to = context.getString(R.string.lbl_to);
        RemoteViews copyView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_zip_files);
        copyView.setTextViewText(R.id.tv_file_name_notification, (inputPath + "  " + to + "\n" + destinationPath).trim());
        if (percent >= 0) {
            copyView.setTextViewText(R.id.tv_progress_notification, percent + "%");
        } else {
            copyView.setTextViewText(R.id.tv_progress_notification, "");
        }
        if (isExtract) {
            copyView.setTextViewText(R.id.tv_status, context.getString(R.string.msg_etracting));
        } else {
            copyView.setTextViewText(R.id.tv_status, context.getString(R.string.lbl_compressing));
        }
        Intent cancelCopyIntent = new Intent();
        cancelCopyIntent.setAction("com.topdev.filemanager.RECEIVER_CANCEL_COPY_FILES");
        Bundle bundle = new Bundle();
        bundle.putString("INPUT_PATH", inputPath);
        cancelCopyIntent.putExtras(bundle);
        PendingIntent cancelCopyPendingIntent = PendingIntent.getBroadcast(context, 0, cancelCopyIntent, 0);
        copyView.setOnClickPendingIntent(R.id.btn_cancel_copy, cancelCopyPendingIntent);
        Intent activityIntent = new Intent(context, MainActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder myBuilder = new
                NotificationCompat.Builder(context, "Action_File");
        myBuilder.setSmallIcon(R.drawable.ic_content_copy_white);
        myBuilder.setAutoCancel(false);
        myBuilder.setContentIntent(pendingIntent);
        myBuilder.setContent(copyView);
        myBuilder.setOngoing(true);
        NotificationManager manager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = myBuilder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        if (manager != null)
            manager.notify(copyFile, notification);

    }

    public static void showDeleteProgress(Context context, int deleteId, String path, int percent) {
        String to = context.getString(R.string.lbl_to);
        RemoteViews deleteView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_delete_files);
        // For path "/sdcard/a" the text becomes "/sdcard/a", two spaces and the to-label, because
        // trim drops the trailing newline.
        deleteView.setTextViewText(R.id.tv_file_name_notification, (path + "  " + to + "\n").trim());

        Intent cancelCopyIntent = new Intent();
        cancelCopyIntent.setAction("com.topdev.filemanager.RECEIVER_CANCEL_COPY_FILES");
        Bundle bundle = new Bundle();
        // The delete cancel goes out on the copy-cancel action under the INPUT_PATH key, so it
        // reaches the same receiver as the copy cancel.
        bundle.putString("INPUT_PATH", path);
        cancelCopyIntent.putExtras(bundle);
        PendingIntent cancelCopyPendingIntent = PendingIntent.getBroadcast(context, 0, cancelCopyIntent, 0);
        deleteView.setOnClickPendingIntent(R.id.btn_cancel_copy, cancelCopyPendingIntent);
        Intent activityIntent = new Intent(context, MainActivity.class);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder myBuilder = new
                NotificationCompat.Builder(context, "Action_File");
        myBuilder.setSmallIcon(R.drawable.ic_content_copy_white);
        myBuilder.setAutoCancel(false);
        myBuilder.setContentIntent(pendingIntent);
        myBuilder.setContent(deleteView);
        myBuilder.setOngoing(true);
        NotificationManager manager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = myBuilder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        if (manager != null)
            manager.notify(deleteId, notification);

    }

    /**
     * Registers a channel at default importance with no sound. Below Android 8.0 it does nothing,
     * because channels do not exist there. Registering an id that already exists updates only its
     * name and description, so the null sound takes effect only when the channel is first created.
     */
    public static void createChannel(Context context, String channelId, String channelName, String channelDescription) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Posts a dismissible notice with message as its text under a fresh clock-derived id; the
     * title is always the download-success string, whatever the message says.
     */
    public static void showNotice(Context context, String message) {
        NotificationCompat.Builder myBuilder = new
                NotificationCompat.Builder(context, "Action_File");
        myBuilder.setAutoCancel(true);
        myBuilder.setContentTitle(context.getString(R.string.txt_download_success));
        myBuilder.setContentText(message);
        myBuilder.setSmallIcon(R.drawable.ic_cloud_done_white);
        NotificationManager manager = (NotificationManager) (context.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = myBuilder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        int NotificationId = (int) System.currentTimeMillis();
        if (manager != null)
            manager.notify(NotificationId, notification);
    }

}
