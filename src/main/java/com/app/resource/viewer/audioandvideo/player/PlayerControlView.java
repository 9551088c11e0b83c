/*
 * Builds every control in code and drives them from one PlayerEvents handle. That handle is set in
 * onPrepared and read again on every refresh. A progress loop runs on the view's own handler every
 * 500 ms while playing and stops by itself otherwise. onPlayStateChanged restarts it, and window
 * detach cancels it. Full-screen mode is a flag: when set, a hide is scheduled after each
 * interaction, the top bar shows and hides with the controls, and taps toggle them. Normal mode
 * keeps everything visible. Both timers are cancelled before they are reposted, so at most one of
 * each is pending.
 */
package com.app.resource.viewer.audioandvideo.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.cloud.util.FileUtils2;

import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.viewer.audioandvideo.streamservice.PlayBackService;
import com.blankj.utilcode.util.SizeUtils;
import com.topdev.filemanager.R;

/**
 * Controls of the shared player: a top bar (back, file name, more) shown only in full screen, a
 * seek bar with elapsed and total time, and shuffle, previous, play/pause, next, repeat and
 * full-screen buttons. PlayBackService owns the single instance and the activity moves it between
 * its containers. Play/pause and seeking act on the handle given in onPrepared; the other buttons
 * call the listeners set from outside. In full screen the controls hide 3 s after being shown and
 * a tap on the video shows or hides them.
 */
public class PlayerControlView extends LinearLayout {
    /**
     * Both delays are in milliseconds: the auto-hide in full screen and the period of progress
     * refreshes.
     */
    private static final long HIDE_DELAY = 3000;
    private static final long PROGRESS_INTERVAL = 500;

    private LinearLayout topToolbar;
    private ImageView backButton;
    private TextView titleView;
    private ImageView popupButton;
    private LinearLayout controlsPanel;
    private TextView positionView;
    private SeekBar seekBar;
    private TextView durationView;
    private TextView shuffleButton;
    private ImageView previousButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView repeatButton;
    private ImageView fullScreenButton;

    /**
     * Null until onPrepared; until then play/pause, seeking and progress updates do nothing.
     */
    private PlayerEvents player;
    private boolean fullScreen;
    /**
     * True while a finger drags the seek bar, so progress updates do not move the thumb back under
     * it.
     */
    private boolean seeking;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    /**
     * Reposts itself only while the player is playing, so the loop ends on pause or completion;
     * onPlayStateChanged starts it again.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (player != null && player.isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public PlayerControlView(Context context) {
        super(context);
        init(context);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        topToolbar = new LinearLayout(context);
        topToolbar.setOrientation(HORIZONTAL);
        topToolbar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = createButton(context, R.drawable.ic_back_white_48dp);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        popupButton = createButton(context, android.R.drawable.ic_menu_more);
        topToolbar.addView(backButton);
        topToolbar.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        topToolbar.addView(popupButton);
        // The top bar starts hidden and appears only through the full-screen layout.
        topToolbar.setVisibility(GONE);
        addView(topToolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        controlsPanel = new LinearLayout(context);
        controlsPanel.setOrientation(VERTICAL);

        LinearLayout seekRow = new LinearLayout(context);
        seekRow.setOrientation(HORIZONTAL);
        seekRow.setGravity(Gravity.CENTER_VERTICAL);
        int padding = SizeUtils.dp2px(8f);
        seekRow.setPadding(padding, 0, padding, 0);
        positionView = createTimeView(context);
        seekBar = new SeekBar(context);
        durationView = createTimeView(context);
        seekRow.addView(positionView);
        seekRow.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        seekRow.addView(durationView);
        controlsPanel.addView(seekRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(HORIZONTAL);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL);
        // No shuffle drawable exists in the app, so shuffle is a tintable text symbol.
        shuffleButton = new TextView(context);
        shuffleButton.setText("\u21C4");
        shuffleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        shuffleButton.setGravity(Gravity.CENTER);
        shuffleButton.setTextColor(Color.WHITE);
        previousButton = createButton(context, android.R.drawable.ic_media_previous);
        playButton = createButton(context, R.drawable.ic_play);
        nextButton = createButton(context, android.R.drawable.ic_media_next);
        repeatButton = createButton(context, R.drawable.ic_player_repeat);
        fullScreenButton = createButton(context, R.drawable.ic_fullscreen_24dp);
        // Width 0 with weight 1 gives the six buttons equal shares of the row at a fixed 48 dp
        // height.
        View[] buttons = {shuffleButton, previousButton, playButton, nextButton, repeatButton, fullScreenButton};
        for (View button : buttons) {
            buttonRow.addView(button, new LayoutParams(0, SizeUtils.dp2px(48f), 1f));
        }
        controlsPanel.addView(buttonRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(controlsPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The click toggles according to the player's current state and restarts the hide timer,
        // which only runs in full screen.
        playButton.setOnClickListener(v -> {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.start();
            }
            scheduleHide();
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags update the label here; updateProgress sets it itself when it moves
                // the bar.
                if (fromUser) {
                    positionView.setText(FileUtils2.formatDuration(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
                removeCallbacks(hideRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // seeking is cleared before updateProgress so that it reads the player again. A
                // seek before preparation is stored by the player and applied later.
                seeking = false;
                if (player != null) {
                    player.seekTo(bar.getProgress());
                }
                updateProgress();
                scheduleHide();
            }
        });
    }

    private ImageView createButton(Context context, int drawableRes) {
        ImageView button = new ImageView(context);
        int padding = SizeUtils.dp2px(10f);
        button.setPadding(padding, padding, padding, padding);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageResource(drawableRes);
        return button;
    }

    private TextView createTimeView(Context context) {
        TextView view = new TextView(context);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setText(FileUtils2.formatDuration(0));
        return view;
    }

    public void setSkipPreviousListener(OnClickListener listener) {
        previousButton.setOnClickListener(listener);
    }

    public void setSkipNextListener(OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

    /**
     * The repeat button, which cycles the queue's repeat mode.
     */
    public void setPlayQueueListener(OnClickListener listener) {
        repeatButton.setOnClickListener(listener);
    }

    public void setPlayShuffListener(OnClickListener listener) {
        shuffleButton.setOnClickListener(listener);
    }

    public void setFullScreenListener(OnClickListener listener) {
        fullScreenButton.setOnClickListener(listener);
    }

    public void setOnBackListener(OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    /**
     * The listener gets the more button itself, to anchor its popup.
     */
    public void setOnPopupListener(OnClickListener listener) {
        popupButton.setOnClickListener(listener);
    }

    public void setFullScreenIcon(int drawableRes) {
        fullScreenButton.setImageResource(drawableRes);
    }

    public void setRepeatIcon(int drawableRes) {
        repeatButton.setImageResource(drawableRes);
    }

    /**
     * colorRes is a color resource id; SRC_IN replaces the drawable's colours with it.
     */
    public void setRepeatColor(int colorRes) {
        repeatButton.setColorFilter(ContextCompat.getColor(getContext(), colorRes), PorterDuff.Mode.SRC_IN);
    }

    public void setShuffleColor(int colorRes) {
        shuffleButton.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * The top bar replaces the player screen's own header, which full screen covers.
     */
    public void setVisibleTopToolbar(PlayBackService.DisplayMode mode) {
        topToolbar.setVisibility(mode == PlayBackService.DisplayMode.FULLSCREEN ? VISIBLE : GONE);
    }

    /**
     * A max of 0 empties the bar until updateProgress sets the real duration. setSelected(true) is
     * what lets the marquee title scroll.
     */
    public void setFileInfo(FileInfo fileInfo) {
        titleView.setText(fileInfo.getName());
        titleView.setSelected(true);
        seekBar.setProgress(0);
        seekBar.setMax(0);
        positionView.setText(FileUtils2.formatDuration(0));
        durationView.setText(FileUtils2.formatDuration(0));
    }

    public void onPrepared(PlayerEvents player) {
        this.player = player;
        refresh();
    }

    /**
     * Removing before posting keeps a single progress loop running. When playback stops, one last
     * update shows the position where it stopped.
     */
    public void onPlayStateChanged(boolean playing) {
        playButton.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        removeCallbacks(progressRunnable);
        if (playing) {
            post(progressRunnable);
        } else {
            updateProgress();
        }
    }

    /**
     * Redraws play state and progress from the player.
     */
    public void refresh() {
        boolean playing = player != null && player.isPlaying();
        onPlayStateChanged(playing);
    }

    /**
     * Controls show at once and hide after HIDE_DELAY unless the user touches them.
     */
    public void applyFullScreenLayout() {
        fullScreen = true;
        setVisibleTopToolbar(PlayBackService.DisplayMode.FULLSCREEN);
        setControlsVisible(true);
        scheduleHide();
    }

    public void applyNormalLayout() {
        fullScreen = false;
        // Any pending hide is cancelled because the normal layout never hides the controls.
        removeCallbacks(hideRunnable);
        setVisibleTopToolbar(PlayBackService.DisplayMode.NORMAL);
        setControlsVisible(true);
    }

    /**
     * Holds the controls while a finger is on the video.
     */
    public void handleTouchDown() {
        removeCallbacks(hideRunnable);
    }

    /**
     * A tap on the video in full screen shows hidden controls, or hides shown ones.
     */
    public void handleTouchUp() {
        if (!fullScreen) {
            return;
        }
        if (controlsPanel.getVisibility() == VISIBLE) {
            setControlsVisible(false);
        } else {
            setControlsVisible(true);
            scheduleHide();
        }
    }

    /**
     * In the normal layout the top bar keeps the GONE set by setVisibleTopToolbar; only the panel
     * changes.
     */
    private void setControlsVisible(boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        controlsPanel.setVisibility(visibility);
        if (fullScreen) {
            topToolbar.setVisibility(visibility);
        }
    }

    private void scheduleHide() {
        removeCallbacks(hideRunnable);
        if (fullScreen) {
            postDelayed(hideRunnable, HIDE_DELAY);
        }
    }

    /**
     * A duration of 0 or below leaves the bar and total time unchanged, while the position label
     * still updates. For example, duration 185000 and position 62000 set max 185000 and progress
     * 62000.
     */
    private void updateProgress() {
        if (player == null || seeking) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        if (duration > 0) {
            seekBar.setMax(duration);
            seekBar.setProgress(position);
            durationView.setText(FileUtils2.formatDuration(duration));
        }
        positionView.setText(FileUtils2.formatDuration(position));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both callbacks are dropped while the view is out of a window, for example while it moves
        // between containers.
        removeCallbacks(progressRunnable);
        removeCallbacks(hideRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the progress loop and redraws the icon once the view is back in a window.
        refresh();
    }
}
