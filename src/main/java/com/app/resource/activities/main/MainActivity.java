/*
 * Hosts the main screen: a drawer, a toolbar and one fragment container whose contents
 * showFragment swaps. Launch intents and drawer rows are turned into FileInfo roots and passed to
 * openFileInfo. openFileInfo either forwards them to the fragment registered through
 * setCurrentFragment or pushes a new BaseFileFragment onto the back stack. Back presses go through
 * onBackPressed, which asks the current fragment first, then backHandler, then the launch flags
 * set by handleIntent, before falling back to the double-press exit. currentFragment, backHandler
 * and those flags are the state these paths share.
 */
package com.app.resource.activities.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.cloud.util.AppDataPermissionUtils;
import app.cloud.util.FileUtils2;
import app.cloud.util.PermissionHelper;

import app.recyclebin.RecycleBinFragment;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.app.resource.activities.base.BaseActivity;
import com.app.resource.activities.base.BaseFileFragment;
import com.app.resource.activities.base.FileBrowserCallbacks;
import com.app.resource.activities.cloud.CloudActivity;
import com.app.resource.activities.main.documents.DocumentCategory;
import com.app.resource.activities.main.favorites.FavoriteBrowser;
import com.app.resource.activities.main.favorites.FavoritePickerFragment;
import com.app.resource.activities.main.app.AppBrowser;
import com.app.resource.activities.main.audio.AudioBrowser;
import com.app.resource.activities.main.home.HomeFragmentNew;
import com.app.resource.activities.main.compress.CompressFileLoader;
import com.app.resource.activities.main.images.ImageBrowser;
import com.app.resource.activities.main.internals.FolderFileLoader;
import com.app.resource.activities.main.largefiles.LargeFileBrowser;
import com.app.resource.activities.main.recent.RecentFileBrowser;
import com.app.resource.activities.main.videos.VideoBrowser;
import com.app.resource.activities.menu.NavigationDrawerFragment;
import com.app.resource.activities.setting.SettingActivity;
import com.app.resource.activities.storage.StorageActivity;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.filemanager.ListenerHolder;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.observer.ObserverService;
import com.app.resource.webserver.AndroidWebServiceActivity;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.utils.MyUtils;
import com.google.android.utils.ads.AdsManager;
import com.google.android.utils.ads.FullAdListener;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fragment last shown through showFragment if it implements BackHandler, else null;
     * onBackPressed hands presses to it while back stack entries remain.
     */
    private BackHandler backHandler;
    private NavigationDrawerFragment drawerFragment;
    @BindView(R.id.progress_loading)
    FrameLayout flLoading;
    /**
     * Set by fragments through setCurrentFragment and cleared by clearCurrentFragment. While it is
     * non-null, openFileInfo hands new infos to it instead of adding a fragment.
     */
    private FileBrowserCallbacks currentFragment;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    /**
     * Set by handleIntent for an ACTION_OPEN_FILE launch; like showingLarge and showingRecent, it
     * makes the last back press finish the activity instead of running the double-press exit.
     */
    private boolean openingFile = false;
    ProgressDialog progressDialog;
    /**
     * The drawer's own view, the one handleNavigationClick passes to openDrawer and closeDrawer.
     */
    @BindView(R.id.navigation_drawer)
    View navigationDrawerFragment;
    @BindView(R.id.progressbar_main)
    ProgressBar progressBarMain;
    /**
     * Set for ACTION_LARGE and ACION_RECENT_FILE launches; onBackPressed clears all three flags
     * before finishing.
     */
    private boolean showingLarge = false;
    private boolean showingRecent = false;
    /**
     * May be null; showWarningDialog hides it only when it is set.
     */
    public MenuItem warningMenuItem;
    /**
     * While true, onBackPressed ignores every press, including those routed from onKeyDown.
     */
    public boolean locked = false;
    /**
     * Copy of the last list given to setFileList; it is cleared before refilling, so entries never
     * pile up across calls.
     */
    private List<FileInfo> fileList = new ArrayList<>();
    /**
     * Time of the last press that reached the exit branch; starting at construction time means a
     * press within two seconds of creation already counts as the second one.
     */
    private long lastBackPressTime;

    public MainActivity() {
        new Handler();
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    private void setMenuIcon() {
        mToolBar.setNavigationIcon(R.drawable.ic_menu);
    }

    /**
     * Dismisses and drops the dialog only while it is showing; a dialog that exists but is hidden
     * keeps its reference.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reads the optional KEY_PATH_FILE extra into a File, then chooses what to show from the
     * intent action. Branches that hand off to an external app or to settings show the home
     * fragment first, so the container is not left empty. Any exception stops handling with
     * nothing more shown.
     */
    private void handleIntent() {
        try {
            Intent intent = getIntent();
            if (intent == null) {
                return;
            }
            File file = null;
            String path = "";
            // A missing extras bundle and a missing key both leave path empty and file null.
            if (!(intent.getExtras() == null || intent.getExtras().getString("KEY_PATH_FILE") == null)) {
                path = intent.getExtras().getString("KEY_PATH_FILE");
                file = new File(path);
            }
            // Recent and large launches open their root with no home fragment beneath it, and set
            // a flag so that back finishes the activity.
            if ("ACION_RECENT_FILE".equals(intent.getAction())) {
                this.showingRecent = true;
                openFileInfo(RecentFileBrowser.createRootInfo());
            } else if ("ACTION_RECENT_FILE_BACKSTACK".equals(intent.getAction())) {
                // Home is shown without the back stack, which clears it, and the recent root is
                // then opened through openFileInfo on top of it.
                showFragment(new HomeFragmentNew(), false, " FG_HOME");
                openFileInfo(RecentFileBrowser.createRootInfo());
            } else if ("ACTION_LARGE".equals(intent.getAction())) {
                this.showingLarge = true;
                openFileInfo(LargeFileBrowser.createRootInfo());
            } else if ("ACTION_NOTIFICATION".equals(intent.getAction()) && file != null) {
                showFragment(new HomeFragmentNew(), false, " FG_HOME");
                FileUtils2.openFileWithApp(file, this, false);
            } else if ("ACTION_OPEN_FILE".equals(intent.getAction())) {
                // A directory path opens as a folder root, and a file path shows home and hands
                // the file to an external app; with no path only the flag changes.
                this.openingFile = true;
                if (file == null || !file.isDirectory()) {
                    if (file != null) {
                        showFragment(new HomeFragmentNew(), false, " FG_HOME");
                        FileUtils2.openFileWithApp(file, this, false);
                    }
                } else {
                    openFileInfo(FolderFileLoader.createFolderInfo(this, path));
                }
            } else if ("ACTION_SETTING".equals(intent.getAction())) {
                showFragment(new HomeFragmentNew(), false, " FG_HOME");
                openActivity(SettingActivity.class);
            } else {
                showFragment(new HomeFragmentNew(), false, " FG_HOME");
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Attaches the drawer fragment to the layout and toolbar, installs the toolbar as the action
     * bar without the up arrow, and routes the navigation icon's clicks to handleNavigationClick.
     */
    private void initDrawer() {
        this.drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        this.drawerFragment.setupDrawer(R.id.navigation_drawer, mDrawerLayout, mToolBar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                // The icon follows the drawer: a back arrow while it is open and the menu icon
                // once it closes; opening also refreshes the drawer's password text.
                MainActivity.this.setBackIcon();
                MainActivity.this.drawerFragment.refreshSetPasswordText();
            }

            @Override
            public void onDrawerClosed(View view) {
                MainActivity.this.setMenuIcon();
            }

            @Override
            public void onDrawerSlide(View view, float f) {
            }

            @Override
            public void onDrawerStateChanged(int i) {
             }
        });
        this.mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.handleNavigationClick();
            }
        });
    }

    /**
     * A FavoritePickerFragment registered as current is dismissed by popping the back stack.
     * Otherwise the drawer is toggled, and the top back stack entry is popped first whenever a
     * fragment tagged " FG_SEARCH" exists.
     */
    private void handleNavigationClick() {
        if (this.currentFragment instanceof FavoritePickerFragment) {
            getSupportFragmentManager().popBackStack();
        } else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            if (getSupportFragmentManager().findFragmentByTag(" FG_SEARCH") != null) {
                getSupportFragmentManager().popBackStack();
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                this.mToolBar.setNavigationIcon(R.drawable.ic_menu);
            }
            this.mDrawerLayout.closeDrawer(this.navigationDrawerFragment);
        } else {
            this.mToolBar.setNavigationIcon(R.drawable.ic_menu);
            if (getSupportFragmentManager().findFragmentByTag(" FG_SEARCH") != null) {
                getSupportFragmentManager().popBackStack();
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                this.mToolBar.setNavigationIcon(R.drawable.ic_menu);
            }
            this.mDrawerLayout.openDrawer(this.navigationDrawerFragment);
        }
    }

    private void setBackIcon() {
        this.mToolBar.setNavigationIcon(R.drawable.ic_back_white_48dp);
    }

    public void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping the first entry's id with POP_BACK_STACK_INCLUSIVE removes that entry and every
        // entry above it, emptying the stack; with no entries nothing happens.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void clearCurrentFragment() {
        // Afterwards openFileInfo creates new fragments again, and onBackPressed skips straight to
        // the backHandler and flag branches.
        this.currentFragment = null;
    }

    /**
     * Pairs the locked-closed drawer with the back icon. unlockDrawer unlocks it and restores the menu icon.
     */
    public void lockDrawer() {
        this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        this.mToolBar.setNavigationIcon(R.drawable.ic_back_white_48dp);
    }

    public void unlockDrawer() {
        this.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        this.mToolBar.setNavigationIcon(R.drawable.ic_menu);
    }

    void showWarningDialog() {
        // Shows the app-data permission request; its button callback hides the warning toolbar
        // item, if set, and revokes that permission.
        AppDataPermissionUtils.requestPermission(getActivityContext(), new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction action) {
                if (MainActivity.this.warningMenuItem != null) {
                    MainActivity.this.warningMenuItem.setVisible(false);
                }
                AppDataPermissionUtils.revokePermission(MainActivity.this.getActivityContext());
            }
        });
    }

    public void startObserverService() {
        // The observer is only started while storage permission is held; whether it is enabled is
        // left to ObserverService.
        if (PermissionHelper.getInstance().hasStoragePermission(this)) {
            ObserverService.startObserverIfEnabled(this);
        }
    }

    public void refreshData(boolean z) {
        // The flag is never read; every call only hides the soft keyboard.
        FileUtils2.toggleKeyboard(this, false);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        // Giving the overlay a click listener makes it clickable, so taps on it are consumed
        // instead of reaching the views beneath it.
        this.flLoading.setOnClickListener(v -> {

        });
        // Drawer setup runs before handleIntent, so the fragment chosen for the launch intent is
        // shown with the drawer already attached.
        initDrawer();
        handleIntent();
        // A grid/list change made on the cloud screen updates this screen's view-mode menu items.
        ListenerHolder.viewModeListener = this::invalidateOptionsMenu;
        MyUtils.initProRateUpdate(this, R.drawable.app_icon, null);
    }

    public void openFileInfo(FileInfo fileInfo) {
        // A "favorite_pick" type always pushes a FavoritePickerFragment, even while another
        // fragment is registered. Otherwise a registered currentFragment opens the info in place.
        // Only when none is registered is a new BaseFileFragment given the info before it is
        // attached, then pushed on the back stack under the info's name.
        if (fileInfo.getType().equals("favorite_pick")) {
            showFragment(new FavoritePickerFragment(), true, fileInfo.getName());
        } else if (this.currentFragment != null) {
            this.currentFragment.openFolder(fileInfo);
        } else {
            BaseFileFragment fileFragment = new BaseFileFragment();
            fileFragment.openFolder(fileInfo);
            showFragment(fileFragment, true, fileInfo.getName());
        }
    }

    @Override
    public void onBackPressed() {
        // While locked, back presses do nothing at all.
        if (!this.locked) {
            // Passing false leaves the toolbar unchanged in updateToolbarState.
            updateToolbarState(false);
            if (this.currentFragment != null) {
                // The current fragment gets the first chance; false means it had nothing of its
                // own to undo, so the activity decides.
                if (!this.currentFragment.handleBack()) {
                    // A screen opened straight from a launch intent finishes the activity instead
                    // of popping, after clearing the flags and storing KEY_APP_IS_UNLOCKED as
                    // true.
                    if (this.showingLarge || this.showingRecent || this.openingFile) {
                        this.showingLarge = false;
                        this.showingRecent = false;
                        this.openingFile = false;
                        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
                        finish();
                        return;
                    }
                    getSupportFragmentManager().popBackStack();
                }
            } else if (this.showingLarge || this.showingRecent || this.openingFile) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    if (this.backHandler != null) {
                        this.backHandler.onBack();
                    }
                } else {
                    this.showingLarge = false;
                    this.showingRecent = false;
                    this.openingFile = false;
                    finish();
                }
            } else if (this.backHandler == null || getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                if (!MyUtils.showMoreApp(this, false)) {
                    // a second back press within two seconds shows the exit ad
                    if (this.lastBackPressTime + 2000 > System.currentTimeMillis()) {
                        AdsManager.showFullAds(Utils.getApp(), AdsManager.CLOSE, this);
                    } else {
                        ToastUtils.showShort(R.string.abc_back_to_close_app);
                    }
                    this.lastBackPressTime = System.currentTimeMillis();
                }
            } else if (this.backHandler != null) {
                this.backHandler.onBack();
            }
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; it goes through onBackPressed and returns false,
        // while every other key goes to the superclass.
        if (4 != i) {
            return super.onKeyDown(i, keyEvent);
        }
        onBackPressed();
        return false;
    }

    public void onNavigationDrawerItemSelected(View v) {
        // File categories go through openFileInfo, whole screens through openActivity, and home
        // through showFragment without the back stack, which empties it; ids not listed do
        // nothing.
        switch (v.getId()) {
            case R.id.ll_PcFile_Settings:
               openActivity(AndroidWebServiceActivity.class);
                break;
            case R.id.ll_apps_settings:
                openFileInfo(AppBrowser.createAppsRoot(this));
                break;
            case R.id.ll_audios_settings:
                openFileInfo(AudioBrowser.createAudioRoot(this));
                break;
            case R.id.ll_cloud_settings:
               openActivity(CloudActivity.class);
                break;
            case R.id.ll_compress_settings:
                openFileInfo(CompressFileLoader.createCompressInfo(this));
                break;
            case R.id.ll_documents_settings:
                openFileInfo(DocumentCategory.createRootInfo(this));
                break;
            case R.id.ll_downloads_settings:
                openFileInfo(FolderFileLoader.createDownloadsInfo());
                break;
            case R.id.ll_favorites_settings:
                openFileInfo(FavoriteBrowser.createRootInfo(this));
                break;
            case R.id.ll_feedback_settings:
               MyUtils.feedbackEmail(this);
                break;
            case R.id.ll_gift_settings:
                // The loading overlay appears when ad creation starts and is hidden once the ad
                // has loaded.
                AdsManager.showFullAds(this, AdsManager.GIFT, new FullAdListener() {
                    @Override
                    public void onAdCreate() {
                        MainActivity.this.showAdLoading();
                    }

                    @Override
                    public void onAdLoaded() {
                        MainActivity.this.hideLoading();
                    }
                });
                break;
            case R.id.ll_home_settings:
                showFragment(new HomeFragmentNew(), false, " FG_HOME");
                break;
            case R.id.ll_images_settings:
                openFileInfo(ImageBrowser.createRootInfo(this));
                break;
            case R.id.ll_internal_settings:
                openFileInfo(FolderFileLoader.createInternalInfo(this));
                break;
            case R.id.ll_more_app_settings:
                MyUtils.showMoreApp(this, false);
                break;
            case R.id.ll_rate_app_settings:
                // Writes KEY_APP_IS_UNLOCKED as true before the rate prompt, while the share row
                // writes false.
                SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
                MyUtils.showRate( this, R.drawable.app_icon);
                break;
            case R.id.ll_recycle_bin_settings:
                openFileInfo(RecycleBinFragment.createRecycleBinInfo(this));
                break;
            case R.id.ll_remove_ads_settings:
                getPremium().launchProActivity(false);
                break;
            case R.id.ll_sdcard_settings:
                openFileInfo(FolderFileLoader.createSdcardInfo(this));
                break;
            case R.id.ll_settings:
                openActivity(SettingActivity.class);
                break;
            case R.id.ll_share_settings:
                SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", false);
                MyUtils.shareApps(this);
                break;
            case R.id.ll_store_settings:
               openActivity(StorageActivity.class);
                break;
            case R.id.ll_videos_settings:
                openFileInfo(VideoBrowser.createRootInfo(this));
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets handleIntent, which reads getIntent, act on the new
        // intent instead of the launch intent.
        setIntent(intent);
        handleIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the warning item gets extra handling here; every item still goes on to the
        // superclass.
        if (menuItem.getItemId() == R.id.menu_warning) {
            showWarningDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any showing progress dialog is dismissed and dropped each time the activity pauses.
        dismissProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Storage info is refreshed on every resume, including returns from external apps and
        // other screens.
        BaseApplication.getInstance().refreshStorage();
    }

    public void setCurrentFragment(FileBrowserCallbacks fileBrowserCallbacks) {
        // While set, openFileInfo forwards every info other than "favorite_pick" to it, and
        // onBackPressed asks it first.
        this.currentFragment = fileBrowserCallbacks;
    }

    public void updateToolbarState(boolean selectionMode) {
        // Only true acts, hiding the keyboard and resetting the menu icon; false changes nothing.
        if (selectionMode) {
            FileUtils2.toggleKeyboard(this, false);
            this.mToolBar.setNavigationIcon(R.drawable.ic_menu);
        }
    }

    public void setFileList(List<FileInfo> list, String str, String str2) {
        // Only the list is used; both string arguments are ignored.
        this.fileList.clear();
        this.fileList.addAll(list);
    }

    /**
     * Every fragment resets the navigation icon to menu. With addToBackStack true the tag also names
     * the back stack entry. With it false, clearBackStack runs before the commit.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack, String tag) {
        this.mToolBar.setNavigationIcon(R.drawable.ic_menu);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        // Set before the commit, so the next back press already reaches the new fragment; a
        // fragment without BackHandler clears the field.
        this.backHandler = fragment instanceof BackHandler ? (BackHandler) fragment : null;
        if (addToBackStack) {
            ft.addToBackStack(tag);
        } else {
            // Clearing happens before the commit, so the new fragment replaces the container on an
            // empty back stack.
            clearBackStack();
        }
        ft.commit();
    }
}
