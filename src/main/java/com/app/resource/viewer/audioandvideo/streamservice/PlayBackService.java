/*
 * Runs an Android service that plays a queue of audio and video files through one IjkVideoView,
 * and can float that player over other apps as a draggable overlay window with a trash strip along
 * the bottom of the screen. Clients reach it through LocalBinder, whose startPlayback fills the
 * queues before sending a PLAY intent, or through the intent actions that onStartCommand handles.
 * The queue field holds the play order, which may be shuffled, and originalQueue holds the order
 * files were added; queueIndex and currentFile mark the playing item, and every navigation path
 * moves them together under repeatMode 0 (stop at end), 1 (repeat one) or 2 (wrap). onCreate must
 * inflate the views before it wires listeners and restores settings, and the public static fields
 * hold the overlay state until onDestroy sets most of them to null.
 */
package com.app.resource.viewer.audioandvideo.streamservice;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.data.FloatingPlayerHelper;
import app.cloud.util.FileUtils2;

import butterknife.OnClick;

import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.viewer.audioandvideo.CircleImageView;
import com.app.resource.viewer.audioandvideo.YTPlayerActivity;
import com.app.resource.viewer.audioandvideo.notification.LegacyNotificationController;
import com.app.resource.viewer.audioandvideo.notification.MediaStyleNotificationController;
import com.app.resource.viewer.audioandvideo.notification.NotificationController;
import com.app.resource.viewer.audioandvideo.player.IjkVideoView;
import com.app.resource.viewer.audioandvideo.player.PlayerControlView;
import com.app.resource.viewer.audioandvideo.player.PlayerEvents;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.R;

import java.util.List;

/**
 * Service that plays a queue of audio and video files in a floating player window.
 */
public class PlayBackService extends Service {
    /**
     * Application context, set in onCreate and set to null in onDestroy; the overlay touch
     * listener and showMiniPlayer read it.
     */
    public static Context appContext;
    /**
     * Layout of the floating player window, shared with the static accessors; a drag moves its x
     * and y, and updateParams sets its size.
     */
    public static WindowManager.LayoutParams playerParams;
    public static PlayerControlView controlView;
    public static LinearLayout controlContainer;
    /**
     * screenHeight excludes the status bar; both values are refreshed in onCreate and
     * onConfigurationChanged and feed the trash-drop threshold.
     */
    public static int screenWidth, screenHeight;
    /**
     * When true, the cover's touch listener skips all drag handling; only applySmallLayout clears
     * it inside this class.
     */
    private static boolean touchLocked;
    public ScreenStateReceiver screenStateReceiver;
    public WindowManager.LayoutParams trashParams;
    public IjkVideoView videoView;
    public WindowManager windowManager;
    /**
     * 0 means play in queue order, 1 means shuffled; saved through SPUtils whenever it is toggled
     * or the player resets.
     */
    private int shuffleMode;
    private Handler handler;
    private YTPlayerActivity activity;
    private NotificationController controller;
    private RotateAnimation rotateAnimation;
    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;
    private View trashView;
    private View playerView;
    private RelativeLayout playerWrap;
    private LinearLayout wrapPlayer;
    private View actionBar;
    private ImageView deleteButton;
    private AppCompatImageView playButton;
    private AppCompatImageView nextButton;
    private AppCompatImageView previousButton;
    private TextView titleView;
    private CircleImageView avatarView;
    private View coverView;
    private LayoutInflater inflater;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; subtracted from later raw coordinates
     * to get the drag offset.
     */
    private float downRawX, downRawY;
    /**
     * Window position at ACTION_DOWN, to which the drag offset is added so the window follows the
     * finger without drift.
     */
    private int downParamX, downParamY;
    /**
     * Index into queue, not originalQueue; resetPlayer sets it to -1 to mean nothing is selected.
     */
    private int queueIndex;
    private FileInfo currentFile;
    /**
     * Play order, reordered when shuffle is on; originalQueue keeps the added order so shuffle can
     * be undone.
     */
    private ListQueue<FileInfo> queue;
    private ListQueue<FileInfo> originalQueue;
    /**
     * 0 stops after the last file, 1 repeats the current file, 2 wraps from last to first; other
     * values behave like 0 or 2 depending on the method.
     */
    private int repeatMode;
    /**
     * Set for 50 ms after the first error callback so a burst of errors for one file triggers
     * onPlaybackError only once.
     */
    private boolean handlingError = false;
    public DisplayMode displayMode = DisplayMode.NORMAL;
    private final IBinder binder = new LocalBinder();

    public static void lockTouch() {
        touchLocked = true;
    }

    public static void unlockTouch() {
        touchLocked = false;
    }

    /**
     * Fetched on first use and cached, so onCreate and onDestroy share one AudioManager for
     * registering and unregistering the media button receiver.
     */
    private AudioManager getAudioManager() {
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        return audioManager;
    }

    /**
     * Keeps the window's current x and y and resizes it to the new screen size; playerParams must
     * already exist, which onCreate ensures.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight();

        // Width is half the shorter screen side and height is 9/16 of that width plus SizeUtils.dp2px(20f).
        // Example: shorter side 1080 gives width 540 and height 1080*9/32 = 303 (integer division)
        // plus SizeUtils.dp2px(20f).
        playerParams = updateParams(playerParams.x, playerParams.y, Math.min(screenWidth, screenHeight) / 2, Math.min(screenWidth, screenHeight) * 9 / 32 + SizeUtils.dp2px(20f));
    }

    /**
     * Order matters here: views are inflated before listeners are wired and before restoreSettings
     * paints controlView, and the queues exist only after restoreSettings.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        appContext = getApplicationContext();
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        screenStateReceiver = new ScreenStateReceiver(appContext);

        // Saved modes are read before restoreSettings, which paints the repeat button from
        // repeatMode; both default to 0 when nothing is saved.
        this.repeatMode = SPUtils.getInstance().getInt("com.topdev.filemanagerSETTING_PLAYER_QUEUE", 0);
        this.shuffleMode = SPUtils.getInstance().getInt("com.topdev.filemanagerSETTING_PLAYER_SHUFF", 0);

        handler = new Handler();
        mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonIntentReceiver.class);
        // Routes hardware media buttons to the receiver component; onDestroy unregisters the same
        // ComponentName.
        getAudioManager().registerMediaButtonEventReceiver(mediaButtonReceiver);

        findViews();

        // displayMode still holds its initial NORMAL here, so touch starts locked and the window
        // cannot be dragged until the mini layout is applied.
        if (displayMode == DisplayMode.SMALL)
            unlockTouch();
        else
            lockTouch();

        // Both layout objects are created only when null; onDestroy nulls them so a new service
        // instance starts from defaults.
        if (playerParams == null)
            playerParams = createDefaultLayoutParams();

        if (trashParams == null)
            trashParams = createDefaultLayoutParams();

        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight();
        // The trash strip spans the full width at the bottom, and the player starts at (10, 100)
        // sized by the same rule as onConfigurationChanged.
        trashParams = configureTrashParams();
        playerParams = updateParams(10, 100, Math.min(screenWidth, screenHeight) / 2, Math.min(screenWidth, screenHeight) * 9 / 32 + SizeUtils.dp2px(20f));

        setupListeners();
        restoreSettings();

        // Sets up the notification only after the views and queues exist, since the controller is
        // handed this service.
        initController();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients get the LocalBinder and so the service instance itself.
        return binder;
    }

    /**
     * Removes both overlay windows, catching the exception removeViewImmediate throws when a view
     * is not currently attached, then releases playback and drops view and static references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        screenStateReceiver.unregister();

        try {
            if (playerView != null)
                windowManager.removeViewImmediate(playerView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        getAudioManager().unregisterMediaButtonEventReceiver(mediaButtonReceiver);

        try {
            if (trashView != null)
                windowManager.removeViewImmediate(trashView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        releaseVideo();

        if (this.activity != null && !this.activity.isFinishing()) {
            activity.finish();
            activity = null;
        }

        playerView = null;
        windowManager = null;
        playerParams = null;
        trashParams = null;
        appContext = null;

        playerView = null;
        trashView = null;
        wrapPlayer = null;
        playerWrap = null;
        videoView = null;
        controlView = null;
        coverView = null;
        deleteButton = null;
        actionBar = null;
        inflater = null;

        queue = null;
        originalQueue = null;

        stopSelf();
    }

    /**
     * Always answers START_NOT_STICKY, so the system does not recreate the service after killing
     * it; a null intent or one without an action is ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action == null || action.length() <= 0)
                return PlayBackService.START_NOT_STICKY;

            switch (intent.getAction()) {
                case "com.topdev.filemanager.video.togglepause":
                    togglePlayPause();
                    break;
                case "com.topdev.filemanager.video.rewind":
                    playPrevious();
                    break;
                case "com.topdev.filemanager.video.skip":
                    playNext();
                    break;
                case "com.topdev.filemanager.video.quitservice":
                case "com.topdev.filemanager.music.service.action.STOP":
                    stopPlayback();
                    break;
                case "com.topdev.filemanager.music.service.action.PAUSE":
                    pauseVideo();
                    break;
                case "com.topdev.filemanager.music.service.action.PLAY":
                    // Without a position (a media button's play) the current file resumes.
                    if (!intent.hasExtra("com.topdev.filemanagerVIDEO_POS")) {
                        playVideo();
                        break;
                    }
                    // A position past the end falls back to 0.
                    queueIndex = intent.getIntExtra("com.topdev.filemanagerVIDEO_POS", 0);
                    // The queue must already be filled, normally by startPlayback before it sends
                    // this intent; with an empty queue nothing plays.
                    if (queue.size() == 0)
                        return PlayBackService.START_NOT_STICKY;
                    if (queueIndex > queue.size() - 1) {
                        queueIndex = 0;
                    }
                    // In shuffle mode the queue is reordered around the chosen index and
                    // queueIndex becomes 0, so playback starts from the head of the reordered
                    // queue.
                    if (shuffleMode == 1) {
                        queue.shuffleAndPlaceFirst(queueIndex);
                        queueIndex = 0;
                    }
                    if (activity != null) {
                        activity.reportQueueChanged();
                    }
                    currentFile = queue.getItem(queueIndex);
                    playFileAt(queueIndex, currentFile);
                    break;
                case "com.topdev.filemanager.music.service.action.CLOSE":
                    resetPlayer();
                    break;
                case "com.topdev.filemanager.music.service.action.ADDQUEUE":
                    // A file already in queue, by contains(), only shows a toast; otherwise it is
                    // appended to both lists so turning shuffle off keeps it. The activity is told
                    // either way.
                    FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("VIDEO_DATA");
                    if (this.queue.contains(fileInfo)) {
                        ToastUtils.showShort(R.string.had_been_added_play_queue);
                    } else {
                        this.queue.add(fileInfo);
                        this.originalQueue.add(fileInfo);
                    }
                    if (activity != null) {
                        activity.reportQueueChanged();
                    }
                    break;
                case "com.topdev.filemanager.music.service.action.GOTO_MINIMUM":
                    showMiniPlayer();
                    break;
                default:
                    break;
            }
        }

        return PlayBackService.START_NOT_STICKY;
    }

    /**
     * The playback helpers below do nothing when videoView is null, as it is after onDestroy.
     */
    public void pauseVideo() {
        if (videoView != null)
            videoView.pause();
    }

    public void playVideo() {
        if (videoView != null)
            videoView.start();
    }

    public void onSkipNext() {
        playNext();
    }

    public void onSkipPrevious() {
        playPrevious();
    }

    /**
     * Unlike resetPlayer alone, this also ends the service, which leads to onDestroy.
     */
    public void stopPlayback() {
        resetPlayer();
        if (controller != null) {
            controller.cancel();
        }
        stopSelf();
    }

    public void releaseVideo() {
        if (videoView != null)
            videoView.release(true);
    }

    /**
     * Repaints shuffle and repeat buttons from the current modes; an unknown repeatMode is forced
     * back to 0 here.
     */
    public void refreshControls() {
        controlView.refresh();

        if (shuffleMode == 0) {
            controlView.setShuffleColor(R.color.white);
        } else {
            controlView.setShuffleColor(R.color.green_common);
        }

        int repeatButtonImageRes;
        int repeatButtonColorRes;

        switch (repeatMode) {
            case 0:
                repeatButtonColorRes = R.color.white;
                repeatButtonImageRes = R.drawable.ic_player_repeat;
                break;
            case 1:
                repeatButtonColorRes = R.color.green_common;
                repeatButtonImageRes = R.drawable.ic_player_repeat_1_active;
                break;
            case 2:
                repeatButtonColorRes = R.color.green_common;
                repeatButtonImageRes = R.drawable.ic_player_repeat_all_active;
                break;
            default:
                repeatMode = 0;
                repeatButtonColorRes = R.color.white;
                repeatButtonImageRes = R.drawable.ic_player_repeat;
        }

        controlView.setRepeatIcon(repeatButtonImageRes);
        controlView.setRepeatColor(repeatButtonColorRes);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Returns 0 when there is no video view, the same as the position getter below.
     */
    public long getDuration() {
        return videoView != null ? videoView.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    /**
     * Picks the overlay window type by API level, 26 and up using TYPE_APPLICATION_OVERLAY. The
     * flags keep the window from taking key focus and let touches outside it reach what lies
     * beneath. Gravity LEFT|TOP makes x and y offsets from the top-left corner, as the drag code
     * expects.
     */
    private WindowManager.LayoutParams createDefaultLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26)
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.x = 10;
        params.y = 100;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }

    /**
     * Mutates the existing trashParams in place, so it must run after trashParams is created in
     * onCreate.
     */
    public WindowManager.LayoutParams configureTrashParams() {
        trashParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        trashParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        trashParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        trashParams.x = 0;
        trashParams.y = 0;
        return trashParams;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public View getPlayerView() {
        return playerView;
    }

    public RelativeLayout getPlayerWrap() {
        return playerWrap;
    }

    /**
     * Builds the listener for the cover view: a press records the start, moves drag the window,
     * and a release either opens the player activity or checks the trash zone.
     */
    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            private long lastTouchTime;

            @Override
            @OnClick
            public boolean onTouch(View view, MotionEvent e) {
                // Locked touches are consumed outside FULLSCREEN; in FULLSCREEN it returns false
                // so the event goes on to other views.
                if (touchLocked) {
                    return displayMode != DisplayMode.FULLSCREEN;
                }
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downParamX = playerParams.x;
                        downParamY = playerParams.y;
                        downRawX = e.getRawX();
                        downRawY = e.getRawY();
                        lastTouchTime = System.currentTimeMillis();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        trashView.setVisibility(View.VISIBLE);
                        // Example: window x 10 at press with raw x 200, finger now at raw x 260,
                        // gives x = 10 + 60 = 70; y works the same way.
                        playerParams.x = downParamX + (int) (e.getRawX() - downRawX);
                        playerParams.y = downParamY + (int) (e.getRawY() - downRawY);
                        // Tests whether the window's bottom edge, y plus the player height
                        // formula, reaches the zone SizeUtils.dp2px(56f) above screenHeight.
                        // Example: screenHeight 1800, shorter side 1080, 20dp as 60px and 56dp as
                        // 168px gives height 303 + 60 = 363, so the trash highlights once y is at
                        // least 1632 - 363 = 1269.
                        if (playerParams.y + Math.min(screenWidth, screenHeight) * 9 / 32 + SizeUtils.dp2px(20f) >= screenHeight - SizeUtils.dp2px(56f)) {
                            trashView.setBackgroundResource(R.drawable.view_trash_background_activated);
                        } else {
                            trashView.setBackgroundResource(R.drawable.view_trash_background);
                        }
                        windowManager.updateViewLayout(playerView, playerParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        trashView.setVisibility(View.GONE);
                        // A release under 350 ms after the press counts as a tap even if the
                        // finger moved, and is checked before the trash zone, so a quick flick
                        // into the trash opens the player activity instead.
                        if (System.currentTimeMillis() - lastTouchTime < 350) {
                            Intent intent = new Intent(appContext, YTPlayerActivity.class);
                            intent.putExtra("from_intent", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The activity is launched through a PendingIntent sent at once, with
                            // NEW_TASK because the launch comes from a service context.
                            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e1) {
                                e1.printStackTrace();
                            }
                            return true;
                        }

                        // A drop counts as a trash drop only when the bottom edge reaches within
                        // SizeUtils.dp2px(56f) of screenHeight; above that line the window just stays where
                        // it was released.
                        if (playerParams.y + Math.min(screenWidth, screenHeight) * 9 / 32 + SizeUtils.dp2px(20f) < screenHeight - SizeUtils.dp2px(56f)) {
                            return true;
                        } else {
                            // When the player is dropped in the trash can view
                            resetPlayer();
                            return true;
                        }
                }
                return false;
            }
        };
    }

    /**
     * Uses the MediaStyle notification on Android N and later, the legacy one before, and hands it
     * this service.
     */
    public void initController() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            controller = new MediaStyleNotificationController();
        else
            controller = new LegacyNotificationController();
        controller.init(this);
    }

    public int getQueueIndex() {
        return queueIndex;
    }

    public FileInfo getCurrentFile() {
        return currentFile;
    }

    public ListQueue<FileInfo> getOriginalQueue() {
        return originalQueue;
    }

    public ListQueue<FileInfo> getQueue() {
        return queue;
    }

    public boolean isPlayerAttached() {
        // The player view has a parent only while it is added to the window manager, so this
        // reports whether the overlay is on screen.
        return playerView.getParent() != null;
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public void hideActionBar() {
        actionBar.setVisibility(View.GONE);
    }

    /**
     * Keeps queueIndex on the same file after a removal. Example: index 3, removing item 1 gives
     * 2. Removing the current item keeps the index, which then points to the next file; if it was
     * the last, as with size 4 and index 3 giving size 3, the index wraps to 0. Removals after the
     * index change nothing.
     */
    private void adjustIndexAfterRemoval(int removedIndex) {
        int index = getQueueIndex();

        if (removedIndex < index) {
            queueIndex = index - 1;
        } else if (removedIndex == index) {
            if (queue.size() <= removedIndex)
                queueIndex = 0;
        }
    }

    public void postToHandler(Runnable runnable) {
        // The handler was created in onCreate, so the runnable runs on the main thread.
        handler.post(runnable);
    }

    public void resetPlayer() {
        // Released first: the play-state change this reports must still find the file at its
        // index, or the player screen selects a page again and starts playing it.
        releaseVideo();
        currentFile = null;
        // The -1 index marks that nothing is selected; the window position goes back to its
        // default so the next show starts at (10, 100).
        queueIndex = -1;
        playerParams.x = 10;
        playerParams.y = 100;

        // Both modes are saved here so they survive the service being destroyed.
        SPUtils.getInstance().put("com.topdev.filemanagerSETTING_PLAYER_QUEUE", repeatMode);
        SPUtils.getInstance().put("com.topdev.filemanagerSETTING_PLAYER_SHUFF", shuffleMode);

        if (this.activity != null && !this.activity.isFinishing()) {
            activity.finish();
            activity = null;
        }

        // Each overlay is removed separately so a failure on one, as when it is not attached,
        // still lets the other be removed.
        try {
            if (playerView != null)
                windowManager.removeViewImmediate(playerView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (trashView != null)
                windowManager.removeViewImmediate(trashView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The service keeps running after a reset; only stopPlayback also stops it.
        if (controller != null)
            controller.cancel();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setActivity(YTPlayerActivity activity) {
        // A null argument is ignored, so it never clears the stored activity; a new one is asked
        // to refresh at once.
        if (activity != null) {
            this.activity = activity;
            this.activity.refreshPlayer();
        }
    }

    /**
     * Mutates the shared static playerParams and returns the same object, so callers assigning the
     * result change nothing further.
     */
    private WindowManager.LayoutParams updateParams(int x, int y, int width, int height) {
        playerParams.x = x;
        playerParams.y = y;
        playerParams.width = width;
        playerParams.height = height;
        return playerParams;
    }

    /**
     * Only records the mode and updates the toolbar; it neither resizes the window nor changes the
     * touch lock.
     */
    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        if (controlView != null)
            controlView.setVisibleTopToolbar(mode);
    }

    private void findViews() {
        // Both views are inflated without a parent because they are added straight to the window
        // manager as their own windows.
        playerView = inflater.inflate(R.layout.view_player, null, false);
        trashView = inflater.inflate(R.layout.view_trash_bottom, null, false);

        videoView = playerView.findViewById(R.id.view_player_web_view);
        deleteButton = playerView.findViewById(R.id.view_player_collapsed_delete);
        playButton = playerView.findViewById(R.id.view_player_play);
        nextButton = playerView.findViewById(R.id.view_player_next);
        previousButton = playerView.findViewById(R.id.view_player_previous);
        titleView = playerView.findViewById(R.id.view_player_title);
        avatarView = playerView.findViewById(R.id.iv_song_avatar);
        actionBar = playerView.findViewById(R.id.view_player_action_bar);
        coverView = playerView.findViewById(R.id.cover_video_view);
        playerWrap = playerView.findViewById(R.id.player_wrap_content);
        wrapPlayer = playerView.findViewById(R.id.wrap_player);
        controlView = playerView.findViewById(R.id.player_control_view);
        controlContainer = playerView.findViewById(R.id.player_control_view_containner1);

        // Restarts the disc rotation whenever the avatar is laid out again, since a relayout can
        // drop a running animation; only audio files spin.
        avatarView.addOnLayoutChangeListener((View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
            if (currentFile != null && FileUtils2.isAudioFile(currentFile.path)) {
                startRotation();
            }
        });

        videoView.setHandleAudioFocus(true);
        videoView.setOnCompletionListener(new PlayerEvents.OnCompletionListener() {
            @Override
            public void onCompletion(PlayerEvents player) {
                // Mode 0 advances until the last file and then rewinds and pauses it; mode 1
                // replays the same file; mode 2 advances and wraps from last to first.
                switch (repeatMode) {
                    case 0:
                        if (queueIndex < queue.size() - 1) {
                            currentFile = queue.getItem(++queueIndex);
                            playFileAt(queueIndex, currentFile);
                        } else {
                            seekVideo(0);
                            pauseVideo();
                        }
                        break;
                    case 1:
                        seekVideo(0);
                        playVideo();
                        break;
                    case 2:
                        if (queueIndex < queue.size() - 1) {
                            currentFile = queue.getItem(++queueIndex);
                            playFileAt(queueIndex, currentFile);
                        } else {
                            queueIndex = 0;
                            currentFile = queue.getItem(queueIndex);
                            playFileAt(queueIndex, currentFile);
                        }
                        break;
                    default:
                        break;
                }
            }

        });

        videoView.setOnErrorListener(new PlayerEvents.OnErrorListener() {
            @Override
            public boolean onError(PlayerEvents player, int what, int extra) {
                // The first error starts a 50 ms window during which later error callbacks are
                // skipped; returning true reports every error as handled.
                if (!handlingError) {
                    handlingError = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handlingError = false;
                        }
                    }, 50);
                    onPlaybackError();
                }

                return true;
            }
        });

        videoView.setOnPreparedListener(new PlayerEvents.OnPreparedListener() {
            @Override
            public void onPrepared(PlayerEvents player) {
                controlView.onPrepared(player);
            }
        });

        // Keeps all views in step with the play state: controls, disc rotation, the bus event, the
        // small play button and the notification.
        videoView.setOnPlayStateChangedListener(new IjkVideoView.OnPlayStateChangedListener() {
            @Override
            public void onPlayStateChanged(boolean playing) {
                controlView.onPlayStateChanged(playing);
                startRotation();
                BusUtils.post("onPlayStateChanged");
                playButton.setImageResource(isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play);
                updateNotification();
            }
        });

        actionBar.setVisibility(View.VISIBLE);
    }

    // Changes player to SMALL layout from the NORMAL or FULLSCREEN layout
    private void applySmallLayout() {
        // Leaving fullscreen in landscape switches the window back to portrait before the mode
        // becomes SMALL.
        if (displayMode == DisplayMode.FULLSCREEN && playerParams.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            playerParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        displayMode = DisplayMode.SMALL;

        unlockTouch();

        actionBar.setVisibility(View.VISIBLE);
        // Setting wrapPlayer's own layout params back on it requests a fresh layout without
        // changing any values.
        ViewGroup.MarginLayoutParams videoLayoutParams = (ViewGroup.MarginLayoutParams) wrapPlayer.getLayoutParams();
        wrapPlayer.setLayoutParams(videoLayoutParams);
        ViewGroup.LayoutParams playerWrapLayoutParams = playerWrap.getLayoutParams();
        playerWrapLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerWrap.setLayoutParams(playerWrapLayoutParams);

        try {
            // updateViewLayout throws when the window is not attached, so the failure is caught
            // and logged.
            windowManager.updateViewLayout(playerView, playerParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showMiniPlayer() {
        // Needs the floating player to be enabled and something queued; otherwise no window
        // appears.
        if (FloatingPlayerHelper.isFloatingPlayerEnabled(appContext) && !originalQueue.isEmpty()) {
            // A view can have only one parent, so controlView and playerWrap are detached first;
            // controlView is not re-added, leaving the mini player with just the action bar and
            // video area.
            if (controlView.getParent() != null)
                ((ViewGroup) controlView.getParent()).removeView(controlView);

            if (playerWrap.getParent() != null)
                ((ViewGroup) playerWrap.getParent()).removeView(playerWrap);

            wrapPlayer.removeAllViews();
            wrapPlayer.addView(actionBar);
            wrapPlayer.addView(playerWrap);

            try {
                // The trash window is added before the player window, and each add is caught
                // separately so one failure does not block the other.
                windowManager.addView(trashView, trashParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                windowManager.addView(playerView, playerParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            applySmallLayout();
        }
    }

    private void playNext() {
        int msgLast;

        // Advances while a next item exists; a failed lookup shows the last-item toast instead of
        // playing.
        if (queueIndex < queue.size() - 1) {
            try {
                currentFile = queue.getItem(++queueIndex);
                playFileAt(queueIndex, currentFile);
            } catch (IndexOutOfBoundsException e) {
                msgLast = FileUtils2.isAudioFile(currentFile.path) ? R.string.msg_last_music : R.string.msg_last_video;
                ToastUtils.showShort(msgLast);
            }
            return;
        }

        // At the last item, modes 0 and 1 only show the toast; mode 2 and any unknown mode wrap to
        // index 0. Example: size 3 at index 2 in mode 2 plays index 0.
        switch (repeatMode) {
            case 0:
            case 1:
                msgLast = FileUtils2.isAudioFile(currentFile.path) ? R.string.msg_last_music : R.string.msg_last_video;
                ToastUtils.showShort(msgLast);
                break;
            case 2:
            default:
                queueIndex = 0;
                currentFile = queue.getItem(queueIndex);
                playFileAt(queueIndex, currentFile);
                break;
        }
    }

    private void playPrevious() {
        int msgLast;

        // Mirrors playNext: steps back while above 0, and at index 0 mode 2 or an unknown mode
        // jumps to the last index, size minus 1.
        if (queueIndex > 0) {
            try {
                currentFile = queue.getItem(--queueIndex);
                playFileAt(queueIndex, currentFile);
            } catch (IndexOutOfBoundsException e) {
                msgLast = FileUtils2.isAudioFile(currentFile.path) ? R.string.msg_first_music : R.string.msg_first_video;
                ToastUtils.showShort(msgLast);
            }
            return;
        }

        switch (repeatMode) {
            case 0:
            case 1:
                msgLast = FileUtils2.isAudioFile(currentFile.path) ? R.string.msg_first_music : R.string.msg_first_video;
                ToastUtils.showShort(msgLast);
                break;
            case 2:
            default:
                queueIndex = queue.size() - 1;
                currentFile = queue.getItem(queueIndex);
                playFileAt(queueIndex, currentFile);
                break;
        }
    }

    private void onPlaybackError() {

        // The toast picks the music or video wording from the failing file's path.
        ToastUtils.showShort(FileUtils2.isAudioFile(currentFile.path) ? R.string.unplayable_music : R.string.unplayable_video);

        // Mode 0 skips to the next file if one exists, else pauses; mode 2 skips and wraps; mode 1
        // pauses instead of retrying the same broken file.
        switch (repeatMode) {
            case 0:
                if (queueIndex < queue.size() - 1) {
                    currentFile = queue.getItem(++queueIndex);
                    // queueIndex and currentFile change at once, but the new file starts 50 ms
                    // later on the handler, after the error callback has returned.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playFileAt(queueIndex, currentFile);
                        }
                    }, 50);
                } else {
                    pauseVideo();
                }
                break;
            case 2:
                if (queueIndex < queue.size() - 1) {
                    currentFile = queue.getItem(++queueIndex);
                } else {
                    queueIndex = 0;
                    currentFile = queue.getItem(queueIndex);
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playFileAt(queueIndex, currentFile);
                    }
                }, 50);
                break;
            case 1:
            default:
                pauseVideo();
                break;
        }
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0, updates the repeat button, and saves the new mode at once.
     */
    private void cycleRepeatMode() {
        int repeatButtonImageRes;
        int repeatButtonColorRes;

        switch (repeatMode) {
            case 0:
                repeatMode = 1;
                repeatButtonImageRes = R.drawable.ic_player_repeat_1_active;
                repeatButtonColorRes = R.color.green_common;
                break;
            case 1:
                repeatMode = 2;
                repeatButtonImageRes = R.drawable.ic_player_repeat_all_active;
                repeatButtonColorRes = R.color.green_common;
                break;
            case 2:
            default:
                repeatMode = 0;
                repeatButtonImageRes = R.drawable.ic_player_repeat;
                repeatButtonColorRes = R.color.white;
                break;
        }

        if (activity != null) {
            activity.refreshPlayer();
        }

        controlView.setRepeatIcon(repeatButtonImageRes);
        controlView.setRepeatColor(repeatButtonColorRes);
        SPUtils.getInstance().put("com.topdev.filemanagerSETTING_PLAYER_QUEUE", repeatMode);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {
        // The small overlay buttons reuse the same actions as the notification intents, so both
        // paths behave alike.
        deleteButton.setOnClickListener(v -> resetPlayer());

        playButton.setOnClickListener(v -> {
            togglePlayPause();
        });

        nextButton.setOnClickListener((View v) -> {
            onSkipNext();
        });

        previousButton.setOnClickListener(v -> {
            onSkipPrevious();
        });

        // Consumes every touch on the control container; taps toggle the controls only in
        // FULLSCREEN.
        controlContainer.setOnTouchListener((view, e) -> {
            if (displayMode == DisplayMode.FULLSCREEN) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        controlView.handleTouchDown();
                        break;
                    case MotionEvent.ACTION_UP:
                        controlView.handleTouchUp();
                        break;
                    default:
                        break;
                }
            }

            return true;
        });

        screenStateReceiver.setListener(new ScreenStateReceiver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                // Do nothing
            }

            @Override
            public void onScreenOff() {
                // Screen off pauses video files only; audio keeps playing.
                if (currentFile != null && !FileUtils2.isAudioFile(currentFile.path)) {
                    pauseVideo();
                }
            }

            @Override
            public void onUserPresent() {
                // Do nothing
            }
        });
        screenStateReceiver.register();

        coverView.setOnTouchListener(createTouchListener());

        controlView.setSkipPreviousListener(v -> playPrevious());

        controlView.setSkipNextListener(v -> playNext());

        controlView.setPlayQueueListener(v -> cycleRepeatMode());

        controlView.setPlayShuffListener(v -> {
            // Turning shuffle on reorders the queue around the current file and sets the index to
            // 0; turning it off rebuilds the queue from originalQueue and finds the current file
            // again by indexOf.
            if (this.shuffleMode == 0) {
                this.shuffleMode = 1;
                controlView.setShuffleColor(R.color.green_common);

                queue.shuffleAndPlaceFirst(queueIndex);
                queueIndex = 0;
            } else {
                controlView.setShuffleColor(R.color.white);
                queue.clear();
                queue.addAll(originalQueue.getItems());
                shuffleMode = 0;
                queueIndex = queue.indexOf(currentFile);
            }
            SPUtils.getInstance().put("com.topdev.filemanagerSETTING_PLAYER_SHUFF", shuffleMode);
        });
    }

    private void restoreSettings() {
        // Fresh empty queues are made on every create, so queue and originalQueue are non-null
        // from here until onDestroy; unknown repeat modes are painted as 0 but not changed.
        queue = new ListQueue<>();
        originalQueue = new ListQueue<>();

        int repeatButtonColorRes;
        int repeatButtonImageRes;
        switch (repeatMode) {
            case 0:
                repeatButtonColorRes = R.color.white;
                repeatButtonImageRes = R.drawable.ic_player_repeat;
                break;
            case 1:
                repeatButtonColorRes = R.color.green_common;
                repeatButtonImageRes = R.drawable.ic_player_repeat_1_active;
                break;
            case 2:
                repeatButtonColorRes = R.color.green_common;
                repeatButtonImageRes = R.drawable.ic_player_repeat_all_active;
                break;
            default:
                repeatButtonColorRes = R.color.white;
                repeatButtonImageRes = R.drawable.ic_player_repeat;
                break;
        }

        controlView.setRepeatIcon(repeatButtonImageRes);
        controlView.setRepeatColor(repeatButtonColorRes);
    }

    public void updateNotification() {
        // Skips the update when no file is selected, as after resetPlayer.
        if (controller != null && getCurrentFile() != null)
            this.controller.update();
    }

    /**
     * A null file is ignored. Otherwise it sets index and file, switches the player between audio
     * and video mode by path, loads the URI, posts the view changes to the handler, then starts
     * playback and announces the change.
     */
    public void playFileAt(int position, FileInfo fileInfo) {
        if (fileInfo == null)
            return;

        this.queueIndex = position;
        this.currentFile = fileInfo;
        if (FileUtils2.isAudioFile(fileInfo.path)) {
            videoView.setPlaybackMode(true, false, false);
        } else {
            videoView.setPlaybackMode(false, true, false);
        }
        videoView.setVideoURI(FileUtils2.getMediaUri(fileInfo.path, this));

        controlView.setFileInfo(fileInfo);

        handler.post(() -> {
            titleView.setText(fileInfo.getName());
            titleView.setSelected(true);
            // Audio shows the cover art in the round avatar and hides the video surface; video
            // does the reverse.
            if (FileUtils2.isAudioFile(fileInfo.path)) {
                avatarView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.INVISIBLE);
                FileUtils2.loadGlideImage(this, fileInfo.path, R.drawable.ic_img_song_default_big, avatarView);
            } else {
                videoView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
            }
        });

        videoView.start();
        updateNotification();
        BusUtils.post("onSongChanged");
    }

    public void startRotation() {
        // Runs 500 ms later on the handler, clears any running spin, and restarts it only for
        // audio that is playing with the avatar visible, so pausing stops the spin.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (avatarView != null) {
                    avatarView.clearAnimation();
                    if (currentFile != null && FileUtils2.isAudioFile(currentFile.path)) {
                        if (isPlaying() && avatarView != null && avatarView.getVisibility() == View.VISIBLE) {
                            createRotateAnimation();
                            avatarView.startAnimation(rotateAnimation);
                        }
                    }
                }
            }
        }, 500);
    }

    private void createRotateAnimation() {
        // One full turn about the view's center every 30000 ms, repeated without end at a constant
        // speed.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(30000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    public void removeFile(FileInfo fileInfo) {
        // Matches by path and walks backwards, so removing an item does not shift the indexes
        // still to be visited; each removal adjusts queueIndex.
        for (int k = queue.size() - 1; k >= 0; k--) {
            if (queue.getItem(k).path.equals(fileInfo.path)) {
                queue.remove(queue.getItem(k));
                adjustIndexAfterRemoval(k);
            }
        }

        for (int k = originalQueue.size() - 1; k >= 0; k--) {
            if (originalQueue.getItem(k).path.equals(fileInfo.path))
                originalQueue.remove(originalQueue.getItem(k));
        }

        // An empty queue resets the player; if the removed file was playing, whatever now sits at
        // queueIndex starts.
        if (queue.isEmpty()) {
            resetPlayer();
        } else if (currentFile.path.equals(fileInfo.path)) {
            playFileAt(queueIndex, queue.getItem(queueIndex));
        }

        startRotation();
        BusUtils.post("onSongChanged");
    }

    public void startPlayback(Context context, List<FileInfo> fileInfoList, int position) {
        // Both queues are filled with the same list before the intent is sent; onStartCommand then
        // picks the position and applies shuffle.
        Intent intent = new Intent(context, PlayBackService.class);
        intent.putExtra("com.topdev.filemanagerVIDEO_POS", position);

        queue.clear();
        originalQueue.clear();
        queue.addAll(fileInfoList);
        originalQueue.addAll(fileInfoList);

        intent.setAction("com.topdev.filemanager.music.service.action.PLAY");
        context.startService(intent);
    }

    public void seekVideo(int seekPos) {
        if (videoView != null) {
            videoView.seekTo(seekPos);
        }
    }

    /**
     * NORMAL is the initial mode, SMALL the floating mini player, and FULLSCREEN the mode in which
     * the overlay gives up its touches.
     */
    public enum DisplayMode {
        NORMAL,
        SMALL,
        FULLSCREEN
    }

    /**
     * Returned by onBind, so clients in the same process get the service instance itself.
     */
    public class LocalBinder extends Binder {
        public PlayBackService getService() {
            // Returns this service so clients can call its public methods
            return PlayBackService.this;
        }
    }
}
