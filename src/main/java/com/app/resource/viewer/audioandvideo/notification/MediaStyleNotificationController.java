/*
 * Builds the notification with the platform builder and its MediaStyle, with the same content and
 * the same four actions as the legacy builder. From Android O on, the builder takes the channel id
 * that init() created; older levels use the constructor without a channel. The service and the
 * pending intents come from the base class.
 */
package com.app.resource.viewer.audioandvideo.notification;

import android.app.Notification;
import android.os.Build;

import com.topdev.filemanager.R;

/**
 * Playing notification in the platform media style (API 24 and up): previous, play/pause and
 * next stay visible when the notification is collapsed.
 */
public class MediaStyleNotificationController extends NotificationController {

    @Override
    protected Notification buildNotification(String title, String text, boolean playing) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(service, CHANNEL_ID)
                : new Notification.Builder(service);
        // setShowActionsInCompactView indexes the actions in the order they are added, so 0, 1 and
        // 2 are previous, play/pause and next; close (index 3) appears only when the notification
        // is expanded.
        builder.setSmallIcon(R.drawable.app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(openPlayer())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setShowWhen(false)
                .addAction(android.R.drawable.ic_media_previous, service.getString(R.string.lbl_previous), previousAction())
                .addAction(playing ? R.drawable.ic_pause : R.drawable.ic_play, service.getString(R.string.lbl_play), togglePauseAction())
                .addAction(android.R.drawable.ic_media_next, service.getString(R.string.lbl_next), nextAction())
                .addAction(R.drawable.ic_cancel, service.getString(R.string.cancel), quitAction())
                .setStyle(new Notification.MediaStyle().setShowActionsInCompactView(0, 1, 2));
        return builder.build();
    }
}
