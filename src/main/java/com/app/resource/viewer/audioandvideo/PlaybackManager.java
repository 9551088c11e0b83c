/*
 * Shared static entry point between the screens and PlayBackService. Each bindToService call adds
 * a PlaybackBinder to the bindings list; when Android connects it, the binder stores the service
 * in PlayerRemote and refreshes the cached play state before passing the event on.
 * unbindFromService removes and unbinds it, and clears the service when the list empties. getState
 * answers from that cache, so updatePlayState must run after playback starts or stops for it to be
 * current.
 */
package com.app.resource.viewer.audioandvideo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.view.ViewManager;

import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.viewer.audioandvideo.streamservice.ListQueue;
import com.app.resource.viewer.audioandvideo.streamservice.PlayBackService;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds activities to PlayBackService and answers the player's queue and views for the lists
 * and pages. Binding sets PlayerRemote.service, which stays set while at least one binding is
 * open; the rest reads through it.
 */
public class PlaybackManager {
    /**
     * Values of getState().
     */
    public static final int STATE_PLAYING = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_STOPPED = 2;

    /**
     * Every open binding; the shared service is cleared only when the last one closes. Removal
     * relies on identity, since PlaybackBinder does not override equals.
     */
    private static final List<PlaybackBinder> bindings = new ArrayList<>();
    private static int state = STATE_STOPPED;

    /**
     * Binds the activity to the service, creating the service if needed. callback hears of the
     * connection after PlayerRemote.service is set. Returns null if the service cannot be bound.
     */
    public static PlaybackBinder bindToService(Activity activity, ServiceConnection callback) {
        // The application context outlives the activity; it is kept in the binder so the later
        // unbind goes through the same context.
        Context context = activity.getApplicationContext();
        PlaybackBinder binder = new PlaybackBinder(context, callback);
        // BIND_AUTO_CREATE starts the service if it is not running; when bindService returns false
        // the binder is never stored.
        if (context.bindService(new Intent(context, PlayBackService.class), binder, Context.BIND_AUTO_CREATE)) {
            bindings.add(binder);
            return binder;
        }
        return null;
    }

    /**
     * Closes a binding made by bindToService; a null binder is ignored. With the last binding
     * closed the service is no longer reachable.
     */
    public static void unbindFromService(PlaybackBinder binder) {
        // Unknown or already closed binders stop here, so calling this twice for one binder
        // unbinds it only once.
        if (binder == null || !bindings.remove(binder)) {
            return;
        }
        binder.context.unbindService(binder);
        if (bindings.isEmpty()) {
            PlayerRemote.setService(null);
        }
    }

    public static FileInfo getCurrentFile() {
        return PlayerRemote.getCurrentFile();
    }

    public static int getCurrentPosition() {
        return PlayerRemote.getPosition();
    }

    /**
     * The service's live queue, or an empty one while no service is bound.
     */
    public static ListQueue<FileInfo> getPlayingQueue() {
        PlayBackService service = PlayerRemote.service;
        // A fresh empty queue each time, shared with nothing, so changes made to it never reach
        // the service.
        if (service == null || service.getQueue() == null) {
            return new ListQueue<>();
        }
        return service.getQueue();
    }

    public static List<FileInfo> getQueueItems() {
        return getPlayingQueue().getItems();
    }

    public static void playAt(int position, FileInfo file) {
        PlayerRemote.playAt(position, file);
    }

    /**
     * Reads the play state from the service into the value getState() and getPlayState()
     * report.
     */
    public static void updatePlayState() {
        PlayBackService service = PlayerRemote.service;
        // A bound service with no current file still counts as stopped.
        if (service == null || service.getCurrentFile() == null) {
            state = STATE_STOPPED;
        } else if (service.isPlaying()) {
            state = STATE_PLAYING;
        } else {
            state = STATE_PAUSED;
        }
    }

    /**
     * STATE_PLAYING, STATE_PAUSED or STATE_STOPPED, as of the last updatePlayState().
     */
    public static int getState() {
        return state;
    }

    public static boolean getPlayState() {
        return state == STATE_PLAYING;
    }

    public static PlayBackService.DisplayMode getDisplayMode() {
        return PlayerRemote.getDisplayMode();
    }

    /**
     * The video area of the player, which the player page hosts while it is shown.
     */
    public static View getPlayerView() {
        return PlayerRemote.service != null ? PlayerRemote.service.getPlayerWrap() : null;
    }

    /**
     * The window manager holding the floating player window.
     */
    public static ViewManager getFloatingContainer() {
        return PlayerRemote.service != null ? PlayerRemote.service.getWindowManager() : null;
    }

    /**
     * The floating player window itself.
     */
    public static View getFloatingView() {
        return PlayerRemote.service != null ? PlayerRemote.service.getPlayerView() : null;
    }

    /**
     * One open binding to the service; give it back to unbindFromService.
     */
    public static final class PlaybackBinder implements ServiceConnection {
        private final Context context;
        private final ServiceConnection callback;

        PlaybackBinder(Context context, ServiceConnection callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The IBinder is PlayBackService's LocalBinder, which hands over the service object
            // itself; setting it also starts any queue PlayerRemote held while unbound.
            PlayerRemote.setService(((PlayBackService.LocalBinder) service).getService());
            // Runs before the caller's callback, so the callback already sees the right
            // getState().
            updatePlayState();
            if (callback != null) {
                callback.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process ends unexpectedly; the binder stays in
            // bindings and the connection comes back if the service restarts.
            PlayerRemote.setService(null);
            updatePlayState();
            if (callback != null) {
                callback.onServiceDisconnected(name);
            }
        }
    }
}
