/*
 * Builds the playing notification through NotificationCompat, so one builder serves every
 * supported platform level. It shows the title, the text and the tap target, then four buttons in
 * a fixed order: previous, play/pause, next and close. The play/pause icon follows the playing
 * flag. The service field and every PendingIntent come from the base class, so init() must already
 * have run.
 */
package com.app.resource.viewer.audioandvideo.notification;

import android.app.Notification;

import androidx.core.app.NotificationCompat;

import com.topdev.filemanager.R;

/**
 * Playing notification for Android before 7.0: a plain notification with the player actions as
 * buttons.
 */
public class LegacyNotificationController extends NotificationController {

    @Override
    protected Notification buildNotification(String title, String text, boolean playing) {
        return new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(openPlayer())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .addAction(android.R.drawable.ic_media_previous, service.getString(R.string.lbl_previous), previousAction())
                .addAction(playing ? R.drawable.ic_pause : R.drawable.ic_play, service.getString(R.string.lbl_play), togglePauseAction())
                .addAction(android.R.drawable.ic_media_next, service.getString(R.string.lbl_next), nextAction())
                .addAction(R.drawable.ic_cancel, service.getString(R.string.cancel), quitAction())
                .build();
    }
}
