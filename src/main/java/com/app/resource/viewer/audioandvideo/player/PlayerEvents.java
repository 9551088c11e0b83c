/*
 * Callback contract between a media player and the views that control it. The player hands itself
 * to OnPreparedListener, OnCompletionListener or OnErrorListener, and the receiver then drives
 * playback through start, pause and seekTo on that same handle.
 */
package com.app.resource.viewer.audioandvideo.player;

/**
 * Handle on a playing media file, passed to the player callbacks. PlayerControlView keeps the
 * handle it gets in onPrepared to drive play/pause and seeking. Times are in milliseconds.
 */
public interface PlayerEvents {

    void start();

    void pause();

    boolean isPlaying();

    /**
     * -1 while the duration is not known.
     */
    int getDuration();

    /**
     * Uses the same clock as seekTo, so a value read here can be passed back to return to that
     * point.
     */
    int getCurrentPosition();

    void seekTo(int position);

    interface OnPreparedListener {
        void onPrepared(PlayerEvents player);
    }

    interface OnCompletionListener {
        void onCompletion(PlayerEvents player);
    }

    /**
     * what and extra are the MediaPlayer error codes. Returning true marks the error as handled.
     */
    interface OnErrorListener {
        boolean onError(PlayerEvents player, int what, int extra);
    }
}
