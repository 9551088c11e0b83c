/*
 * Full-screen player screen for the current audio or video queue, driven by the bound playback
 * service through PlayerRemote. When the service binds, onServiceBound builds a page adapter over
 * the queue, registers this activity as the player view and wires the service's shared control
 * view. enterFullScreen and exitFullScreen then move that control view and the view pager between
 * the landscape and portrait containers. Configuration changes, resume and new intents all route
 * to those two methods, while page swipes start playback at the matching queue index. A broadcast
 * receiver, registered from onStart to onStop, forwards refreshed audio and video file info to the
 * player.
 */
package com.app.resource.viewer.audioandvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.cloud.FileActionDialogs;
import app.cloud.MediaFileMenu;
import app.data.BookMarkRepository;
import app.data.FloatingPlayerHelper;
import app.cloud.util.FileUtils2;
import app.cache.store.FileInfoHolder;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.resource.activities.main.FileOperationListener;
import com.app.resource.activities.main.Reloadable;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.viewer.audioandvideo.streamservice.PlayBackService;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.BusUtils;
import com.topdev.filemanager.R;

import java.util.Collections;
import java.util.List;

public class YTPlayerActivity extends MusicServiceActivity implements PlayerView, FileOperationListener, Reloadable {
    /**
     * Time of the last accepted start call, static so it is shared by every caller; it is used to
     * drop repeated launches.
     */
    private static long lastStartTime;

    @BindView(R.id.player_control_view)
    LinearLayout mPlayerControlView;

    @BindView(R.id.player_control_view_containner)
    FrameLayout mPlayingPlayerViewContainer;

    private Context context;
    private OrientationEventListener orientationListener;
    private LoopPagerAdapter pagerAdapter;

    @BindView(R.id.iv_player_background)
    AppCompatImageView ivPlayerBackground;

    @BindView(R.id.ll_banner_bottom)
    LinearLayout llBannerBottom;

    @BindView(R.id.ib_player_more)
    ImageButton ibPlayerMore;

    private SwipeViewPager viewPager;
    private PopupWindow popupWindow;
    private BookMarkRepository favoriteManager;
    private PlayerPresenter orientationPresenter;

    private FileActionDialogs fileActions;


    @BindView(R.id.video_full_screen_containner)
    FrameLayout ytContainer;
    @BindView(R.id.video_normal_screen_containner)
    FrameLayout ytSmallContainer;
    private MediaFileMenu moreOptionsDialog;

    //region public interface
    public static void start(Context context, int position) {
        // Ignore repeated starts within 750 ms
        if (System.currentTimeMillis() - lastStartTime > 750L) {
            lastStartTime = System.currentTimeMillis();
            Intent intent = new Intent(context, YTPlayerActivity.class);
            // The pending files are handed to PlayerRemote as the queue before the activity is
            // launched; the position is also passed as the songPosition extra.
            PlayerRemote.openQueue(context, FileInfoHolder.getPendingFiles(), position);
            intent.putExtra("songPosition", position);
            // NEW_TASK lets a non-activity context start this screen; SINGLE_TOP reuses an
            // instance already on top and delivers the intent to onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * autoRotate mirrors whether the orientation listener is enabled. resumed gates layout and
     * pager syncing to the foreground. fromIntent briefly marks an onNewIntent delivery so the
     * delayed onPause task skips the mini player.
     */
    private boolean autoRotate = true;
    public boolean resumed = true;
    private boolean fromIntent = false;


    /**
     * Takes a serialized FileInfo list from REFRESH_DATA_FRAGMENT broadcasts and passes each audio
     * or video entry to PlayerRemote.updateFile. Other entries are skipped, and a missing list or
     * any exception, such as a failed cast, is ignored.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                List<FileInfo> holders = (List<FileInfo>) intent.getSerializableExtra("data");
                if (holders != null) {
                    for (FileInfo holder : holders) {
                        if (FileUtils2.isAudioFile(holder.getPath()) || FileUtils2.isVideoFile(holder.getPath())) {
                            PlayerRemote.updateFile(holder);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };


    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        context = this;

        // Init default view
        orientationPresenter = new PlayerPresenter(this);
        // attachView comes before start, and onDestroy pairs it with detachView.
        orientationPresenter.attachView(this);
        orientationPresenter.start();

        // The pager is built in code and has no parent until enterFullScreen or exitFullScreen
        // adds it to a container.
        viewPager = new SwipeViewPager(context);
        // Swiping past either end shows a toast about the first or last item, worded for music or
        // video by the current file's path. Nothing is shown when no file is current.
        viewPager.setOnSwipeOutListener(new SwipeViewPager.OnSwipeOutListener() {
            @Override
            public void onSwipeOutFirst() {
                if (PlayerRemote.getCurrentFile() != null) {
                    ToastUtils.showShort(
                            FileUtils2.isAudioFile(PlayerRemote.getCurrentFile().path) ?
                                    R.string.msg_first_music :
                                    R.string.msg_first_video);
                }
            }

            @Override
            public void onSwipeOutLast() {
                if (PlayerRemote.getCurrentFile() != null) {
                    ToastUtils.showShort(
                            FileUtils2.isAudioFile(PlayerRemote.getCurrentFile().path) ?
                                    R.string.msg_last_music :
                                    R.string.msg_last_video);
                }
            }
        });
        // Gives the code-built pager an id, which fragment-based pager adapters depend on.
        viewPager.setId(R.id.viewpager_player_id);
        favoriteManager = BaseApplication.getInstance().getHelper();
        // Sensor readings go to the presenter, which decides what to do with the orientation;
        // setAutoRotate enables or disables this listener.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                orientationPresenter.onOrientationChanged(orientation);
            }
        };
        // Must run after orientationListener is assigned, because setAutoRotate dereferences it.
        setAutoRotate(true);
        moreOptionsDialog = new MediaFileMenu(this, this);
        fileActions = new FileActionDialogs(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_ytplayer;
    }

    /**
     * Shows the properties of the current file rather than the argument, passing "audio" or
     * "video" according to its path.
     */
    @Override
    public void onShowProperties(FileInfo file) {
        if (PlayerRemote.getCurrentFile() != null) {
            fileActions.showFileProperties(PlayerRemote.getCurrentFile(), FileUtils2.isAudioFile(PlayerRemote.getCurrentFile().path) ? "audio" : "video", this);
        }
    }

    @Override
    public void setStatusBarColor(int titleColor) {
        FileUtils2.loadImageWithPlaceholder(this,
                "", titleColor, ivPlayerBackground);
    }

    /**
     * Only requests a sensor-driven orientation; the containers are moved by enterFullScreen and
     * exitFullScreen.
     */
    @Override
    public void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Bookmarks the given file, but only while some file is current, then notifies the state so
     * bound views redraw.
     */
    @Override
    public void onBookMark(FileInfo file) {
        if (PlayerRemote.getCurrentFile() != null) {
            favoriteManager.addBookMark(file);
            PlayerRemote.notifyStateChanged();
        }
    }

    @Override
    public void onShare(FileInfo file) {
        if (PlayerRemote.getCurrentFile() != null) {
            FileUtils2.shareFile(context, PlayerRemote.getCurrentFile().path);
        }
    }

    /**
     * Reads popupWindow once into a local before the null and showing checks.
     */
    @Override
    public void dismissPopup() {
        PopupWindow window = popupWindow;
        if (window != null && window.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Like onBookMark, it acts only while a file is current, and it also confirms the removal with
     * a toast.
     */
    @Override
    public void onUnBookMark(FileInfo file) {
        if (PlayerRemote.getCurrentFile() != null) {
            favoriteManager.removeBookMarks(Collections.singletonList(file));
            ToastUtils.showShort(R.string.msg_remove_favorite_success);
            PlayerRemote.notifyStateChanged();
        }
    }

    /**
     * The pages show the song's own info and follow the song themselves; this screen has none.
     */
    @Override
    public void refreshSongInfo() {
    }

    /**
     * Full screen here means the service's display mode, not the window flag or the orientation.
     */
    @Override
    public boolean isFullScreen() {
        return PlayerRemote.getDisplayMode() == PlayBackService.DisplayMode.FULLSCREEN;
    }

    /**
     * Posts the tag that BaseListVideoFragment subclasses listen for, so their lists redraw.
     */
    public void reportQueueChanged() {
        BusUtils.post("onQueueChanged");
    }

    /**
     * Looping is on only when the repeat mode equals 2, and it is applied to both the pager and
     * its adapter. pagerAdapter exists only after setupViewPager has run.
     */
    public void refreshPlayer() {
        viewPager.setLoopingViewPager(PlayerRemote.getRepeatMode() == 2);
        pagerAdapter.setLooping(viewPager, PlayerRemote.getRepeatMode() == 2);
    }

    /**
     * Needs setupViewPager to have run first; before that pagerAdapter is null.
     */
    @Override
    public void refreshQueue() {
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the pager to the service's position when the current page, reduced modulo the real
     * queue size, differs. For example, page 7 with 5 items maps to index 2. Skipped while not
     * resumed; exceptions such as a null adapter or a zero count are only logged.
     */
    @Override
    public void refreshPlayState() {
        try {
            if (resumed)
                if (viewPager.getCurrentItem() % pagerAdapter.getRealCount() != PlayerRemote.getPosition()) {
                    pagerAdapter.selectPosition(viewPager, PlayerRemote.getPosition());
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region View actions

    @OnClick({R.id.ib_player_back})
    void onBack() {
        onBackPressed();
    }

    /**
     * Back steps out in order: a stacked fragment such as the playing list, then landscape full
     * screen, then the floating-player prompt or finish.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Check if playing list fragment is showed
            getSupportFragmentManager().popBackStack();
        } else {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                // Exit full screen
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                // The prompt appears until the preference key has been stored once; after that,
                // back finishes directly.
                if (!SPUtils.getInstance().contains("floating_media_player")) {
                    // Ask whether to keep playing in the floating player
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
                    dialogBuilder.items(new CharSequence[]{context.getString(R.string.dlg_item_keep_float_playing)});
                    dialogBuilder.content(R.string.pref_summary_floating_media_player);
                    // Index 0 starts checked. On OK, true is saved when any item is still selected
                    // and false otherwise, then the activity finishes.
                    dialogBuilder.itemsCallbackMultiChoice(new Integer[]{0},
                            (dialog, which, text) -> false);
                    dialogBuilder.positiveText(R.string.ok);
                    // The dialog cannot be cancelled, so its only exit is the positive button,
                    // which stores the choice.
                    dialogBuilder.cancelable(false);
                    dialogBuilder.onPositive((dialog, which) -> {
                        SPUtils.getInstance().put("floating_media_player", dialog.getSelectedIndices().length > 0);
                        finish();
                    });
                    dialogBuilder.show();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Landscape enters full screen and any other orientation exits it, but only while resumed;
     * onResume repeats the check on return.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (resumed)
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterFullScreen();
            } else {
                exitFullScreen();
            }
    }

    /**
     * Opens the delete confirmation for the current file; nothing happens when no file is current.
     */
    @OnClick(R.id.ib_player_delete)
    void onDeleteCurrentSong() {
        if (PlayerRemote.getCurrentFile() != null)
            deleteSong(PlayerRemote.getCurrentFile());
    }

    /**
     * Without the floating player, the service is sent its quit action; with it enabled the
     * service is left running. Auto-rotate is then switched off so the sensor listener stops.
     */
    @Override
    protected void onDestroy() {
        if (!FloatingPlayerHelper.isFloatingPlayerEnabled(this)) {
            Intent quit = new Intent(this, PlayBackService.class);
            quit.setAction("com.topdev.filemanager.video.quitservice");
            startService(quit);
        }

        orientationPresenter.detachView();
        setAutoRotate(false);
        super.onDestroy();
    }

    /**
     * from_intent stays true for 300 ms, long enough for the 200 ms task scheduled by onPause to
     * see it and skip the mini player. The layout is then re-synced to the requested orientation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fromIntent = intent.getBooleanExtra("from_intent", false);
        new Handler().postDelayed(() ->
                fromIntent = false, 300L);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
    }

    /**
     * Without the floating player, leaving pauses playback. With it, a task 200 ms later either
     * shows the mini player from the current page fragment or asks the service to go to its
     * minimum mode.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (!FloatingPlayerHelper.isFloatingPlayerEnabled(this)) {
            PlayerRemote.pause();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page is cast to YTPlayingPlayerFragment, so every page the adapter
                    // returns must be one. The service intent is sent only when the page fragment
                    // is not added and the service is bound.
                    if (!fromIntent)
                        if (pagerAdapter != null && viewPager != null &&
                                pagerAdapter.getItem(viewPager.getCurrentItem()).isAdded()) {
                            ((YTPlayingPlayerFragment) pagerAdapter.getItem(viewPager.getCurrentItem()))
                                    .showMiniPlayer();
                        } else {
                            if (PlayerRemote.service != null) {
                                Intent phIntent = new Intent(YTPlayerActivity.this, PlayBackService.class);
                                phIntent.setAction("com.topdev.filemanager.music.service.action.GOTO_MINIMUM");
                                startService(phIntent);
                            }
                        }

                    if (fromIntent) {
                        fromIntent = false;
                    }
                }
            }, 200L);
        }
    }

    /**
     * The service is resumed and touch is locked only when it is bound. The layout follows the
     * requested orientation while auto-rotate is on, and is forced to full screen after the full
     * screen button has turned auto-rotate off.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        FileUtils2.getDateTimePattern(this);
        if (PlayerRemote.service != null) {
            PlayerRemote.resume();
            PlayBackService.lockTouch();
            if (autoRotate) {
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    enterFullScreen();
                } else {
                    exitFullScreen();
                }
            } else {
                enterFullScreen();
            }
        }
    }

    /**
     * Puts the playing list in the playlist container on the back stack, so back pops it before
     * anything else.
     */
    @OnClick({R.id.ib_player_setting_background})
    void onSetBackground() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_playlist_containner,
                YTPlayingListFragment.newInstance());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @OnClick(R.id.ib_player_more)
    void onShowMoreOptions(View anchorView) {
        moreOptionsDialog.showForMedia(anchorView, PlayerRemote.getCurrentFile());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so refreshes arrive only while the screen is
        // started; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        this.registerReceiver(refreshReceiver, new IntentFilter("REFRESH_DATA_FRAGMENT"),
                Context.RECEIVER_NOT_EXPORTED);

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Runs when the service is bound: builds the pager, registers this activity with PlayerRemote
     * and syncs orientation and layout to the service's display mode.
     */
    @Override
    public void onServiceBound() {
        setupViewPager();
        PlayerRemote.setPlayerView(this);
        if (PlayerRemote.getDisplayMode() == PlayBackService.DisplayMode.FULLSCREEN) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            // Enter full screen mode
            enterFullScreen();
        } else {
            // Change to portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            // Exit full screen mode
            exitFullScreen();
        }

        // The control view is a static field of the service. Its full screen button toggles by
        // display mode, and entering full screen also disables auto-rotate, so the sensor listener
        // stops forwarding rotations.
        PlayBackService.controlView.setFullScreenListener(v -> {
            if (PlayerRemote.getDisplayMode() != PlayBackService.DisplayMode.FULLSCREEN) {
                // Enter full screen
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                // Disable auto rotate
                setAutoRotate(false);
            } else {
                // Change to portrait
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        });

        PlayBackService.controlView.setOnBackListener(v -> onBackPressed());
        PlayBackService.controlView.setOnPopupListener(this::onShowMoreOptions);
        // A final state notification lets views redraw against the newly built adapter.
        PlayerRemote.notifyStateChanged();
    }
    //endregion

    //region Helper methods

    public void setupViewPager() {
        // Hides the pager at once while the adapter is attached; 50 ms later looping is applied
        // and the pager fades in over 500 ms.
        ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(viewPager);
        viewPropertyAnimatorCompat.alpha(0.0F);
        viewPropertyAnimatorCompat.setDuration(0L);
        viewPropertyAnimatorCompat.start();

        // Initialize the adapter
        pagerAdapter = new LoopPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page positions can exceed the queue size when looping, so they are folded modulo
                // the real count; for example, position 12 with 5 items is index 2. Playback
                // starts only when that index differs from the service's and the adapter data did
                // not just change. The flag is cleared on every selection.
                int adjustedPosition = position % pagerAdapter.getRealCount();
                if (PlayerRemote.getPosition() != adjustedPosition
                        && !pagerAdapter.isDataChanged()) {

                    PlayerRemote.playAt(adjustedPosition,
                            (FileInfo) PlayerRemote.getQueue().get(adjustedPosition));
                }
                pagerAdapter.setDataChanged(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        new Handler().postDelayed(() -> {
            viewPager.setLoopingViewPager(PlayerRemote.getRepeatMode() == 2);
            pagerAdapter.setLooping(viewPager, PlayerRemote.getRepeatMode() == 2);
            ViewPropertyAnimatorCompat fadeIn = ViewCompat.animate(viewPager);
            fadeIn.alpha(1.0F);
            fadeIn.setDuration(500L);
            fadeIn.start();
        }, 50L);
    }

    /**
     * Stores the flag and enables or disables the sensor listener to match; it must not be called
     * before initView creates the listener.
     */
    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
        if (this.autoRotate) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * Deletion goes through the confirmation dialog with a one-item list.
     */
    public void deleteSong(FileInfo songHolder) {
        fileActions.showDeleteDialog(this, Collections.singletonList(songHolder));
    }

    /**
     * A null file counts as not bookmarked; otherwise the repository is checked by path.
     */
    @Override
    public boolean isBookMarked(FileInfo file) {
        if (file != null) {
            return favoriteManager.isBookMarked(file.getPath());
        }
        return false;
    }

    @Override
    public void reload() {

    }

    /**
     * Sets normal mode, moves the shared control view and the pager into the small containers,
     * clears the window full screen flag and re-enables auto-rotate. Each view is removed from its
     * old parent first, because a view that has a parent cannot be added elsewhere. Skipped while
     * finishing or unbound; errors are only logged.
     */
    private void exitFullScreen() {
        try {
            if (!isFinishing() && PlayerRemote.service != null) {
                PlayerRemote.setDisplayMode(PlayBackService.DisplayMode.NORMAL);
                PlayBackService.controlView.setFullScreenIcon(R.drawable.ic_fullscreen_24dp);
                PlayBackService.controlView.applyNormalLayout();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (PlayBackService.controlView.getParent() != null) {
                    ((ViewGroup) PlayBackService.controlView.getParent()).removeView(PlayBackService.controlView);
                }
                mPlayingPlayerViewContainer.addView(PlayBackService.controlView);

                if (viewPager.getParent() != null) {
                    ((ViewGroup) viewPager.getParent()).removeView(viewPager);
                }
                ytSmallContainer.addView(viewPager);
                setAutoRotate(true);
                // Tells bus listeners that the screen left full screen.
                BusUtils.post("onExitFullScreen");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors exitFullScreen but leaves auto-rotate untouched, so an auto-rotate lock set by the
     * full screen button stays in place.
     */
    private void enterFullScreen() {
        try {
            if (!isFinishing() && PlayerRemote.service != null) {
                PlayerRemote.setDisplayMode(PlayBackService.DisplayMode.FULLSCREEN);
                PlayBackService.controlView.setFullScreenIcon(R.drawable.ic_fullscreen_exit_24dp);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if (PlayBackService.controlView.getParent() != null) {
                    ((ViewGroup) PlayBackService.controlView.getParent()).removeView(PlayBackService.controlView);
                }
                mPlayerControlView.addView(PlayBackService.controlView);

                if (viewPager.getParent() != null) {
                    ((ViewGroup) viewPager.getParent()).removeView(viewPager);
                }

                ytContainer.addView(viewPager);

                PlayBackService.controlView.applyFullScreenLayout();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
