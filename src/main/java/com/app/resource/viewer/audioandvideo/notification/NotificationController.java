/*
 * Keeps one notification for the playback service and the actions behind its buttons. update()
 * reads the current file and play state from the service, has a subclass build the notification,
 * and posts it under a single id. That posting makes the service a foreground service when the
 * platform allows it, and otherwise only shows the notification. init() must run first because it
 * stores the service and the NotificationManager that every other method uses. Each button carries
 * an immutable PendingIntent that starts the service with one action string.
 */
package com.app.resource.viewer.audioandvideo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.viewer.audioandvideo.YTPlayerActivity;
import com.app.resource.viewer.audioandvideo.streamservice.PlayBackService;
import com.topdev.filemanager.R;

import java.io.File;

/**
 * Playing notification of PlayBackService: the current file with previous, play/pause, next and
 * close actions, which send the service its own actions, and a tap that opens the player screen.
 * Posting it makes the service a foreground service; cancel() ends both. Subclasses build the
 * notification for their Android versions.
 */
public abstract class NotificationController {
    /**
     * One id for startForeground, notify and cancel, so each post replaces the previous
     * notification and cancel() removes whichever one is showing.
     */
    protected static final int NOTIFICATION_ID = 5566;
    protected static final String CHANNEL_ID = "playing_notification";

    protected PlayBackService service;
    private NotificationManager notificationManager;

    /**
     * Must be called before update() or cancel(), which both rely on the service and manager set
     * here. From Android O on, the channel is created with low importance, so updates make no
     * sound; creating it again on a later init is harmless.
     */
    public void init(PlayBackService service) {
        this.service = service;
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.lbl_playlist), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Shows the service's current file and play state. Does nothing while no file is current.
     */
    public void update() {
        FileInfo file = service.getCurrentFile();
        if (file == null) {
            return;
        }
        // The text is the name of the file's parent folder: for a path like
        // /storage/Music/song.mp3 it is "Music", and a path with no parent gives an empty string.
        String folder = new File(file.path).getParentFile() != null ? new File(file.path).getParentFile().getName() : "";
        post(buildNotification(file.getName(), folder, service.isPlaying()));
    }

    protected abstract Notification buildNotification(String title, String text, boolean playing);

    /**
     * stopForeground(true) removes the notification tied to foreground state. The explicit cancel
     * also covers the case where post() fell back to a plain notify.
     */
    public void cancel() {
        service.stopForeground(true);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Starting foreground is refused while the app is in the background on newer Android; the
     * notification is then only posted.
     */
    private void post(Notification notification) {
        try {
            service.startForeground(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Each action has its own request code. FLAG_UPDATE_CURRENT reuses a matching PendingIntent
     * with this intent's data, and FLAG_IMMUTABLE keeps the receiver from filling anything in.
     */
    protected PendingIntent serviceAction(String action, int requestCode) {
        Intent intent = new Intent(service, PlayBackService.class);
        intent.setAction(action);
        return PendingIntent.getService(service, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Opens the player the same way a tap on the floating window does.
     */
    protected PendingIntent openPlayer() {
        Intent intent = new Intent(service, YTPlayerActivity.class);
        intent.putExtra("from_intent", true);
        // NEW_TASK is needed because the activity starts from a service context; CLEAR_TOP reuses
        // a YTPlayerActivity already in the task instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Request codes 1 to 4 belong to the four service actions; openPlayer uses 0 for its activity
     * intent.
     */
    protected PendingIntent previousAction() {
        return serviceAction("com.topdev.filemanager.video.rewind", 1);
    }

    protected PendingIntent togglePauseAction() {
        return serviceAction("com.topdev.filemanager.video.togglepause", 2);
    }

    protected PendingIntent nextAction() {
        return serviceAction("com.topdev.filemanager.video.skip", 3);
    }

    protected PendingIntent quitAction() {
        return serviceAction("com.topdev.filemanager.video.quitservice", 4);
    }
}
