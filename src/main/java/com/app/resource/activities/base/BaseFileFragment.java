/*
 * Shows the contents of one browsing location in a RecyclerView and routes every user action on
 * those files to helper dialogs and menus. FileNavigator (fileStack) owns the current type,
 * folder, loader, file list and history stack. The fragment swaps between loading, empty-message
 * and list states through showProgress, showMessage, showEntries and addFiles. Taps and long
 * presses from BaseFileAdapter either navigate through openFolder, open files, or drive a
 * multi-select ActionMode whose menu work goes to FileMenu and FileActionDialogs. Each tap records
 * the scroll position on the top history entry, and setupLayout restores it when the list is
 * rebuilt. onResume registers a broadcast receiver that reloads the list or jumps to an extracted
 * folder, and onDestroyView unregisters it.
 */
package com.app.resource.activities.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cloud.FileActionDialogs;
import app.cloud.FileMenu;
import app.files.util.FileOperations;
import app.data.BookMarkRepository;
import app.recyclebin.RecycleBinManager;
import app.cloud.util.ClipboardHelper;
import app.cloud.util.FileUtils2;
import app.core.files.util.SdCardAccess;
import app.cloud.util.ViewUtils;
import app.file.position.FilePosition;

import butterknife.BindView;

import com.app.resource.activities.main.FileSelectionCallback;
import com.app.resource.activities.main.MainActivity;
import com.app.resource.activities.main.favorites.FavoritePickBrowser;
import com.app.resource.activities.main.home.HomeFragmentNew;
import com.app.resource.activities.main.introduction.IntroductionSDCardView;
import com.app.resource.activities.search.SearchActivity;
import com.app.resource.activities.setting.SettingActivity;
import com.app.resource.adapters.BaseFileAdapter;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.filemanager.listeners.OnItemActionListener;
import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.models.bookmark.FileBookMark;
import com.app.resource.services.FileActionReceiver;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.utils.base.LBaseFragment;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * The fragment passes itself as both click and action listener to BaseFileAdapter, and as the
 * callback target of FileMenu and FileActionDialogs, so their events land on the overrides below.
 */
public class BaseFileFragment extends LBaseFragment implements FileListView, OnItemClickListener,
        FileBrowserCallbacks, OnItemActionListener, FileSelectionCallback {

    /**
     * Created in initView only when still null, so navigation history survives when the view is
     * recreated; openFolder is the only caller that checks it for null.
     */
    FileNavigator fileStack;
    @BindView(R.id.button_new)
    FloatingActionButton buttonNew;
    /**
     * Rebuilt in every initView with the new root view; it shows or hides the path bar and redraws
     * the path on navigation.
     */
    CurrentPathView currentPathView;
    /**
     * Non-null only while the selection bar is shown: onDestroyActionMode resets it to null, and
     * startActionMode treats null as "no mode running".
     */
    ActionMode actionMode;
    BaseFileAdapter fileAdapter;
    MainActivity mainActivity;
    /**
     * Layout-manager state captured by refreshFiles(true) and applied by restoreScrollPosition on
     * the next setupLayout; null means the list is not restored.
     */
    Parcelable savedListState;
    @BindView(R.id.loading_bar)
    ProgressBar loadingBar;
    @BindView(R.id.madView)
    ViewGroup emptyAds;
    @BindView(R.id.empty_title_view)
    TextView emptyTitle;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    @BindView(R.id.list_item)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_list)
    SwipeRefreshLayout refreshLayout;
    private BookMarkRepository bookmarkStore;
    private RecycleBinManager trashManager;
    /**
     * A folder requested through openFolder before fileStack existed; onResume opens it instead of
     * refreshing, then clears it.
     */
    private FileInfo pendingInfo;
    /**
     * Overlay added on top of the activity content; it is reused through reset() while it exists
     * and is set back to null once the user finishes it.
     */
    private IntroductionSDCardView introView;
    private FileActionDialogs fileOperations;
    private FileMenu popupMenuHelper;
    private FileActionReceiver storageService;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Drives the selection bar: it inflates menu_select_item and handles its four items; finishing
     * the mode clears the selection.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.menu_select_item, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Runs on every invalidate(), which is why the select and deselect items below call
            // mode.invalidate(): that recomputes which items fit the current type and selection,
            // and the count title.
            FileMenu.updateSelectionItems(fileStack.getCurrentType(), menu, fileAdapter);
            mainActivity.lockDrawer();
            updateSelectionTitle();
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.select_all: {
                    fileAdapter.selectAll();
                    mode.invalidate();
                    return true;
                }
                case R.id.deselect_all: {
                    fileAdapter.deselectAll();
                    mode.invalidate();
                    return true;
                }
                case R.id.delete_selected: {
                    // Delete goes through performActionOnFiles, which picks the recycle-bin or
                    // plain delete dialog from the current type.
                    performActionOnFiles(fileAdapter.getSelectedFiles());
                    return true;
                }
                case R.id.more_selected: {
                    // The popup is anchored to the action bar's "more" item view, so it opens
                    // under that button.
                    popupMenuHelper.showForFiles(getActivity().findViewById(R.id.more_selected),
                            fileStack.getCurrentType(),
                            fileAdapter.getSelectedFiles());
                    return true;
                }
                default:
                    return false;
            }
        }


        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs however the mode ends (back, close button or finish()), so this is the single
            // place that clears the selection, unlocks the drawer and nulls the field for the next
            // startActionMode.
            fileAdapter.clearSelection();
            mainActivity.unlockDrawer();
            mainActivity.invalidateOptionsMenu();
            BaseFileFragment.this.actionMode = null;
        }
    };
    /**
     * A "FILE_EXTRACT" extra carries a folder path to navigate to; openNewFolder ignores paths
     * that do not exist. Any other broadcast drops the loader cache and reloads without keeping
     * the scroll state.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent2) {
            if (intent2 != null && intent2.getStringExtra("FILE_EXTRACT") != null) {
                String path = intent2.getStringExtra("FILE_EXTRACT");
                openNewFolder(path);
            } else {
                if (fileStack.getCurrentLoader() != null)
                    fileStack.getCurrentLoader().clearCache();
                refreshFiles(false);
            }
        }
    };
    /**
     * refreshFiles posts its 200 ms delayed reload through this handler.
     */
    Handler handler=new Handler();

    /**
     * The empty-state ad container is shown only in portrait, and it is also hidden when the
     * fragment has no activity.
     */
    private void updateEmptyAdsVisibility() {
        if (getActivity() != null && getActivity().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            emptyAds.setVisibility(View.VISIBLE);
        } else {
            emptyAds.setVisibility(View.GONE);
        }
    }

    /**
     * A loader with load-more enabled always hides the bar. A non-empty list whose last item is
     * not fully visible also hides it. Example: with 30 files and the last fully visible position
     * at 12 the bar hides, and at 29 it shows. An empty list, a missing loader or missing files
     * show it.
     */
    private void updatePathViewVisibility() {
        if (fileStack.getCurrentLoader() != null &&
                fileStack.getCurrentFiles() != null) {
            if (fileStack.getCurrentLoader().loadMoreEnabled) {
                currentPathView.hidePathBar();
            } else if (!fileStack.getCurrentFiles().isEmpty() &&
                    !isLastItemVisible()) {
                currentPathView.hidePathBar();
            } else {
                currentPathView.showPathBar();
            }
        } else {
            currentPathView.showPathBar();
        }
    }

    private boolean isFolderOrFavorite() {
        String currentType = fileStack.getCurrentType();
        return currentType.equals("folder") || currentType.equals("favorite");
    }

    /**
     * The cast works for both layouts because GridLayoutManager extends LinearLayoutManager; with
     * an empty list both sides are -1 (RecyclerView.NO_POSITION), so it reports true.
     */
    private boolean isLastItemVisible() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return layoutManager.findLastCompletelyVisibleItemPosition() == fileStack.getCurrentFiles().size() - 1;
    }

    private void showRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Any attached instance is detached first, because adding a view that already has a parent
     * throws IllegalStateException. The overlay then fills the activity and sets
     * mainActivity.locked until done() runs. done() unlocks, removes the overlay and, on Lollipop
     * and later, launches the system folder-tree picker with request code 1006, which
     * onActivityResult handles; a failure to start the picker is swallowed.
     */
    private void showIntroduction() {
        if (introView != null && introView.getParent() != null) {
            ((ViewGroup) introView.getParent()).removeView(introView);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (introView == null) {
            introView = new IntroductionSDCardView(getActivity());
        } else {
            introView.reset();
        }
        getActivity().addContentView(introView, params);
        IntroductionSDCardView.IntroductionListener listener = new IntroductionSDCardView.IntroductionListener() {
            @Override
            public void done() {
                mainActivity.locked = false;
                ((ViewGroup) introView.getParent()).removeView(introView);
                introView = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE"), 1006);
                    }
                } catch (Exception ex) {
                }
            }
        };
        introView.setIntroductionListener(listener);
        mainActivity.locked = true;
    }

    /**
     * Returns true only when this call started a new mode; an existing mode is left as it is.
     */
    private boolean startActionMode() {
        if (actionMode == null) {
            actionMode = mainActivity.startSupportActionMode(actionModeCallback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the layout manager from the saved grid preference and the column count for the
     * current type. The adapter is set again so rows rebind in the new mode. The path-bar check is
     * posted so it runs after layout, when isLastItemVisible can read real positions.
     * restoreScrollPosition needs the new manager, so it runs after it is set.
     */
    private void setupLayout() {
        if (getActivity() == null) {
            return;
        }
        boolean isGrid = ViewUtils.isGridView(getActivity());
        String type = fileStack.getCurrentType();
        RecyclerView.LayoutManager layoutManager;
        if (!isGrid) {
            layoutManager = new LinearLayoutManager(getActivity());
        } else {
            layoutManager = new GridLayoutManager(getActivity(),
                    ViewUtils.getColumnCount(getActivity(), type));
        }
        recyclerView.setLayoutManager(layoutManager);
        fileAdapter.setGridMode(isGrid);
        recyclerView.setAdapter(fileAdapter);
        recyclerView.post(() -> updatePathViewVisibility());
        restoreScrollPosition();
        updateEmptyAdsVisibility();
    }

    /**
     * With 0 selected the title is the plain "select" label, with 1 it is "1 item", and with 3 it
     * is "3 items".
     */
    private void updateSelectionTitle() {
        if (actionMode != null && fileAdapter != null) {
            int selectedCount = fileAdapter.countSelected();
            if (selectedCount >= 1) {
                if (selectedCount == 1) {
                    actionMode.setTitle("1 " + getString(R.string.lbl_item));
                } else {
                    actionMode.setTitle(selectedCount + " " + getString(R.string.lbl_items));
                }
            } else {
                actionMode.setTitle(R.string.lbl_select);
            }
        }
    }

    /**
     * Archives open the extract dialog. Other files get the whole current list plus their index,
     * so the viewer starts at that file within its siblings.
     */
    private void openFile(FileInfo file) {
        if (FileUtils2.isArchiveFile(file.getName())) {
            fileOperations.showExtractDialog(getActivity(), file.getPath());
        } else {
            List<FileInfo> fileInfoList = fileStack.getCurrentFiles();
            FileUtils2.openFile(mainActivity, fileStack.getCurrentType(), fileInfoList, fileInfoList.indexOf(file), false);
        }
    }

    // Leaves selection mode if it is active and reports whether it was.
    private boolean isSelectionModeActive() {
        if (fileAdapter != null && fileAdapter.isSelectionMode()) {
            fileAdapter.setSelectionMode(false);
            if (actionMode != null) {
                finishActionMode();
            } else {
                mainActivity.invalidateOptionsMenu();
            }
            return true;
        }
        return false;
    }

    /**
     * finish() triggers onDestroyActionMode, which clears the selection and nulls actionMode.
     */
    private void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_base_file;
    }

    @Override
    public void rename(FileInfo file) {
        if (file != null) {
            fileOperations.showRenameDialog(getActivity(), file.getPath());
        }
    }

    /**
     * Builds a folder FileInfo for the parent directory and navigates to it. Any failure, such as
     * a path whose getParentFile() is null, is caught and nothing happens.
     */
    @Override
    public void openParentFolder(FileInfo file) {
        try {
            File parent = new File(file.getPath());
            FileInfo parentFile = new FileInfo();
            parentFile.setName(parent.getParentFile().getName());
            parentFile.setPath(parent.getParentFile().getAbsolutePath());
            parentFile.isDirectory = true;
            parentFile.setType("folder");
            openFolder(parentFile);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isSelectionMode() {
        return fileAdapter != null && fileAdapter.isSelectionMode();
    }

    /**
     * Clears the adapter and shows the empty view carrying the message; a running pull-to-refresh
     * spinner is stopped first so it does not stay visible.
     */
    @Override
    public void showMessage(String msg) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        updatePathViewVisibility();
        fileAdapter.updateFiles(new ArrayList());
        recyclerView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
        emptyTitle.setText(msg);
        updateEmptyAdsVisibility();
        mainActivity.invalidateOptionsMenu();
    }

    @Override
    public void refresh() {
        fileAdapter.refresh(true);

    }

    @Override
    public void copyOrMove(List<FileInfo> fileInfoList) {

        fileOperations.showCopyMoveDialog(getActivity(), fileInfoList, false, fileStack.getCurrentType());
    }

    /**
     * mainActivity is set first because every helper below is built from it. The floating button
     * behaves by type: in favorites it leaves selection mode and opens the favorite picker root;
     * elsewhere it opens the create dialog for the current folder. Pull-to-refresh drops the
     * loader cache and reloads without keeping the scroll state.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        storageService = new FileActionReceiver(mainActivity);
        if (fileStack == null) {
            fileStack = new FileNavigator(mainActivity, this);
        }
        currentPathView = new CurrentPathView(mainActivity, this, rootView, fileStack);
        bookmarkStore = BaseApplication.getInstance().getHelper();
        trashManager = new RecycleBinManager(getActivity());
        popupMenuHelper = new FileMenu(getActivity(), this);
        buttonNew.setOnClickListener(v -> {
            if (fileStack.getCurrentType().equals("favorite")) {
                isSelectionModeActive();
                FileInfo fileInfo = FavoritePickBrowser.createPickerRoot(mainActivity);
                mainActivity.openFileInfo(fileInfo);
                return;
            } else {
                CreateDialogHelper.showCreateDialog(this.mainActivity, fileStack.getCurrentFile(), fileOperations);
            }
        });
        boolean isGrid = ViewUtils.isGridView(getActivity());
        String type = fileStack.getCurrentType();
        BaseFileAdapter adapter = new BaseFileAdapter(getActivity(), fileStack.getCurrentFiles(), this, this);
        adapter.setGridMode(isGrid);
        adapter.setFileType(type);
        adapter.setLongClickEnabled(true);
        fileAdapter = adapter;
        RecyclerView.LayoutManager layoutManager;
        if (!isGrid) {
            layoutManager = new LinearLayoutManager(getActivity());
        } else {
            layoutManager = new GridLayoutManager(getActivity(),
                    ViewUtils.getColumnCount(getActivity(), type));
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(fileAdapter);
        refreshLayout.setOnRefreshListener(() -> {
            if (fileStack.getCurrentLoader() != null) {
                fileStack.getCurrentLoader().clearCache();
            }
            refreshFiles(false);
        });
    }

    /**
     * Returns false only when all three hold: a media type, the "root" path and the grouped media
     * view. onPathChanged uses the result to disable long-press on that grouped root.
     */
    @Override
    public boolean isSelectable() {
        return !ViewUtils.isMediaType(fileStack.getCurrentType())
                || !"root".equals(fileStack.getCurrentFile().getPath())
                || !ViewUtils.isGroupMediaView(mainActivity);
    }

    /**
     * Only the favorites listing shows bookmarks, so only it is reloaded after removal; the toast
     * shows in every case.
     */
    @Override
    public void removeFavorites(List<FileInfo> favoriteList) {
        bookmarkStore.removeBookMarks(favoriteList);
        if (fileStack.getCurrentType().equalsIgnoreCase("favorite")) {
            refreshFiles(true);
        }
        ToastUtils.showShort(R.string.msg_remove_favorite_success);
    }

    /**
     * An empty selection skips sharing, but refreshFiles(true) still runs, which ends selection
     * mode while keeping the scroll state.
     */
    @Override
    public void shareFiles(List<FileInfo> selectedFiles) {
        ArrayList<String> sharePaths = new ArrayList();
        for (FileInfo file : selectedFiles) {
            sharePaths.add(file.getPath());
        }
        if (!sharePaths.isEmpty()) {
            FileUtils2.shareMultipleFiles(getActivity(), sharePaths);
        }
        refreshFiles(true);
    }

    /**
     * The first back press only leaves selection mode. After that it returns the navigator's
     * result, and the options menu is rebuilt only when the navigator actually moved back.
     */
    @Override
    public boolean handleBack() {
        if (isSelectionModeActive()) {
            return true;
        }
        boolean result = fileStack.navigateBack();
        if (result) {
            mainActivity.invalidateOptionsMenu();
        }
        return result;
    }

    /**
     * Puts the given files on the clipboard, then refreshFiles(true) ends selection while keeping
     * the scroll state.
     */
    @Override
    public void copyToClipboard(List<FileInfo> selectedFiles) {
        if (fileAdapter != null) {
            ArrayList<String> selectedPaths = fileAdapter.getSelectedPaths();
            if (fileAdapter.getSelectedPaths().isEmpty()) {
                selectedPaths.add(selectedFiles.get(0).getPath());
            }
            mainActivity.updateToolbarState(false);
            ClipboardHelper.copyFilesToClipboard(getActivity(), selectedFiles, null);
            refreshFiles(true);
        }
    }

    /**
     * Before fileStack exists, the target is parked in pendingInfo for onResume. Otherwise it
     * navigates and ends any selection mode so the selection does not carry into the new folder.
     * It returns this so calls can be chained.
     */
    @Override
    public BaseFileFragment openFolder(FileInfo file) {
        if (fileStack != null) {
            fileStack.navigateTo(file, true);
            if (actionMode != null) {
                actionMode.finish();
            }
            mainActivity.invalidateOptionsMenu();
        } else {
            pendingInfo = file;
        }
        return this;
    }

    @Override
    public void showProgress() {
        recyclerView.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }

    /**
     * Every result sets KEY_APP_IS_UNLOCKED. A successful 1008 result reloads without keeping the
     * scroll state. For 1006, the folder-tree picker started by showIntroduction, a toast asks for
     * the sd-card root unless FileOperations.hasNoEncodedColon accepts the URI and
     * FileUtils2.setTreeUri succeeds. On success, read/write permission is persisted so it
     * survives restarts, and the pending file action runs. Selection mode is switched off after
     * any successful 1006 result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("devlog", "onActivityResult");
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        if (requestCode == 1008 && resultCode == Activity.RESULT_OK) {
            refreshFiles(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
                Uri treeUri = data.getData();
                if (!FileOperations.hasNoEncodedColon(treeUri.toString()) ||
                        !FileUtils2.setTreeUri(getActivity(), treeUri)) {
                    ToastUtils.showShort(R.string.txt_alert_choose_root_sdcard);
                } else {
                    getActivity().grantUriPermission(getActivity().getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getActivity().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


                    if (fileOperations != null) {
                        fileOperations.performPendingAction(getActivity());
                    }
                }

                if (fileAdapter != null) {
                    fileAdapter.setSelectionMode(false);
                }
            }
            if (requestCode == 1023 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ToastUtils.showShort(R.string.msg_set_permission_ring_tone);
            }
        }
    }

    /**
     * Rebuilds the layout so the grid column count and ad visibility follow the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setupLayout();
    }

    /**
     * setHasOptionsMenu routes the menu callbacks to this fragment, and fileOperations is created
     * here rather than with the view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        fileOperations = new FileActionDialogs(this);
    }

    /**
     * Clears whatever was already inflated so only menu_main remains before onPrepareOptionsMenu
     * adjusts it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater mMenuInflater) {
        super.onCreateOptionsMenu(menu, mMenuInflater);
        menu.clear();
        mMenuInflater.inflate(R.menu.menu_main, menu);
    }

    /**
     * The receiver is registered in onResume. Unregistering one that is not registered throws
     * IllegalArgumentException, which is caught and printed here.
     */
    @Override
    public void onDestroyView() {
        try {
            mainActivity.unregisterReceiver(refreshReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * The row's more-option button opens the popup for that single file. Any other tap first saves
     * the scroll position. Directories open as plain folders inside favorites, show properties
     * inside the recycle bin, and otherwise inherit the current type. Files show properties in the
     * recycle bin, go to the extract dialog when they are archives, and otherwise open with the
     * adapter's list and position.
     */
    @Override
    public void onItemClick(View view, int position) {
        FileInfo fileinfo = fileAdapter.getFileAt(position);
        if (view.getId() != R.id.item_more_option) {
            savePathPosition(view, fileinfo);
            if (fileinfo.isDirectory) {
                if (fileStack.getCurrentType().equals("favorite")) {
                    fileinfo.setType("folder");
                } else if ("recycler_bin".equals(fileStack.getCurrentType())) {
                    fileOperations.showRecycleBinProperties(fileinfo, mainActivity);
                    return;
                } else {
                    fileinfo.setType(fileStack.getCurrentType());
                }
                openFolder(fileinfo);
                return;
            } else {
                if ("recycler_bin".equals(fileStack.getCurrentType())) {
                    fileOperations.showRecycleBinProperties(fileinfo, mainActivity);
                } else if (FileUtils2.isArchiveFile(fileinfo.getPath())) {
                    openFile(fileinfo);
                } else {
                    FileUtils2.openFile(getActivity(), fileStack.getCurrentType(), fileAdapter.getFiles(), position, false);
                }
            }
        } else {
            popupMenuHelper.showForFiles(view, fileStack.getCurrentType(), Collections.singletonList(fileinfo));
        }
    }

    /**
     * Nothing is handled without an activity or a loader. Search receives the current path and
     * type, the loader's "allfile" cache and the visible files. The group/all toggles feed the
     * same files back so the adapter regroups them, and the grid/list toggles rebuild the layout.
     * In every case it returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getActivity() == null || fileStack.getCurrentLoader() == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.menu_search:
                SearchActivity.start(
                        mainActivity,
                        fileStack.getCurrentFile().getPath(),
                        fileStack.getCurrentType(),
                        fileStack.getCurrentLoader().getCachedFiles("allfile"),
                        fileStack.getCurrentFiles(),
                        true
                );
                break;
            case R.id.menu_empty_trash:
                fileOperations.showEmptyRecycleBinDialog(mainActivity, trashManager.getRecycleRoots());
                break;
            case R.id.menu_media_view_all:
                ViewUtils.setGroupMediaView(mainActivity, true);
                fileAdapter.updateFiles(fileStack.getCurrentFiles());
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_media_view_group:
                ViewUtils.setGroupMediaView(mainActivity, false);
                fileAdapter.updateFiles(fileStack.getCurrentFiles());
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_view_grid:
                ViewUtils.setGridView(mainActivity, true);
                setupLayout();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.menu_view_list:
                ViewUtils.setGridView(mainActivity, false);
                setupLayout();
                getActivity().invalidateOptionsMenu();
                break;
            case R.id.more_selected:
                popupMenuHelper.showForFiles(
                        getActivity().findViewById(R.id.more_selected),
                        fileStack.getCurrentType(),
                        fileAdapter.getSelectedFiles()
                );
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the activity's current-fragment reference, then dismisses the popup and unregisters
     * the storage receiver, ignoring errors.
     */
    @Override
    public void onPause() {
        super.onPause();
        mainActivity.clearCurrentFragment();
        try {
            popupMenuHelper.dismissMenu();
            storageService.unregister();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        FileMenu.updateMainMenu(mainActivity, fileStack.getCurrentFile(), fileStack.getCurrentType(), menu,
                fileAdapter);
    }

    /**
     * A parked pendingInfo folder takes precedence over the usual reload that keeps the scroll
     * state. The refresh receiver listens for "REFRESH_DATA_FRAGMENT" and is not exported, so only
     * this app can reach it. Registration errors are ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingInfo != null) {
            openFolder(pendingInfo);
            pendingInfo = null;
        } else {
            refreshFiles(true);
        }
        mainActivity.setCurrentFragment(this);
        try {
            storageService.register();
            mainActivity.registerReceiver(refreshReceiver, new IntentFilter("REFRESH_DATA_FRAGMENT"), Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception ex) {
        }
    }

    @Override
    public void openHome() {
        finishActionMode();
        mainActivity.showFragment(new HomeFragmentNew(), false, " FG_HOME");
    }

    @Override
    public void onClear() {
    }

    // Restores the scroll position saved for the current folder when the layout still matches.
    void restoreScrollPosition() {
        Stack<FileInfo> histo = fileStack.getHistory();
        if (!histo.empty()) {
            FilePosition pathInfo = histo.lastElement().getPositionData();
            // A saved position applies only when the grid flag (capacity 1 = grid, 0 = list) and
            // the orientation stored in length both match now. Example: a position saved in grid
            // portrait is dropped when the user is now in list portrait.
            if (pathInfo != null
                    && ViewUtils.isGridView(getActivity()) == (pathInfo.getCapacity() == 1)
                    && ViewUtils.getOrientation(getActivity()) == pathInfo.getLength()) {
                ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .scrollToPositionWithOffset(pathInfo.getPosition(), pathInfo.getOffset());

            } else {
                histo.lastElement().setPositionData(null);
            }
            // Applied after the saved position, so a snapshot from refreshFiles(true) wins over
            // the stored item position.
            if (savedListState != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(savedListState);
            }
        }
    }

    /**
     * Requires a non-empty history, since Stack.lastElement throws on an empty stack. It stores
     * the item index and the tapped view's top pixel offset on the top entry, both as plain fields
     * and as a FilePosition that carries orientation in length and the grid flag in capacity for
     * restoreScrollPosition to compare.
     */
    private void savePathPosition(View view, FileInfo file) {
        Stack<FileInfo> histo = fileStack.getHistory();
        histo.lastElement().currentPosition = fileAdapter.indexOfFile(file);
        histo.lastElement().offsetPosition = view.getTop();
        FilePosition infoP = new FilePosition(histo.lastElement().getPath());
        infoP.setPosition(fileAdapter.indexOfFile(file));
        infoP.setOffset(view.getTop());
        infoP.setLength(ViewUtils.getOrientation(getActivity()));
        infoP.setCapacity(ViewUtils.isGridView(getActivity()) ? 1 : 0);
        histo.lastElement().setPositionData(infoP);
    }

    @Override
    public void extractArchive(FileInfo fileinfo) {
        fileOperations.showExtractDialog(getActivity(), fileinfo.getPath());

    }

    @Override
    public void openWithApp(FileInfo fileinfo) {
        FileUtils2.openFileWithApp(new File(fileinfo.getPath()), mainActivity, true);

    }

    /**
     * A file the adapter knows is toggled; an unknown one only switches the adapter into selection
     * mode. Either way the action mode is started if needed and retitled.
     */
    @Override
    public void toggleFileSelection(FileInfo fileinfo) {
        if (fileAdapter != null) {
            if (fileAdapter.indexOfFile(fileinfo) != -1) {
                int pos = fileAdapter.indexOfFile(fileinfo);
                fileAdapter.toggleSelection(pos);
            } else {
                fileAdapter.enterSelectionMode();
            }
        }

        mainActivity.invalidateOptionsMenu();
        startActionMode();
        updateSelectionTitle();

    }

    /**
     * Restores the files from the recycle bin, then reloads while keeping the scroll state.
     */
    @Override
    public void restoreFiles(List<FileInfo> fileInfos) {
        trashManager.restoreFiles(fileInfos);
        refreshFiles(true);
    }

    /**
     * A path that does not exist is ignored; otherwise it opens as a "folder" entry.
     */
    private void openNewFolder(String key) {
        File fileCheck = new File(key);
        if (!fileCheck.exists()) {
            return;
        }
        FileInfo newFolder = new FileInfo(fileCheck.getAbsolutePath(), fileCheck.getName());
        newFolder.setType("folder");
        openFolder(newFolder);
    }

    /**
     * Runs on every navigation. It sets the title, redraws the path, and replaces the previous
     * scroll listener so only one stays attached. In folder and favorite views the new-item button
     * shows, hides while scrolling down and reappears when scrolling up. Both listener variants
     * ask for more items at the end of the list, and long-press follows isSelectable.
     */
    @Override
    public void onPathChanged(String key) {
        if (mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().setTitle(key);
        }
        currentPathView.updatePath();
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (isFolderOrFavorite()) {
            buttonNew.setVisibility(View.VISIBLE);
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && buttonNew.isShown()) {
                        buttonNew.setVisibility(View.GONE);
                    } else if (dy < 0 && !buttonNew.isShown()) {
                        buttonNew.setVisibility(View.VISIBLE);
                    }
                    super.onScrolled(recyclerView, dx, dy);
                    loadMoreIfAtEnd(recyclerView, dy);
                }
            };
        } else {
            buttonNew.setVisibility(View.GONE);
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    loadMoreIfAtEnd(recyclerView, dy);
                }
            };
        }
        recyclerView.addOnScrollListener(scrollListener);

        fileAdapter.setLongClickEnabled(isSelectable());
    }

    @Override
    public void moveFiles(List<FileInfo> fileInfoList) {
        fileOperations.showCopyMoveDialog(getActivity(), fileInfoList, true,
                fileStack.getCurrentType());

    }

    @Override
    public void performActionOnFiles(List<FileInfo> selectedFiles) {
        performFileActionWithType(selectedFiles, fileStack.getCurrentType());
    }

    /**
     * The wallpaper is set on the thread-pool executor while the loading bar shows. Afterwards the
     * no-argument refreshFiles ends selection without reloading, the bar hides and a toast reports
     * the result.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public void setAsWallpaper(FileInfo file) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return FileActionDialogs.setWallpaper(mainActivity, file);
            }

            @Override
            protected void onPreExecute() {
                loadingBar.setVisibility(View.VISIBLE);
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                refreshFiles();
                loadingBar.setVisibility(View.GONE);
                if (success) {
                    ToastUtils.showShort(R.string.lbl_set_wallpaper_successfully);
                } else {
                    ToastUtils.showShort(R.string.lbl_set_wallpaper_failed);
                }
                super.onPostExecute(success);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The first file's name is the default archive name, and the current folder is the
     * destination.
     */
    @Override
    public void compressFiles(List<FileInfo> files) {
        if (files != null) {
            fileOperations.showZipDialog(getActivity(), files, files.get(0).getName(),
                    fileStack.getCurrentFile().getPath());
        }
    }

    /**
     * With a path and a non-empty history, the position is saved first; a directory then opens
     * with type "folder" when in favorites, or the current type otherwise, and a file opens
     * through openFile. With an empty history everything goes to openFile. An entry without a path
     * is opened in a media view starting at index 0, using all groups' cached children on the
     * grouped root or the adapter's list elsewhere.
     */
    @Override
    public void openItem(View view, FileInfo file) {
        String path = file.getPath();
        if (path != null && !path.isEmpty()) {
            File target = new File(path);
            if (!fileStack.getHistory().empty()) {
                savePathPosition(view, file);
                if (target.isDirectory()) {
                    file.setType(fileStack.getCurrentType().equals("favorite") ? "folder" : fileStack.getCurrentType());
                    openFolder(file);
                } else {
                    openFile(file);
                }
            } else {
                openFile(file);
            }
            return;
        }
        if (ViewUtils.isMediaType(fileStack.getCurrentType())) {
            List<FileInfo> files = "root".equals(fileStack.getCurrentFile().getPath())
                    && ViewUtils.isGroupMediaView(getActivity())
                    ? collectChildFiles(fileStack.getCurrentLoader()) : fileAdapter.getFiles();
            FileUtils2.openFile(mainActivity, fileStack.getCurrentType(), files, 0, false);
        }
    }

    /**
     * Stops the refresh spinner, switches to the list state and rebuilds the layout, so any
     * pending scroll restore applies, then hands the files to the adapter.
     */
    @Override
    public void showEntries(List<FileInfo> fileInfoList) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        showRecyclerView();
        setupLayout();
        fileAdapter.setFiles(fileInfoList, fileStack.getCurrentType());
        mainActivity.invalidateOptionsMenu();
    }

    /**
     * Only when SdCardAccess.isAccessible returns true for the path does it request access with
     * fileOperations and end selection mode.
     */
    @Override
    public void setAsRingtone(FileInfo file) {
        if (SdCardAccess.isAccessible(mainActivity, file.getPath())) {
            SdCardAccess.requestAccess(mainActivity, file.getPath(), fileOperations);
            refreshFiles();
        }
    }

    @Override
    public void deselectAll() {
        fileAdapter.deselectAll();
        actionMode.invalidate();
    }

    /**
     * Lollipop and later only. When a tree URI is stored under "TREE_URI", the pending file action
     * runs again; otherwise the introduction overlay leads the user to the folder picker.
     */
    @Override
    public void reload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!SPUtils.getInstance().getString("TREE_URI", "").isEmpty()) {
                if (fileOperations != null) {
                    fileOperations.performPendingAction(getActivity());
                }
            } else {
                showIntroduction();
            }
        }

    }

    /**
     * Unlike refreshFiles(boolean), this does not reload the listing; it only clears the
     * selection, ends the action mode and rebuilds the menu.
     */
    public void refreshFiles() {
        fileAdapter.clearSelection();
        finishActionMode();
        mainActivity.invalidateOptionsMenu();
    }


    /**
     * Both branches yield a LinearLayoutManager, since GridLayoutManager extends it. Loading
     * triggers once the last visible position plus one reaches the item count; for example, with
     * 50 items and position 49 visible, 49 + 1 >= 50 loads more. It can fire on each scroll event
     * at the end while canLoadMore holds.
     */
    public void loadMoreIfAtEnd(RecyclerView recyclerView, int dy) {
        if (fileStack.getCurrentLoader() != null &&
                fileStack.getCurrentLoader().canLoadMore()) {
            LinearLayoutManager layoutManager;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            } else {
                layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            }
            int totalItems = layoutManager.getItemCount();
            if (layoutManager.findLastVisibleItemPosition() + 1 >= totalItems) {
                fileStack.getCurrentLoader().loadMore();
            }
        }
    }


    /**
     * For each adapter entry, the loader's cache keyed by that entry's path is sorted with the
     * current sort settings and appended, so groups keep adapter order. A null loader gives an
     * empty list.
     */
    private List<FileInfo> collectChildFiles(BaseFileList parentLoader) {
        if (parentLoader == null) {
            return new ArrayList();
        }
        List<FileInfo> childFiles = new ArrayList();
        for (FileInfo parentFile : fileAdapter.getFiles()) {
            List loadedFiles = parentLoader.getCachedFiles(parentFile.getPath());
            FileUtils2.sortFiles(ViewUtils.getSortType(getActivity()),
                    getActivity(), loadedFiles, ViewUtils.isAscending(getActivity()));
            childFiles.addAll(loadedFiles);
        }
        return childFiles;
    }

    /**
     * Reports whether the file's path is bookmarked in bookmarkStore.
     */
    @Override
    public boolean isFileSelected(FileInfo file) {
        return bookmarkStore.isBookMarked(file.getPath());
    }

    /**
     * The FileInfo itself is stored in bookmarkStore.
     */
    @Override
    public void addBookmark(FileInfo file) {
        FileBookMark info = new FileBookMark();
        info.setName(file.getName());
        info.setPathFile(file.getPath());
        bookmarkStore.addBookMark(file);
    }

    /**
     * Selects every item, then starts the action mode if none is running and retitles it.
     */
    @Override
    public void selectAll() {
        fileAdapter.selectAllItems();
        startActionMode();
        updateSelectionTitle();
    }

    /**
     * Copies the files into pathDestination through FileActionDialogs, tagging the operation with
     * the given type.
     */
    public void performFileAction(List<FileInfo> files, String pathDestination, String type) {
        fileOperations.copyFilesTo(getActivity(), files, pathDestination, type);
    }

    /**
     * A non-null type shows the delete dialog that offers the recycle bin; a null type shows the
     * plain delete dialog. Nothing happens when the fragment has no activity.
     */
    public void performFileActionWithType(List<FileInfo> files, String type) {
        if (getActivity() == null) {
            return;
        }
        if (type != null) {
            fileOperations.showDeleteWithRecycleBin(getActivity(), files, type);
        } else {
            fileOperations.showDeleteDialog(getActivity(), files);
        }
    }

    /**
     * keepState true snapshots the layout-manager state for restoreScrollPosition; false clears it
     * so the reloaded list starts at the top. The reload runs 200 ms later, while the selection,
     * action mode and popup close immediately.
     */
    public void refreshFiles(boolean keepState) {
        if (keepState) {
            savedListState = recyclerView.getLayoutManager().onSaveInstanceState();
        } else {
            savedListState = null;
        }
        handler.postDelayed(() -> fileStack.reload(),200);
        if (fileAdapter.isSelectionMode()) {
            fileAdapter.clearSelection();
        }
        if (actionMode != null) {
            actionMode.finish();
        }
        if (popupMenuHelper != null) {
            popupMenuHelper.dismissMenu();
        }
    }


    /**
     * Flips the selection flag on the FileInfo directly. When that makes exactly one item selected
     * and no mode runs, it starts the mode and turns on selection mode, or only rebinds the row if
     * selection mode was already on. Otherwise just that row is rebound. The final invalidate
     * recomputes the title and menu.
     */
    @Override
    public void onItemAction(View view, int position) {
        FileInfo shareFileInfo = fileAdapter.getFileAt(position);
        shareFileInfo.isSelectItem = !shareFileInfo.isSelectItem;
        if (fileAdapter.countSelected() == 1) {
            if (actionMode == null) {
                startActionMode();
                if (fileAdapter.isSelectionMode()) {
                    fileAdapter.notifyItemChanged(position);
                } else {
                    fileAdapter.setSelectionMode(true);
                }
            } else {
                fileAdapter.notifyItemChanged(position);
            }
        } else {
            fileAdapter.notifyItemChanged(position);
        }
        actionMode.invalidate();
    }

    /**
     * Recycle-bin entries get their own properties dialog; everything else gets the regular one
     * for the current type.
     */
    @Override
    public void onFileSelected(FileInfo file) {
        if ("recycler_bin".equals(fileStack.getCurrentType())) {
            fileOperations.showRecycleBinProperties(file, mainActivity);
        } else {
            fileOperations.showFileProperties(file,
                    fileStack.getCurrentType(), mainActivity);
        }
    }

    /**
     * Copies the clipboard's files into the current folder with the current type, then empties the
     * clipboard.
     */
    @Override
    public void pasteFiles(List<FileInfo> fileInfoList) {
        performFileAction(
                ClipboardHelper.getClipboardFiles(getActivity()),
                fileStack.getCurrentFile().getPath(),
                fileStack.getCurrentType());
        ClipboardHelper.clearClipboard(mainActivity);
    }

    /**
     * Sets KEY_APP_IS_UNLOCKED to true, as onActivityResult does, before starting SettingActivity.
     */
    @Override
    public void openSettings() {
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        mainActivity.startActivity(new Intent(mainActivity, SettingActivity.class));
    }

    /**
     * 通过adapter 加载型 添加数据
     */
    @Override
    public void addFiles(List<FileInfo> files) {
        fileAdapter.addFiles(files);
    }

    /**
     * Opens the sort dialog with this fragment as its callback target.
     */
    @Override
    public void onSortClick(View view) {
        ViewUtils.showSortDialog(mainActivity, this);
    }
}
