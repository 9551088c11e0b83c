/*
 * Every call reads the static service field, so any screen can use these methods without holding a
 * binding of its own. Apart from the pending queue, no playback state is kept here; each getter
 * asks the service, and the setters forward to it.
 */
package com.app.resource.viewer.audioandvideo;

import android.content.Context;

import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.viewer.audioandvideo.streamservice.PlayBackService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static front of the bound PlayBackService for the player screen. service is set by
 * PlaybackManager while some activity is bound and is null otherwise; every call checks it, and
 * without a service the getters answer "nothing playing". A queue opened before the service is
 * bound is kept and played as soon as it is.
 */
public class PlayerRemote {
    public static PlayBackService service;

    /**
     * Copy of the last list opened while no service was bound; a later openQueue before binding
     * replaces it, so only the newest request is played.
     */
    private static List<FileInfo> pendingQueue;
    private static int pendingPosition;

    /**
     * Replaces the service's queue with files and plays the one at position.
     */
    public static void openQueue(Context context, List<FileInfo> files, int position) {
        if (service != null) {
            service.startPlayback(context, files, position);
        } else {
            // Copied so later changes to the caller's list do not alter what gets played.
            pendingQueue = new ArrayList<>(files);
            pendingPosition = position;
        }
    }

    /**
     * Called by PlaybackManager when a binding connects or disconnects.
     */
    static void setService(PlayBackService playBackService) {
        service = playBackService;
        if (service != null && pendingQueue != null) {
            List<FileInfo> files = pendingQueue;
            // Cleared before startPlayback, so a repeated setService call does not replay the same
            // queue.
            pendingQueue = null;
            // The service itself is passed as the context, since no screen context is kept here.
            service.startPlayback(service, files, pendingPosition);
        }
    }

    /**
     * A file that has been changed on disk: once it is gone (deleted or moved to the recycle
     * bin) it leaves the queue, and playback moves on if it was playing.
     */
    public static void updateFile(FileInfo file) {
        // Returns while the file still exists at its path, so a file that was only edited stays
        // queued.
        if (service == null || file == null || new File(file.path).exists()) {
            return;
        }
        for (FileInfo queued : service.getQueue().getItems()) {
            // Matched by path rather than by object, since the caller's FileInfo may be another
            // instance for the same file.
            if (queued.path.equals(file.path)) {
                service.removeFile(file);
                return;
            }
        }
    }

    public static FileInfo getCurrentFile() {
        return service != null ? service.getCurrentFile() : null;
    }

    /**
     * Redraws the controls and the notification after something they show changed.
     */
    public static void notifyStateChanged() {
        if (service != null) {
            service.refreshControls();
            service.updateNotification();
        }
    }

    public static PlayBackService.DisplayMode getDisplayMode() {
        // NORMAL is what a missing service reports, so callers need no null check.
        return service != null ? service.getDisplayMode() : PlayBackService.DisplayMode.NORMAL;
    }

    public static void setDisplayMode(PlayBackService.DisplayMode mode) {
        if (service != null) {
            service.setDisplayMode(mode);
        }
    }

    /**
     * 0 no repeat, 1 repeat the file, 2 repeat the queue.
     */
    public static int getRepeatMode() {
        return service != null ? service.getRepeatMode() : 0;
    }

    /**
     * Index of the current file in the queue; -1 when nothing is selected.
     */
    public static int getPosition() {
        return service != null ? service.getQueueIndex() : -1;
    }

    public static void pause() {
        if (service != null) {
            service.pauseVideo();
        }
    }

    public static void resume() {
        if (service != null) {
            service.playVideo();
        }
    }

    /**
     * Lets the service call back the player screen (queue changes, repeat mode).
     */
    public static void setPlayerView(YTPlayerActivity activity) {
        if (service != null) {
            service.setActivity(activity);
        }
    }

    public static void playAt(int position, FileInfo file) {
        if (service != null) {
            service.playFileAt(position, file);
        }
    }

    /**
     * The live play order (shuffled when shuffle is on).
     */
    public static List<FileInfo> getQueue() {
        if (service == null || service.getQueue() == null) {
            // An immutable empty list, so callers must not add to it.
            return Collections.emptyList();
        }
        return service.getQueue().getItems();
    }
}
