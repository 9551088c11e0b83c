/*
 * Runs the file manager's home screen: storage usage bars for internal storage and SD card,
 * per-category file counts, a grouped recent-files list, and the tiles that open each category in
 * MainActivity. initView must run first, because it sets mainActivity and creates the
 * HomePresenter that the other methods call. Each onResume walks the permission chain, then
 * refreshPage asks the presenter for categories, and the presenter reports back one entry at a
 * time through onHomeSelection. The same class also receives file actions from the recent-files
 * adapter and popup menu and passes them to FileActionDialogs, the bookmark repository or
 * FileUtils2. A broadcast receiver, registered only between onResume and onPause, reloads the
 * counts or opens a freshly extracted folder.
 */
package com.app.resource.activities.main.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.cloud.FileActionDialogs;
import app.cloud.FileMenu;
import app.files.util.FileOperations;
import app.data.BookMarkRepository;
import app.recyclebin.RecycleBinFragment;
import app.cloud.util.ClipboardHelper;
import app.cloud.util.FileUtils2;
import app.cloud.util.PermissionHelper;
import app.files.core.util.RenameHelper;
import app.cloud.util.ViewUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.app.resource.activities.cloud.CloudActivity;
import com.app.resource.activities.main.FileSelectionCallback;
import com.app.resource.activities.main.MainActivity;
import com.app.resource.activities.main.MainView;
import com.app.resource.activities.main.app.AppBrowser;
import com.app.resource.activities.main.audio.AudioBrowser;
import com.app.resource.activities.main.compress.CompressFileLoader;
import com.app.resource.activities.main.documents.DocumentCategory;
import com.app.resource.activities.main.favorites.FavoriteBrowser;
import com.app.resource.activities.main.images.ImageBrowser;
import com.app.resource.activities.main.internals.FolderFileLoader;
import com.app.resource.activities.main.introduction.IntroductionSDCardView;
import com.app.resource.activities.main.recent.RecentFileBrowser;
import com.app.resource.activities.main.videos.VideoBrowser;
import com.app.resource.activities.search.SearchActivity;
import com.app.resource.activities.setting.SettingActivity;
import com.app.resource.activities.storage.StorageActivity;
import com.app.resource.adapters.RecentFilesAdapter;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.filemanager.listeners.OnFileActionListener;
import com.app.resource.models.GroupRecentFiles;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.models.bookmark.FileBookMark;
import com.app.resource.webserver.AndroidWebServiceActivity;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.utils.base.LBaseFragment;
import com.topdev.filemanager.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * One object fills three roles: the presenter's view callback, the listener for recent-file rows
 * and popup menu actions, and the target of the selection callbacks, which are mostly empty here
 * because the home screen has no multi-selection.
 */
@SuppressWarnings(value = {"FieldCanBeLocal", "MismatchedReadAndWriteOfArray", "StaticFieldLeak", "unused"})
public class HomeFragmentNew extends LBaseFragment implements OnFileActionListener, FileSelectionCallback, MainView {

    // Sizes come from FileUtils2.bytesToGigabytes and are shown with a "GB" suffix. The SD card
    // pair starts at 0 and is only written when getSdCardPath returns non-null, and a total of 0
    // or less hides the SD card row.
    private double sdCardFreeSpace;
    private double sdCardTotalSpace;
    private double internalFreeSpace;
    private double internalTotalSpace;
    // Filled from FileUtils2.getPercentOf with the fraction cut off, so 47.9 becomes 47; the
    // progress bars display 100 minus this value.
    private int sdCardUsedPercent;
    private int internalUsedPercent;

    private HomePresenter homePresenter;
    private MainActivity mainActivity;
    private BookMarkRepository fileRepository;
    private IntroductionSDCardView sdCardIntroView = null;
    private FileActionDialogs fileActions;
    private FileMenu popupMenuHelper;
    private RecentFilesAdapter recentFilesAdapter;
    // Set to true in initView when no SD card is present and again once the SD card introduction
    // is shown, so checkStoragePermissions shows that prompt at most once per fragment instance.
    private boolean sdCardPromptShown;
    // Despite the name, this only limits checkStoragePermissions to opening the overlay settings
    // screen once per fragment instance, even if overlay permission is still missing afterwards.
    private boolean storagePermissionRequested = false;
    // While true, checkStoragePermissions returns at once; onActivityResult clears it when request
    // code 1002 returns.
    private boolean awaitingSettingsResult = false;
    // True from just before the blocking permission dialog is shown until the user taps Grant, so
    // onResume does not stack a second permission request on top of it.
    private boolean permissionDialogShowing = false;

    @BindView(R.id.btn_audio_home) View ivAudio;
    @BindView(R.id.btn_app_home) View ivApp;
    @BindView(R.id.btn_download_home) View ivDownLoad;
    @BindView(R.id.btn_document_home) View ivDocument;
    @BindView(R.id.btn_video_home) View ivVideo;
    @BindView(R.id.btn_image_home) View ivImage;
    @BindView(R.id.btn_compress_home) View ivCompress;
    @BindView(R.id.btn_favorite_home) View ivFavorites;
    @BindView(R.id.btn_recyclebin_home) View ivRecycleBin;


    @BindView(R.id.ll_clound_home) LinearLayout llCloud;

    // Each count view is written by onHomeSelection when the presenter reports the matching
    // category name.
    @BindView(R.id.tv_count_app) TextView tvCountApp;
    @BindView(R.id.tv_count_audio) TextView tvCountAudio;
    @BindView(R.id.tv_count_compress) TextView tvCountCompress;
    @BindView(R.id.tv_count_document) TextView tvCountDocument;
    @BindView(R.id.tv_count_download) TextView tvCountDownload;
    @BindView(R.id.tv_count_favorites) TextView tvCountFavorites;
    @BindView(R.id.tv_count_image) TextView tvCountImage;
    @BindView(R.id.tv_count_recyclebin) TextView tvCountRecycleBin;
    @BindView(R.id.tv_count_video) TextView tvCountVideo;
    @BindView(R.id.tv_total_file_recent) TextView tvTotalFileRecent;
    @BindView(R.id.tv_view_all) TextView tvViewAll;
    @BindView(R.id.rv_recent_file) RecyclerView rvRecentFile;

    @BindView(R.id.ll_pc_home)
    LinearLayout llPcTransfer;


    @BindView(R.id.ll_internal_home) LinearLayout llInternal;
    @BindView(R.id.tv_internal_storage) TextView tvInternal;
    @BindView(R.id.progresbar_internal) ProgressBar progressBarInternal;

    @BindView(R.id.ll_sdcard_home) LinearLayout llSdCardHome;
    @BindView(R.id.tv_sdcard) TextView tvSdCard;
    @BindView(R.id.progressbar_sdcard) ProgressBar progressBarSdCard;
    @BindView(R.id.ll_setting_home)
    LinearLayout llSetting;

    @BindView(R.id.ll_store_home)
    LinearLayout llStoreHome;

    @BindView(R.id.scrollHome)
    NestedScrollView scrollHome;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_home;
    }

    // Called from onResume and after storage permission is granted. The observer service is
    // started only when overlay permission is already held; the categories and storage bars are
    // reloaded every time.
    private void refreshPage() {
        if (mainActivity.getSupportActionBar() != null)
            mainActivity.getSupportActionBar().setTitle(R.string.title_file_manager);

        if (PermissionHelper.getInstance().hasOverlayPermission(mainActivity)) {
            mainActivity.startObserverService();
        }
        buildStorageLocations();
        homePresenter.loadCategories();
        loadStorageInfo();
    }

    // The dialog cannot be cancelled, so its only exits are Exit, which finishes the host
    // activity, or Grant, which asks for storage permission again, with the answer arriving in
    // onRequestPermissionsResult.
    private void showStoragePermissionDialog() {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builderPermission = new AlertDialog.Builder(getActivity());
        builderPermission.setMessage(R.string.permission_storage_denied_message);
        builderPermission.setNegativeButton(R.string.button_exit_app, (dialog, id) -> getActivity().finish());
        builderPermission.setPositiveButton(R.string.button_grant, (dialog, id) -> {
            PermissionHelper.getInstance().requestStoragePermission(HomeFragmentNew.this);
            permissionDialogShowing = false;
        });
        builderPermission.setCancelable(false);
        try {
            // The flag is raised before show, so checkStoragePermissions stops issuing requests
            // once the dialog is meant to be up.
            permissionDialogShowing = true;
            builderPermission.show();
        } catch (Exception ignored) {
        }
    }

    // Writes the values loadStorageInfo computed. For example, internal total 64.0 and free 16.5
    // produce "47.50GB/64.00GB", because the pattern "#0.00" always prints two decimals and at
    // least one integer digit.
    @SuppressLint("SetTextI18n")
    private void updateStorageViews() {
        progressBarSdCard.setProgress(100 - sdCardUsedPercent);
        progressBarInternal.setProgress(100 - internalUsedPercent);

        NumberFormat df = new DecimalFormat("#0.00");
        String formattedUsedInternal = "" + df.format(internalTotalSpace - internalFreeSpace);
        String formattedUsedSdCard = "" + df.format(sdCardTotalSpace - sdCardFreeSpace);
        tvSdCard.setText(formattedUsedSdCard + "GB/" + df.format(sdCardTotalSpace) + "GB");
        tvInternal.setText(formattedUsedInternal + "GB/" + df.format(internalTotalSpace) + "GB");
        // A device without a usable SD card leaves sdCardTotalSpace at 0, which hides the whole SD
        // card row.
        if (sdCardTotalSpace <= 0) {
            llSdCardHome.setVisibility(View.GONE);
        } else {
            llSdCardHome.setVisibility(View.VISIBLE);
        }
    }

    // Opens the folder named in an extraction broadcast as a folder entry in MainActivity; a path
    // that no longer exists is ignored.
    private void openExtractedFolder(String outputDir) {
        File folder = new File(outputDir);

        if (!folder.exists()) return;

        FileInfo fileInfo = new FileInfo(folder.getAbsolutePath(), folder.getName());
        fileInfo.setType("folder");

        mainActivity.openFileInfo(fileInfo);
    }

    // Non-archive files open with the whole recent list and their position in it. indexOf depends
    // on FileInfo equality and gives -1 when the entry is not in the presenter's list; any
    // exception is swallowed, so nothing opens.
    private void openRecentFile(FileInfo fileInfo) {
        try {
            String path = fileInfo.getPath();

            if (FileUtils2.isArchiveFile(path)) {
                // Archives are not opened directly; they go through extractArchive, which shows the
                // extract dialog.
                extractArchive(fileInfo); // archive opening only
            } else {
                List<FileInfo> filesList = homePresenter.getRecentFiles();
                int selectedIndex = filesList.indexOf(fileInfo);

                FileUtils2.openFile(
                        mainActivity,
                        "file_recent",
                        filesList,
                        selectedIndex,
                        false
                );
            }
        } catch (Exception ignored) {
        }
    }

    // Builds a new adapter on every "file_recent" report. Change animations are turned off so
    // re-bound rows do not cross-fade, and nested scrolling is off so the list scrolls with the
    // outer NestedScrollView rather than on its own.
    private void showRecentFiles(List<GroupRecentFiles> favoriteFilesList) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mainActivity);

        RecyclerView.ItemAnimator animation = rvRecentFile.getItemAnimator();
        if (animation instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animation).setSupportsChangeAnimations(false);
        }
        // Create an instance of the RecentFilesAdapter
        recentFilesAdapter = new RecentFilesAdapter(mainActivity, favoriteFilesList, this);
        // Lets the layout manager size the list to its content, which it needs to do inside the
        // scroll view.
        layoutManager.setAutoMeasureEnabled(true);
        rvRecentFile.setLayoutManager(layoutManager);
        rvRecentFile.setAdapter(recentFilesAdapter);
        rvRecentFile.setNestedScrollingEnabled(false);
    }

    // Prompts in a fixed order: storage permission, then overlay settings, then SD card access.
    // Each step returns as soon as it prompts, so only one prompt appears per call; the next step
    // is reached on a later call from onResume, onRequestPermissionsResult or onActivityResult
    // code 1002.
    private void checkStoragePermissions() {
        if (permissionDialogShowing || awaitingSettingsResult) {
            return;
        }

        if (!PermissionHelper.getInstance().hasStoragePermission(mainActivity)) {
            PermissionHelper.getInstance().requestStoragePermission(this);
            return;
        }

        if (!PermissionHelper.getInstance().hasOverlayPermission(mainActivity) && !storagePermissionRequested) {
            storagePermissionRequested = true;
            PermissionHelper.getInstance().openOverlaySettings(this);
            return;
        }

        // The SD card introduction is only needed when a card exists but FileOperations reports no
        // write access to it.
        if (FileUtils2.hasSdCard(mainActivity) && !FileOperations.hasSdCardAccess(mainActivity)) {
            if (!sdCardPromptShown) {
                sdCardPromptShown = true;
                ViewUtils.showIntroduction(mainActivity, this, sdCardIntroView);
            }
        }
    }

    // Internal storage always comes first and the SD card second, only when one is detected; the
    // search action and refreshPage use this list.
    private List<FileInfo> buildStorageLocations() {
        List<FileInfo> fileInfos = new ArrayList<>();
        fileInfos.clear();
        fileInfos.add(new FileInfo(Environment.getExternalStorageDirectory().getAbsolutePath(), mainActivity.getString(R.string.txt_internal_storage)));
        if (FileUtils2.hasSdCard(mainActivity)) {
            fileInfos.add(new FileInfo(FileUtils2.getSdCardPath(mainActivity), mainActivity.getString(R.string.txt_sdcard)));
        }
        return fileInfos;
    }

    // Reads total and free space for the SD card path and for the external storage directory,
    // converts them, derives the used percentages and then redraws the bars.
    private void loadStorageInfo() {
        String sdCardPath = FileUtils2.getSdCardPath(mainActivity);
        // A null SD card path leaves the previous SD values in place, which start at 0 and so keep
        // the SD row hidden.
        if (sdCardPath != null) {
            sdCardTotalSpace = FileUtils2.bytesToGigabytes(FileUtils2.getTotalStorage(sdCardPath));
            sdCardFreeSpace = FileUtils2.bytesToGigabytes(FileUtils2.getFreeSpace(sdCardPath));
        }

        internalTotalSpace = FileUtils2.bytesToGigabytes(FileUtils2.getTotalStorage(Environment.getExternalStorageDirectory().getAbsolutePath()));
        internalFreeSpace = FileUtils2.bytesToGigabytes(FileUtils2.getFreeSpace(Environment.getExternalStorageDirectory().getAbsolutePath()));

        internalUsedPercent = (int) FileUtils2.getPercentOf(internalTotalSpace, internalFreeSpace);
        sdCardUsedPercent = (int) FileUtils2.getPercentOf(sdCardTotalSpace, sdCardFreeSpace);
        updateStorageViews();
    }

    // Runs RenameHelper.rename on the entry's path when RenameHelper.canRename allows it, passing
    // the dialogs object along; otherwise nothing happens.
    @Override
    public void setAsRingtone(FileInfo entry) {
        if (RenameHelper.canRename(mainActivity, entry.getPath()))
            RenameHelper.rename(mainActivity, entry.getPath(), fileActions);
    }

    @Override
    public void openWithApp(FileInfo entry) {
        FileUtils2.openFileWithApp(new File(entry.getPath()), mainActivity, true);
    }

    // Stores the entry in the bookmark repository and reloads the categories so the favorites
    // count picks up the change.
    @Override
    public void addBookmark(FileInfo entry) {
        FileBookMark fileBookMark = new FileBookMark();
        fileBookMark.setName(entry.getName());
        fileBookMark.setPathFile(entry.getPath());
        fileRepository.addBookMark(entry);
        reloadHomeData();
    }

    // On this screen "selected" means bookmarked: the answer comes from the repository lookup by
    // path.
    @Override
    public boolean isFileSelected(FileInfo entry) {
        return fileRepository.isBookMarked(entry.getPath());
    }

    @Override
    public void onFileSelected(FileInfo entry) {
        fileActions.showFileProperties(entry, "file", (mainActivity));
    }

    @Override
    public void rename(FileInfo entry) {
        if (entry != null)
            fileActions.showRenameDialog(mainActivity, entry.getPath());
    }

    // Opens the file's parent directory as a folder entry. A path with no parent makes
    // getParentFile return null, and the resulting exception is swallowed, so nothing opens.
    @Override
    public void openParentFolder(FileInfo entry) {
        try {
            File file = new File(entry.getPath());

            FileInfo fileInfo = new FileInfo();
            fileInfo.setName(file.getParentFile().getName());
            fileInfo.setPath(file.getParentFile().getAbsolutePath());
            fileInfo.isDirectory = true;
            fileInfo.setType("folder");

            mainActivity.openFileInfo(fileInfo);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void extractArchive(FileInfo entry) {
        fileActions.showExtractDialog(mainActivity, entry.getPath());
    }

    // On API 21 and above, a saved SD card tree URI lets the pending file action run now; an empty
    // stored value means none was granted yet, so the SD card introduction is shown to ask for
    // one.
    @Override
    public void reload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getContext() != null) {
            // check if saved uri exists
            String uri = SPUtils.getInstance().getString("TREE_URI", "");

            if (!uri.isEmpty()) {
                if (fileActions != null) fileActions.performPendingAction(getContext());
            } else {
                ViewUtils.showIntroduction(mainActivity, this, sdCardIntroView);
            }
        }
    }

    @Override
    public void copyOrMove(List<FileInfo> files) {
        fileActions.showCopyMoveDialog(mainActivity, files, false, "file");
    }

    @Override
    public void removeFavorites(List<FileInfo> files) {
        fileRepository.removeBookMarks(files);
        reloadHomeData();
    }

    @Override
    public void pasteFiles(List<FileInfo> files) {
    }

    // Gathers the paths first and skips sharing when the list is empty.
    @Override
    public void shareFiles(List<FileInfo> files) {
        ArrayList<String> pathList = new ArrayList<>();
        for (FileInfo fileInfo : files) {
            pathList.add(fileInfo.getPath());
        }
        if (!pathList.isEmpty()) FileUtils2.shareMultipleFiles(mainActivity, pathList);
    }

    @Override
    public void moveFiles(List<FileInfo> files) {
        fileActions.showCopyMoveDialog(mainActivity, files, true, "file");
    }

    @Override
    public void copyToClipboard(List<FileInfo> files) {
        ClipboardHelper.copyFilesToClipboard(mainActivity, files, null);
    }

    @Override
    public void performActionOnFiles(List<FileInfo> files) {
        // Deletion goes through the dialog that offers the recycle bin instead of deleting at
        // once.
        fileActions.showDeleteWithRecycleBin(mainActivity, files, "file");
    }

    // Always false, matching isSelectable and the empty selection callbacks: home rows are only
    // ever opened or given a popup menu.
    @Override
    public boolean isSelectionMode() {
        return false;
    }

    @Override
    public void selectAll() {

    }

    @Override
    public void onSortClick(View view) {

    }

    // Asks the activity to refresh without the flag, scrolls the home page back to its top, and
    // marks the internal storage title view as selected.
    private void scrollToInternalStorage() {
        mainActivity.refreshData(false);

        scrollHome.fullScroll(View.FOCUS_UP);
        rootView.findViewById(R.id.title_internal_home)
                .setSelected(true);
    }

    // Listens for "REFRESH_DATA_FRAGMENT". An intent carrying a FILE_EXTRACT path opens that
    // folder and skips the reload; any other intent just reloads the category counts.
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getStringExtra("FILE_EXTRACT") != null) {
                String extractPath = intent.getStringExtra("FILE_EXTRACT");

                // Auto open folder
                openExtractedFolder(extractPath);
                return;
            }
            // Refresh Home data
            reloadHomeData();
        }
    };

    // mainActivity is assigned first because every following step reads it; the cast fails if the
    // host activity is not a MainActivity. The presenter gets this fragment as its callback before
    // any load is requested.
    @Override
    protected void initView(Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        // With no SD card the prompt counts as already shown, so checkStoragePermissions never
        // offers the SD card introduction.
        sdCardPromptShown = !FileUtils2.hasSdCard(mainActivity);
        fileActions = new FileActionDialogs(this);
        popupMenuHelper = new FileMenu(mainActivity, this);
        fileRepository = ((BaseApplication) mainActivity.getApplication()).getHelper();
        homePresenter = new HomePresenter(mainActivity);
        homePresenter.setCallback(this);
        scrollToInternalStorage();
    }

    // Safe to call before initView has run: with no presenter yet, the call does nothing.
    public void reloadHomeData() {
        if (homePresenter != null) {
            homePresenter.loadCategories();
        }
    }

    // Setting the wallpaper runs off the main thread on the shared thread pool, so several
    // requests can run at once; the success or failure toast is posted from onPostExecute on the
    // main thread.
    @SuppressLint("StaticFieldLeak")
    @Override
    public void setAsWallpaper(FileInfo fileInfo) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return FileActionDialogs.setWallpaper(mainActivity, fileInfo);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if (success) {
                    ToastUtils.showShort(R.string.lbl_set_wallpaper_successfully);
                } else {
                    ToastUtils.showShort(R.string.lbl_set_wallpaper_failed);
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // A tap on the row body opens the file, and a tap on the row's overflow icon opens the popup
    // menu for that single file. Other view ids are ignored.
    @Override
    public void onFileAction(View item, FileInfo fileInfo) {
        switch (item.getId()) {
            case R.id.ll_child_recent:
                openRecentFile(fileInfo);
                break;
            case R.id.iv_popup_list_recent:
                popupMenuHelper.showForFiles(item, "file", Collections.singletonList(fileInfo));
                break;
        }
    }

    // Same open path as openRecentFile but without the archive branch; a null or empty path is
    // ignored before the presenter list is read.
    @Override
    public void openItem(View view, FileInfo fileInfo) {
        String path = fileInfo.getPath();

        if (path == null || path.isEmpty()) return;

        List<FileInfo> filesList = homePresenter.getRecentFiles();
        int selectedIndex = filesList.indexOf(fileInfo);

        FileUtils2.openFile(
                mainActivity,
                "file_recent",
                filesList,
                selectedIndex,
                false
        );
    }

    @Override
    public void showLoading() {

    }

    // The presenter calls this once per category. "file_recent" rebuilds the grouped list,
    // "folder" hands the storage roots to the activity, the other known names set a count, and
    // unknown names are ignored.
    @Override
    public void onHomeSelection(HomePresenter.CategoryCount entry) {

        switch (entry.name) {
            case "file_recent":
                List<String> groupDate = homePresenter.getCategoryKeys();
                HashMap<String, List<FileInfo>> groupedFiles = homePresenter.getGroupedFiles();
                List<GroupRecentFiles> groupRecentFiles = new ArrayList<>();
                // Example: keys ["A", "B"] with only "A" in the map give two groups, the second
                // holding a null file list.
                try {
                    // Groups follow the order of getCategoryKeys. A key with no group gives a null
                    // list, and any exception keeps only the groups built so far.
                    for (int i = 0; i < groupDate.size(); i++) {
                        String k = groupDate.get(i);
                        List<FileInfo> value = groupedFiles.get(k);
                        groupRecentFiles.add(new GroupRecentFiles(k, value));
                    }
                } catch (Exception e) {
                }
                showRecentFiles(groupRecentFiles);
                break;
            case "folder":
                mainActivity.setFileList(homePresenter.getStorageFiles(), "folder", "root");
                break;
            case "image":
                tvCountImage.setText(String.valueOf(entry.count));
                break;
            case "audio":
                tvCountAudio.setText(String.valueOf(entry.count));
                break;
            case "video":
                tvCountVideo.setText(String.valueOf(entry.count));
                break;

            case "document":
                tvCountDocument.setText(String.valueOf(entry.count));
                break;
            case "app":
                tvCountApp.setText(String.valueOf(entry.count));
                break;
            case "file_download":
                tvCountDownload.setText(String.valueOf(entry.count));
                break;
            case "compress":
                tvCountCompress.setText(String.valueOf(entry.count));
                break;
            case "favorite":
                tvCountFavorites.setText(String.valueOf(entry.count));
                break;
            case "recycler_bin":
                tvCountRecycleBin.setText(String.valueOf(entry.count));
                break;
        }
    }

    // The "more_selected" item never shows on home. The warning item is stored on the activity and
    // shown only when storageReady is set; otherwise the observer service is started.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.more_selected).setVisible(false);
        mainActivity.warningMenuItem = menu.findItem(R.id.menu_warning);
        mainActivity.warningMenuItem.setVisible(BaseApplication.getInstance().storageReady);
        if (!BaseApplication.getInstance().storageReady) {
            mainActivity.startObserverService();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would never receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        // homePresenter is still null if initView never ran, hence the check before clearing its
        // callback.
        if (homePresenter != null) {
            homePresenter.clearCallback();
        }
        super.onDestroyView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_search) {
            // Search receives the presenter's storage files and the current storage locations; the
            // call then falls through to super, whose result is returned.
            SearchActivity.start(mainActivity, null, "all", homePresenter.getStorageFiles(), buildStorageLocations(), true);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void openSettings() {
        // The same preference flag is written before opening cloud, storage and PC transfer, as
        // well as here.
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        mainActivity.startActivity(new Intent(mainActivity, SettingActivity.class));
    }

    @Override
    public void restoreFiles(List<FileInfo> files) {

    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void compressFiles(List<FileInfo> files) {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void deselectAll() {

    }

    @Override
    public void toggleFileSelection(FileInfo entry) {

    }

    @OnClick({
            R.id.btn_app_home, R.id.ll_internal_home, R.id.ll_clound_home
            , R.id.tv_view_all, R.id.btn_download_home, R.id.btn_document_home
            , R.id.btn_video_home, R.id.btn_image_home, R.id.btn_compress_home
            , R.id.btn_audio_home, R.id.btn_favorite_home, R.id.btn_recyclebin_home
            , R.id.ll_sdcard_home, R.id.ll_pc_home
            , R.id.ll_setting_home, R.id.ll_store_home
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_clound_home:
                SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);

                Intent intent = new Intent(getActivity(), CloudActivity.class);
                // CLEAR_TOP reuses a CloudActivity already on the back stack and closes the
                // activities above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.ll_store_home:
                SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
                startActivity(new Intent(mainActivity, StorageActivity.class));
                break;
            case R.id.ll_pc_home:
                SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
                startActivity( new Intent(mainActivity, AndroidWebServiceActivity.class));
                break;
            case R.id.ll_internal_home:
                mainActivity.openFileInfo(FolderFileLoader.createInternalInfo(getActivity()));
                break;
            case R.id.ll_sdcard_home:
                mainActivity.openFileInfo(FolderFileLoader.createSdcardInfo(mainActivity));
                break;
            case R.id.btn_audio_home:
                mainActivity.openFileInfo(AudioBrowser.createAudioRoot(getActivity()));
                break;
            case R.id.btn_app_home:
                mainActivity.openFileInfo(AppBrowser.createAppsRoot(getActivity()));
                break;
            case R.id.btn_video_home:
                mainActivity.openFileInfo(VideoBrowser.createRootInfo(getActivity()));
                break;
            case R.id.btn_compress_home:
                mainActivity.openFileInfo(CompressFileLoader.createCompressInfo(getActivity()));
                break;
            case R.id.btn_document_home:
                mainActivity.openFileInfo(DocumentCategory.createRootInfo(getActivity()));
                break;
            case R.id.btn_image_home:
                mainActivity.openFileInfo(ImageBrowser.createRootInfo(getActivity()));
                break;
            case R.id.btn_favorite_home:
                mainActivity.openFileInfo(FavoriteBrowser.createRootInfo(getActivity()));
                break;
            case R.id.btn_download_home:
                mainActivity.openFileInfo(FolderFileLoader.createDownloadsInfo());
                break;
            case R.id.btn_recyclebin_home:
                mainActivity.openFileInfo(RecycleBinFragment.createRecycleBinInfo(getActivity()));
                break;
            case R.id.ll_setting_home:
                mainActivity.openActivity(SettingActivity.class);
                break;
            case R.id.tv_view_all:
                mainActivity.openFileInfo(RecentFileBrowser.createRootInfo());
                break;
        }
    }

    // Permission checks run before the page refresh, so a missing permission is requested before
    // any storage is read. The receiver is registered as not exported, so only broadcasts from
    // inside the app reach it; a failure to register is ignored, and the page then simply does not
    // react to refresh broadcasts.
    @Override
    public void onResume() {
        super.onResume();
        checkStoragePermissions();
        refreshPage();
        try {
            mainActivity.registerReceiver(refreshReceiver, new IntentFilter("REFRESH_DATA_FRAGMENT"), Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception ignored) {
        }
    }

    // unregisterReceiver throws when the receiver is not registered, for example after a failed
    // registration in onResume; that exception is ignored.
    @Override
    public void onPause() {
        super.onPause();
        try {
            mainActivity.unregisterReceiver(refreshReceiver);
        } catch (Exception ignored) {
        }
    }

    // Request code 1003 is the storage permission request. An empty result array, as when the
    // request is interrupted, counts as denied and brings up the blocking dialog.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1003) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After a grant the page reloads, and the chain runs again so the overlay and SD
                // card steps get their turn.
                refreshPage();
                checkStoragePermissions();
            } else {
                showStoragePermissionDialog();
                ToastUtils.showShort(R.string.lbl_alert_storage_permission_denied);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // Handles three results on API 21 and above: 1006 returns a chosen SD card tree, 1023 only
    // shows a ringtone permission toast, and 1002 returns from the overlay settings screen.
    @TargetApi(21)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {

                // get the URI
                Uri treeUri = intent.getData();

                // The tree URI must pass hasNoEncodedColon and be accepted by
                // FileUtils2.setTreeUri; otherwise the user is asked to pick the SD card root
                // again.
                if (FileOperations.hasNoEncodedColon(treeUri.toString()) && FileUtils2.setTreeUri(getActivity(), treeUri)) {

                    // grant persist permissions
                    getContext().grantUriPermission(getContext().getPackageName(), treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // persist access permission after restart
                    getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // save the tree uri in shared pref
                    SPUtils.getInstance().put("TREE_URI", treeUri.toString());
                    // The URI string is stored under TREE_URI, the key reload reads, and the file
                    // action that was waiting for SD card access then runs.
                    if (fileActions != null) fileActions.performPendingAction(getContext());
                } else {
                    ToastUtils.showShort(R.string.txt_alert_choose_root_sdcard);
                }
            }

            if (requestCode == 1023 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ToastUtils.showShort(R.string.msg_set_permission_ring_tone);
            }

            if (requestCode == 1002) {
                // Clears the wait flag first, so the checkStoragePermissions call below is not
                // skipped and can move on to the SD card step.
                awaitingSettingsResult = false;
                if (PermissionHelper.getInstance().hasOverlayPermission(mainActivity)) {
                    mainActivity.startObserverService();
                }
                checkStoragePermissions();
            }
        }
    }
}
