/*
 * Callbacks the player presenter uses to query and drive fullscreen, refresh views and tint the
 * status bar.
 */
package com.app.resource.viewer.audioandvideo;

public interface PlayerView extends MvpContract.MvpView {

    boolean isFullScreen();
    void refreshPlayState();
    void refreshQueue();
    void refreshSongInfo();
    void setFullScreen(boolean fullScreen);
    void setStatusBarColor(int colorPrimary);
}
