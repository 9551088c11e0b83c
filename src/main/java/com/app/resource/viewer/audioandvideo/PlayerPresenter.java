/*
 * Presenter for the player screen that listens on BusUtils for play-state, queue and song-change
 * tags and tells the attached PlayerView to refresh the matching parts. It registers with the bus
 * when constructed and unregisters in detachView, so an instance keeps getting events until it is
 * detached. Every view call is guarded by a getView null check because events can arrive while no
 * view is attached. It also turns device orientation angles into fullscreen on or off while system
 * auto-rotate is enabled.
 */
package com.app.resource.viewer.audioandvideo;

import android.content.Context;
import android.provider.Settings;

import com.blankj.utilcode.util.BusUtils;
import com.topdev.filemanager.R;

public class PlayerPresenter extends MvpContract.BasePresenter<PlayerView> {
    private Context context;

    public PlayerPresenter(Context context) {
        this.context = context;
        BusUtils.register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        BusUtils.unregister(this);
    }


    public void applyThemeColor() {
        if (getView() != null) {
            ((PlayerView) getView()).setStatusBarColor(R.color.colorPrimary);
        }
    }

    @BusUtils.Bus(tag = "onPlayStateChanged")
    public void onPlayStateChanged() {
        PlaybackManager.updatePlayState();
        if (getView() != null) {
            ((PlayerView) getView()).refreshPlayState();
        }

    }

    @BusUtils.Bus(tag = "onQueueChanged")
    public void onQueueChanged() {
        if (getView() != null) {
            ((PlayerView) getView()).refreshQueue();
        }

    }


    @BusUtils.Bus(tag = "onSongChanged")
    public void onSongChanged() {
        // After PlaybackManager updates its play state, play state, queue and song info are
        // refreshed in that order.
        PlaybackManager.updatePlayState();
        if (getView() != null) {
            ((PlayerView) getView()).refreshPlayState();
        }
        if (getView() != null) {
            ((PlayerView) getView()).refreshQueue();
        }
        if (getView() != null) {
            ((PlayerView) getView()).refreshSongInfo();
        }

    }

    public void onOrientationChanged(int orientation) {
        // The auto-rotate setting reads 1 when on; a missing setting defaults to 0, and then the
        // method does nothing.
        boolean autoRotateOn = (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        if (autoRotateOn) {
            // b ends true for portrait, because angles from 60 to 140 or from 220 to 300,
            // inclusive, count as landscape. Example: 90 or 270 enters fullscreen; 0, 180 or 350
            // leaves it.
            boolean b = orientation >= 60 && orientation <= 140;
            b = !(b || (orientation >= 220 && orientation <= 300));
            if (b) {
                // portrait: leave fullscreen
                if (getView() != null && ((PlayerView) getView()).isFullScreen()) {
                    ((PlayerView) getView()).setFullScreen(false);
                }
            } else {
                if (getView() != null && !((PlayerView) getView()).isFullScreen()) {
                    ((PlayerView) getView()).setFullScreen(true);
                }
            }
        }
    }
}
