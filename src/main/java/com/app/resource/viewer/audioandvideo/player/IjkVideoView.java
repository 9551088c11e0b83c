/*
 * Wraps one platform MediaPlayer behind the PlayerEvents calls that the controls and service use.
 * Two fields drive it: currentState tracks what the player has actually reached, and targetState
 * records what callers last asked for. Calls made before preparation are therefore stored and
 * replayed in onPrepared, and a new file keeps the old target, so a track change while playing
 * goes on playing. Surface callbacks attach or detach the display without touching playback.
 * Play-state changes reach one listener and fire only on real flips.
 */
package com.app.resource.viewer.audioandvideo.player;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Video view of the playback service, playing one file at a time through the platform
 * MediaPlayer. The picture goes to a centred surface sized to the video's aspect ratio. The
 * player keeps running while the surface is gone (hidden for audio, or the view moving between
 * the floating window and the player screen) and gets the surface back when it is recreated.
 * start() before the file is prepared is remembered and done once it is.
 */
public class IjkVideoView extends FrameLayout implements PlayerEvents {
    /**
     * States 2 to 5 count as playback states, in which the player may be started, paused, sought
     * or queried; ERROR, IDLE and PREPARING only record requests.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Null before the first openVideo and after release; every use is guarded by a null check or
     * by isInPlaybackState().
     */
    private MediaPlayer mediaPlayer;
    private Uri uri;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    /**
     * Zero means no pending seek, so a seek to 0 before preparation is simply dropped; the file
     * starts there anyway.
     */
    private int seekWhenPrepared;
    /**
     * Zero until the player reports a size; with either value at zero, VideoSurface falls back to
     * the default measure.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Set only between surfaceCreated and surfaceDestroyed; attachDisplay reads it to choose
     * between the surface and no display.
     */
    private SurfaceHolder surfaceHolder;
    private VideoSurface surfaceView;

    private boolean audioFile;
    private boolean showVideo = true;
    private boolean looping;
    private boolean handleAudioFocus;
    /**
     * The value last given to the play-state listener; it starts false, so the first real start
     * reports true.
     */
    private boolean lastPlaying;

    private PlayerEvents.OnPreparedListener onPreparedListener;
    private PlayerEvents.OnCompletionListener onCompletionListener;
    private PlayerEvents.OnErrorListener onErrorListener;
    private OnPlayStateChangedListener onPlayStateChangedListener;

    public IjkVideoView(Context context) {
        super(context);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The black background fills the bars left around the centred, aspect-fitted surface.
     */
    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        surfaceView = new VideoSurface(context);
        surfaceView.getHolder().addCallback(surfaceCallback);
        addView(surfaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnPreparedListener(PlayerEvents.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(PlayerEvents.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(PlayerEvents.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        this.onPlayStateChangedListener = listener;
    }

    /**
     * When true, start() takes audio focus, and losing focus to another app pauses playback.
     */
    public void setHandleAudioFocus(boolean handleAudioFocus) {
        this.handleAudioFocus = handleAudioFocus;
    }

    /**
     * Applies to the next setVideoURI: audioFile marks the stream as music rather than a movie,
     * showVideo sends the picture to the surface, and looping restarts the file at its end
     * instead of reporting completion.
     */
    public void setPlaybackMode(boolean audioFile, boolean showVideo, boolean looping) {
        this.audioFile = audioFile;
        this.showVideo = showVideo;
        this.looping = looping;
    }

    /**
     * Drops the file being played and starts preparing this one. Whether it then plays depends on
     * start()/pause() calls, before or after.
     */
    public void setVideoURI(Uri uri) {
        // Clearing the pending seek and the size keeps the previous file's values from being
        // applied to this one.
        this.uri = uri;
        seekWhenPrepared = 0;
        videoWidth = 0;
        videoHeight = 0;
        openVideo();
        surfaceView.requestLayout();
        invalidate();
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // release(false) keeps targetState, so if the old file was playing, onPrepared starts the
        // new one.
        release(false);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(audioFile ? AudioAttributes.CONTENT_TYPE_MUSIC : AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            mediaPlayer.setDataSource(getContext(), uri);
            // attachDisplay runs here as well as in the surface callbacks, because the surface may
            // already exist when the file opens.
            attachDisplay();
            mediaPlayer.setLooping(looping);
            mediaPlayer.prepareAsync();
            // Preparation is asynchronous; until preparedListener runs, start(), pause() and
            // seekTo() only record their requests.
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while opening is reported through the same path as a player error, so
            // callers see it through OnErrorListener.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Runs when a file opens and whenever the surface appears or goes. The screen is kept on only
     * while a picture is shown. An IllegalStateException is logged, and playback goes on.
     */
    private void attachDisplay() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            if (showVideo && surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setScreenOnWhilePlaying(true);
            } else {
                mediaPlayer.setDisplay(null);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the MediaPlayer. With clearTargetState a pending start() is forgotten too and audio
     * focus is given back; without it (a new file replacing the old one) the pending state stays.
     */
    public void release(boolean clearTargetState) {
        // With no player present, only the focus and notification steps below run.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
        if (clearTargetState) {
            abandonAudioFocus();
        }
        // After a release isPlaying() is false, so a listener that last heard true now hears
        // false.
        notifyPlayState();
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            requestAudioFocus();
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
        notifyPlayState();
    }

    @Override
    public void pause() {
        // A pause before preparation still sets targetState to PAUSED, which cancels a start()
        // queued earlier.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
        notifyPlayState();
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        // Returns -1 while not prepared; PlayerControlView ignores durations that are not
        // positive.
        if (isInPlaybackState()) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Before the file is prepared the position is kept and applied once it is.
     */
    @Override
    public void seekTo(int position) {
        // A seek made while prepared clears any stored position, so onPrepared does not apply it a
        // second time.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(position);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = position;
        }
    }

    /**
     * PLAYBACK_COMPLETED counts as a playback state, so start() after completion is passed on to
     * the player.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR
                && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    /**
     * Tells the listener only when the playing state really flips.
     */
    private void notifyPlayState() {
        // The listener is told only when the value differs from lastPlaying; repeated start()
        // calls therefore do not re-notify.
        boolean playing = isPlaying();
        if (playing != lastPlaying) {
            lastPlaying = playing;
            if (onPlayStateChangedListener != null) {
                onPlayStateChangedListener.onPlayStateChanged(playing);
            }
        }
    }

    private AudioManager getAudioManager() {
        return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    private void requestAudioFocus() {
        if (handleAudioFocus) {
            getAudioManager().requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonAudioFocus() {
        if (handleAudioFocus) {
            getAudioManager().abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * A loss, short or long, pauses playback and so sets targetState to PAUSED. A duck lowers the
     * volume to 20 percent, and regaining focus restores full volume but does not resume after a
     * pause.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(0.2f, 0.2f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mediaPlayer != null) {
                        mediaPlayer.setVolume(1f, 1f);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The order matters. Size and relayout come first. Then the stored seek runs, which
            // now goes straight to the player because the state is PREPARED. The outside listener
            // follows, and start() runs last, only if it was requested.
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            surfaceView.requestLayout();
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(IjkVideoView.this);
            }
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            surfaceView.requestLayout();
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // targetState follows currentState here, so a later prepare does not start on its own
            // from an old request.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            notifyPlayState();
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkVideoView.this);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Both states become ERROR, so start() and seekTo() are ignored until setVideoURI
            // opens a file again.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            notifyPlayState();
            // Handled when there is no listener, so MediaPlayer does not go on to report a
            // completion.
            return onErrorListener == null || onErrorListener.onError(IjkVideoView.this, what, extra);
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The player draws on the new surface as soon as it exists, for example after the view
            // has moved to another container.
            surfaceHolder = holder;
            attachDisplay();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Detaching the display as the surface goes lets the player keep running without one.
            surfaceHolder = null;
            attachDisplay();
        }
    };

    /**
     * Surface that keeps the video's aspect ratio inside the space it is given.
     */
    private class VideoSurface extends SurfaceView {
        VideoSurface(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // getDefaultSize handles an unknown video size. Once the size is known, one side
            // shrinks to keep the ratio. A 1920x1080 video in 1080x1920 gives 1920*1920 >
            // 1080*1080, so height = 1080*1080/1920 = 607. A 640x480 video in 1920x1080 gives
            // 640*1080 < 1920*480, so width = 1080*640/480 = 1440.
            int width = getDefaultSize(videoWidth, widthMeasureSpec);
            int height = getDefaultSize(videoHeight, heightMeasureSpec);
            if (videoWidth > 0 && videoHeight > 0) {
                width = MeasureSpec.getSize(widthMeasureSpec);
                height = MeasureSpec.getSize(heightMeasureSpec);
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                }
            }
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Called only when the playing state flips, with the new value.
     */
    public interface OnPlayStateChangedListener {
        void onPlayStateChanged(boolean playing);
    }
}
