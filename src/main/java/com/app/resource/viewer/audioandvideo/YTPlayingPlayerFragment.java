/*
 * Page fragment that hosts the shared player view from PlaybackManager inside its ytContainner
 * frame. pendingShow records whether this page should hold the player: setMenuVisibility sets it
 * and attaches at once when visible, while onResume and the onExitFullScreen bus event retry the
 * attach. Attaching takes the player off the floating container and its current parent, then
 * refreshes the service's control view. The fragment is on the bus from initView until
 * onDestroyView.
 */
package com.app.resource.viewer.audioandvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.data.FloatingPlayerHelper;

import butterknife.BindView;

import com.app.resource.viewer.audioandvideo.streamservice.PlayBackService;
import com.blankj.utilcode.util.BusUtils;
import com.google.android.utils.base.LBaseFragment;
import com.topdev.filemanager.R;

public class YTPlayingPlayerFragment extends LBaseFragment {
    private Context context;
    private boolean pendingShow = false;
    @BindView(R.id.yt_containner)
    FrameLayout ytContainner;


    public static YTPlayingPlayerFragment newInstance() {
        Bundle args = new Bundle();
        YTPlayingPlayerFragment fragment = new YTPlayingPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(Bundle state) {
        BusUtils.register(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_yt_playing_player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusUtils.unregister(this);
    }

    @BusUtils.Bus(tag = "onExitFullScreen")
    public void onExitFullScreen() {
        if (pendingShow) {
            attachPlayerView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingShow) {
            attachPlayerView();
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // FragmentStatePagerAdapter passes true for the current page and false for the others, so
        // only the selected page keeps pendingShow.
        this.pendingShow = menuVisible;
        if(menuVisible){
            attachPlayerView();
        }
    }

    public void attachPlayerView() {
        // Set before the view check so that a call made before the view exists is replayed by
        // onResume or onExitFullScreen.
        pendingShow = true;
        if (getView() == null) {
            return;
        }
        if ( PlaybackManager.getPlayerView() != null) {
            PlayBackService.lockTouch();

            // A non-empty container means the player is already here, so repeated calls do no
            // work.
            if (ytContainner.getChildCount() == 0) {
                // Any exception from taking the floating view down is printed and the move
                // continues.
                try {
                    PlaybackManager
                            .getFloatingContainer().removeView(PlaybackManager.getFloatingView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A View can have only one parent, and adding it while it is still attached
                // elsewhere throws, so it is removed first.
                if (PlaybackManager.getPlayerView().getParent() != null) {
                    ((ViewGroup) PlaybackManager
                            .getPlayerView().getParent()).removeView(PlaybackManager
                            .getPlayerView());
                }
                ytContainner.addView(PlaybackManager
                        .getPlayerView());
                PlayBackService.controlView.refresh();

            }

        }
    }

    public void showMiniPlayer() {
        // The service's minimize action starts only when the view exists, the floating player
        // setting is on and the display mode is not fullscreen.
        if (getView() != null && FloatingPlayerHelper.isFloatingPlayerEnabled(context) && PlaybackManager
                .getDisplayMode() != PlayBackService.DisplayMode.FULLSCREEN) {
            Intent intent = new Intent(getActivity(), PlayBackService.class);
            intent.setAction("com.topdev.filemanager.music.service.action.GOTO_MINIMUM");
            getActivity().startService(intent);
        }
    }
}
