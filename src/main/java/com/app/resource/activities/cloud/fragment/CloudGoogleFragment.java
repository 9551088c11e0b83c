/*
 * Shows the contents of one Google Drive folder in a RecyclerView and passes file actions (open,
 * share, download, rename, delete, copy, move, create folder) to a GoogleDriveCloudManager
 * presenter. The presenter returns listings through showGoogleDriveFiles, which stores the raw
 * Drive files in `files`. Each redraw turns them into FileCloudInfo items with toFileInfos, and
 * each action maps selected items back to Drive files by id with findFile. Opening a folder pushes
 * it onto the inherited pathStack, whose top gives the current folder id. Open and share use a
 * local copy when one exists; otherwise they start a download tagged with an action, and a
 * broadcast receiver opens or shares the file when the download finishes.
 */
package com.app.resource.activities.cloud.fragment;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cloud2.GoogleDriveCloudManager;
import app.cloud.util.AppSettings;
import app.cloud.util.FileUtils2;
import app.cloud.util.ViewUtils;

import butterknife.BindView;

import com.app.resource.activities.cloud.FolderPickerDialog;
import com.app.resource.activities.cloud.adapter.SelectableFileAdapter;
import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.controller.models.CloudFileUpload;
import com.app.resource.controller.models.FileCloudInfo;
import com.app.resource.models.actionfile.FileInfo;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.utils.MyUtils;
import com.google.api.services.drive.model.File;
import com.topdev.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class CloudGoogleFragment extends BaseCloudFragment {

    @BindView(R.id.rv_cloud_google)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    @BindView(R.id.empty_title_view)
    TextView emptyTitle;
    @BindView(R.id.srl_cloud_google)
    SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.button_create_folder)
    FloatingActionButton buttonCreate;

    /**
     * Non-cancelable progress dialog shown while a tagged download runs. Each showDownloadDialog
     * call replaces it, and download broadcasts dismiss it.
     */
    private androidx.appcompat.app.AlertDialog downloadDialog;
    private GoogleDriveCloudManager presenter;
    /**
     * Raw Drive listing of the folder on screen. showGoogleDriveFiles replaces the whole list and
     * turns a null listing into an empty list, so it is not null after that.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Built in setupListeners, so registerDownloadReceiver depends on initView having run first.
     */
    private IntentFilter downloadFilter;
    /**
     * Passed to openFolder when the root loads, on list-mode reload, on the auth result and in
     * loadFolder. Other reloads pass an empty query instead.
     */
    private String searchQuery = "";

    @SuppressLint("ValidFragment")
    public CloudGoogleFragment(String path) {
        super();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_cloud_google;
    }

    @Override
    String getCloudType() {
        return "GOOGLE_DRIVE";
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The presenter must exist before setupListeners, which calls reconnect and showRootFolder
        // on it and installs the refresh listener.
        presenter = new GoogleDriveCloudManager(getActivity(), null, this, cloudController);
        setupListeners();
        initViews(rootView);
    }

    /**
     * Builds one FileCloudInfo per Drive file, in listing order, and marks folders by a mime type
     * containing "google-apps.folder". If any step in the try block throws, the remaining steps
     * are skipped for that item, but the item is still added with its id, name and directory flag.
     */
    private List<FileInfo> toFileInfos() {
        List<FileInfo> list = new ArrayList<>();
        for (File file : files) {
            FileCloudInfo fileInfo = new FileCloudInfo();
            fileInfo.id = file.getId();
            fileInfo.isDirectory = file.getMimeType().contains("google-apps.folder");
            fileInfo.setName(file.getName());
            try {
                fileInfo.modifyTime = file.getModifiedTime().getValue();
                fileInfo.thumbnailPath = getThumbnailUrl(file);
                fileInfo.sizeFile = file.getSize();
            } catch (Exception e) {
            }
            list.add(fileInfo);
        }
        return list;
    }

    /**
     * Same mapping as toFileInfos, but it sets no size and has no catch, so an exception from any
     * getter goes back to openFolder's caller.
     */
    private FileCloudInfo toFileCloudInfo(File file) {
        FileCloudInfo info = new FileCloudInfo();
        info.id = file.getId();
        info.isDirectory = file.getMimeType().contains("google-apps.folder");
        info.setName(file.getName());
        info.modifyTime = file.getModifiedTime().getValue();
        info.thumbnailPath = getThumbnailUrl(file);
        return info;
    }

    /**
     * Linear search by id over the current listing. Returns null when the id is not in it; only
     * onRenameConfirmed checks for that before use.
     */
    private File findFile(FileCloudInfo fileInfo) {
        for (File file : files) {
            if (file.getId().equals(fileInfo.id)) {
                return file;
            }
        }
        return null;
    }

    @Override
    String getCurrentFolderId() {
        // "root" is Drive's alias for the top folder and is used when the stack is null or empty.
        // For example, after opening folder A and then folder B inside it, this returns B's id.
        return (pathStack == null || pathStack.isEmpty()) ? "root" : pathStack.lastElement().id;
    }

    @Override
    protected void showRootFolder() {
        // The loading text shows first. A false return from openFolder replaces it with the
        // no-files text.
        emptyTitle.setText(R.string.msg_loading);
        if (!presenter.openFolder("root", searchQuery, true)) {
            emptyTitle.setText(R.string.txt_no_files);
        }
    }

    public void openFolder(File folder) {
        // The folder is pushed only when the presenter accepts the request, so a refused open
        // leaves getCurrentFolderId unchanged.
        if (presenter.openFolder(folder.getId(), "", true)) {
            pushFolder(toFileCloudInfo(folder));
        }
    }

    @Override
    public void onRenameConfirmed(FileInfo fileInfo, String newName) {
        // The cast requires the item to be a FileCloudInfo, which holds for items built by
        // toFileInfos.
        File file = findFile((FileCloudInfo) fileInfo);
        if (file != null) {
            presenter.renameItem(file.getId(), newName);
        }
    }

    @Override
    public void moveFiles(FileInfo dest, List<String> paths) {
        super.moveFiles(dest, paths);
        // After the base class handles the move, the local paths are uploaded into the destination
        // folder, which is addressed by id.
        String destFileId = ((FileCloudInfo) dest).id;
        presenter.uploadFiles(destFileId, paths);
    }

    @Override
    public void onDeleteConfirmed(List<FileInfo> files) {
        // Builds one Drive file per selected item, in selection order, for a single batch delete.
        List<File> driveFiles = new ArrayList<>();
        for (FileInfo fileInfo : files) {
            driveFiles.add(findFile((FileCloudInfo) fileInfo));
        }

        presenter.deleteItems(driveFiles);
    }

    @Override
    public void copyFiles(List<FileInfo> fromFiles, FileInfo dest) {
        // Copy needs only ids, so no lookup in the current listing is needed.
        String destFileId = ((FileCloudInfo) dest).id;
        List<String> fromFileIds = new ArrayList<>();
        for (FileInfo fileInfo : fromFiles) {
            fromFileIds.add(((FileCloudInfo) fileInfo).id);
        }
        presenter.copyItems(destFileId, fromFileIds);
    }

    @Override
    public void removeFromCloud(List<FileInfo> fromFiles, FileInfo destFile) {
        super.removeFromCloud(fromFiles, destFile);
        List<File> listFiles = new ArrayList<>();
        // The destination id and the matched Drive files go to the presenter as one batch move.
        String destPath = ((FileCloudInfo) destFile).id;
        for (FileInfo fileInfo : fromFiles) {
            listFiles.add(findFile((FileCloudInfo) fileInfo));
        }
        presenter.moveItems(destPath, listFiles);
    }

    @Override
    public void onOpen(FileInfo fileInfo) {
        // Folders are navigated into through openFolder. Files go through openFile, which may
        // download first.
        if (fileInfo.isDirectory) {
            openFolder(findFile((FileCloudInfo) fileInfo));
        } else {
            openFile(findFile((FileCloudInfo) fileInfo));
        }
    }

    @Override
    public void onDelete(List<FileInfo> deleteFiles) {
        super.onDelete(deleteFiles);
    }

    @Override
    public void onMoveTo(List<FileInfo> files) {
        // With no connection the picker is never shown. Request codes 1012 (move) and 1011 (copy)
        // let the target fragment tell the two results apart.
        if (MyUtils.noInternet()) return;
        // The picker receives the source and destination cloud types and the presenter, so it can
        // browse Drive folders itself.
        FolderPickerDialog dialog = FolderPickerDialog.newInstance(
                "GOOGLE_DRIVE", "GOOGLE_DRIVE",
                files, presenter);
        dialog.setTargetFragment(this, 1012);
        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onCopyTo(List<FileInfo> files) {
        if (MyUtils.noInternet()) return;
        // Same picker as onMoveTo. Only the request code differs.
        FolderPickerDialog dialog = FolderPickerDialog.newInstance(
                "GOOGLE_DRIVE", "GOOGLE_DRIVE",
                files, presenter);
        dialog.setTargetFragment(this, 1011);
        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onDownload(List<FileInfo> fileInfoList) {
        List<File> listFiles = new ArrayList<>();
        int fileCount = 0;
        // Counts the selected files whose name already exists locally. For example, with three
        // selected and one present, the message is "1 " plus the singular string, and all three
        // download only after the user confirms. With none present, the download starts at once.
        for (FileInfo fileInfo : fileInfoList) {
            File file = findFile((FileCloudInfo) fileInfo);
            listFiles.add(file);
            if (fileExistsLocally(file.getName())) {
                fileCount++;
            }
        }
        if (fileCount > 0) {
            String message = fileCount + " " + (fileCount == 1 ?
                    getString(R.string.lbl_confirm_download_1_file_exist) : getString(R.string.lbl_confirm_download_n_files_exist));
            FileUtils2.showConfirmDialog(getActivity(), message,
                    getString(R.string.txt_download), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            presenter.prepareDownloads(listFiles);
                        }
                    });
        } else {
            presenter.prepareDownloads(listFiles);
        }

    }

    @Override
    public void onShare(FileInfo selectedFile) {
        // shareFile uses the cached copy or downloads with the share tag.
        File file = findFile((FileCloudInfo) selectedFile);
        shareFile(file);
    }

    @Override
    void createFolder(String newName) {
        // The new folder is created inside whichever folder is on top of pathStack.
        presenter.createFolder(getCurrentFolderId(), newName);
    }

    /**
     * action is either empty, meaning a plain download, or a tag that handleDownloadResult reads
     * back when the download completes.
     */
    private void performFileAction(File file, String action) {
        if (MyUtils.noInternet()) return;

        // The receiver is registered before the download starts, so the completion broadcast
        // cannot arrive unobserved.
        registerDownloadReceiver();

        // An empty action means a plain download, so confirm before overwriting an existing copy
        if (new java.io.File(presenter.getLocalPath(file)).exists() && "".equals(action)) {
            FileUtils2.showConfirmDialog(getActivity(), getString(R.string.lbl_confirm_download_file_exist)
                    , getString(R.string.txt_download), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            presenter.downloadFile(file, action);
                        }
                    });
        } else {
            // Only a tagged download shows the blocking progress dialog. Plain downloads run
            // without it.
            presenter.downloadFile(file, action);
            if (!"".equals(action)) {
                showDownloadDialog();
            }
        }
    }

    private void openFile(File file) {
        // Checks the download folder (matched by name) first, then the presenter's cache path, and
        // downloads only when neither exists. For example, a file whose name is already in the
        // download folder opens without network access.
        java.io.File tempFile = new java.io.File(presenter.getDriveLocalPath(file));
        java.io.File downloadFile = new java.io.File(AppSettings.getDownloadPath(getActivity()), file.getName());
        if (downloadFile.exists()) {
            openLocalFile(file.getId(), downloadFile);
        } else if (tempFile.exists()) {
            openLocalFile(file.getId(), tempFile);
        } else {
            performFileAction(file, "open_when_done");
        }
    }

    private void shareFile(File file) {
        // Unlike openFile, only the cache path is checked, not the download folder.
        java.io.File tempFile = new java.io.File(presenter.getDriveLocalPath(file));
        if (tempFile.exists()) {
            FileUtils2.shareFile(getActivity(), tempFile.getPath());
        } else {
            performFileAction(file, "share_when_done");
        }
    }

    /**
     * Nothing happens if the downloaded file is absent. An empty or unknown action tag matches no
     * case, so a plain download ends with no follow-up.
     */
    private void handleDownloadResult(CloudFileDownload download) {
        java.io.File file = new java.io.File(download.local_path);
        if (!file.exists()) return;
        switch (download.action_when_done) {
            case "open_when_done":
                openLocalFile(download.file_id, file);
                break;
            case "share_when_done":
                FileUtils2.shareFile(getActivity(), download.local_path);
                break;
        }
    }

    @Override
    public void onInternetLost() {
        // presenter is null until initView runs, hence the check.
        if (presenter != null) {
            presenter.cancelTask();
        }
    }

    @Override
    public void dismissActionMode() {
        super.dismissActionMode();
        if (fileAdapter != null) {
            // Rebuilds the adapter items from the current listing after the base class ends the
            // action mode.
            fileAdapter.updateFiles(toFileInfos());
        }
    }

    @Override
    public void setGridMode(boolean isGridMode) {
        // The argument is ignored. setupAdapter reads isGridViewEnabled() and builds a new layout
        // manager and adapter.
        setupAdapter();
    }

    @Override
    public void setListMode(boolean isListMode) {
        super.setListMode(isListMode);
        if (isListMode) {
            // Reloads the current folder with the search query. The third argument is false here,
            // unlike the initial loads.
            presenter.openFolder(getCurrentFolderId(), searchQuery, false);
        }
    }

    @Override
    public void onInternetAvailable() {
        if (presenter != null) {
            // Reloads the current folder with an empty query once the connection returns.
            presenter.openFolder(getCurrentFolderId(), "", true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1007) {
            // The progress dialog closes whatever the result is. Only RESULT_OK reloads the
            // listing.
            FileUtils2.dismissProgressDialog();
            if (resultCode == RESULT_OK) {
                presenter.openFolder(getCurrentFolderId(), searchQuery, true);
            } else {
                ToastUtils.showShort(R.string.lbl_authenticate_failed);
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The account picked in the chooser becomes the credential's, then the root loads.
            presenter.onAccountPicked(data);
            showRootFolder();
        } else if (requestCode == 1008 && resultCode == RESULT_OK) {
            if (presenter != null) {
                // Reloads the current folder with the refresh flag set to false.
                presenter.openFolder(getCurrentFolderId(), "", false);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout manager so the column count follows the new screen width or
        // orientation.
        updateLayoutManager();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After this call, a download that finishes while the fragment is paused gets no open or
        // share follow-up.
        unregisterDownloadReceiver();
    }

    @Override
    public void onRefreshList(Bundle extras) {
        super.onRefreshList(extras);
        // Refreshes only when the finished upload targeted this Drive folder and it is the one now
        // shown.
        if (extras.containsKey("CLOUD_FILE_UPLOAD")) {
            CloudFileUpload upload = (CloudFileUpload) extras.getSerializable("CLOUD_FILE_UPLOAD");
            //refresh screen.
            if (upload.type.equals("GOOGLE_DRIVE") && upload.folder_id.equals(getCurrentFolderId())) {
                // The reload passes an empty query.
                presenter.openFolder(getCurrentFolderId(), "", true);
            }
        }
    }

    @Override
    public void showGoogleDriveFiles(String folderId, boolean isSearch, List<File> files) {
        // Presenter callback carrying a new listing. The create button becomes visible even when
        // the listing is empty.
        super.showGoogleDriveFiles(folderId, isSearch, files);
        buttonCreate.setVisibility(View.VISIBLE);
        if (folderId == null || files == null || files.isEmpty()) {
            emptyTitle.setText(R.string.txt_no_files);
        }
        // A null listing is stored as an empty list, so refreshViews and toFileInfos can iterate
        // without checks.
        this.files = files != null ? files : new ArrayList<>();
        refreshViews();
    }

    @Override
    protected void loadFolder(FileCloudInfo file) {
        presenter.openFolder(file.id, searchQuery, true);
    }

    private void setupListeners() {
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreate();
            }
        });

        // The presenter reconnects before the root folder is requested.
        presenter.reconnect();
        showRootFolder();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    // A pull-to-refresh during selection is ignored so the selection survives. The
                    // spinner stops at once either way.
                    if (fileAdapter == null || !fileAdapter.isSelectionMode()) {
                        presenter.openFolder(getCurrentFolderId(), "", false);
                    }
                }
                swipeRefresh.setRefreshing(false);
            }
        });

        // Only download-done and download-cancel broadcasts reach downloadReceiver.
        downloadFilter = new IntentFilter();
        downloadFilter.addAction("CLOUD_FILE_DOWNLOAD_DONE");
        downloadFilter.addAction("CLOUD_FILE_DOWNLOAD_CANCEL");
    }

    private void registerDownloadReceiver() {
        try {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Any exception,
            // such as getActivity() returning null on a detached fragment, is swallowed.
            getActivity().registerReceiver(downloadReceiver, downloadFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
        }
    }

    private void unregisterDownloadReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // Swallowing it makes the call after dismissDownloadDialog and again in onPause
            // harmless.
            getActivity().unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are dropped. Any recognised broadcast first closes the
            // action mode.
            if (intent == null || intent.getAction() == null) return;

            if (actionMode != null) {
                actionMode.finish();
            }

            switch (intent.getAction()) {
                case "CLOUD_FILE_DOWNLOAD_DONE":
                    // The download record carries the local path, the Drive file id and the action
                    // tag used by handleDownloadResult.
                    CloudFileDownload download = (CloudFileDownload) intent.getSerializableExtra("CLOUD_FILE_DOWNLOAD");
                    handleDownloadResult(download);
                    dismissDownloadDialog();
                    break;
                case "CLOUD_FILE_DOWNLOAD_CANCEL":
                    dismissDownloadDialog();
                    break;
            }
        }
    };

    private void showDownloadDialog() {
        // A dialog still showing from an earlier download is closed before the new one is built.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            dismissDownloadDialog();
        }

        downloadDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setMessage(R.string.message_downloading_file)
                .setCancelable(false)
                .setNegativeButton(R.string.button_background, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    private void dismissDownloadDialog() {
        // The receiver is unregistered here only when a dialog was showing. Plain downloads keep
        // it until onPause.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            unregisterDownloadReceiver();
        }
    }

    private void setupAdapter() {
        // Guards against a detached fragment, where getActivity() is null and views cannot be
        // built.
        if (getActivity() == null) return;
        RecyclerView.LayoutManager layoutManager;
        if (isGridViewEnabled()) {
            layoutManager = new GridLayoutManager(getContext(),
                    ViewUtils.getColumnCount(getActivity(), "file"));
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

        // Each call builds a new adapter from the current listing, so any selection state is lost.
        // The base class's selection listener is reattached.
        SelectableFileAdapter fileAdapter = new SelectableFileAdapter(getActivity(), toFileInfos(), this);
        fileAdapter.setGridMode(isGridViewEnabled());
        fileAdapter.setFileType(null);
        fileAdapter.setLongClickEnabled(true);
        this.fileAdapter = fileAdapter;

        fileAdapter.setSelectionListener(selectionListener);
        recyclerView.setAdapter(fileAdapter);
    }

    private void updateLayoutManager() {
        // Uses ViewUtils.isGridView(context) to choose the layout. Setting the adapter again makes
        // the RecyclerView rebind its items under the new manager.
        if (getContext() == null || fileAdapter == null) return;
        RecyclerView.LayoutManager layoutManager;
        final boolean isGridView = ViewUtils.isGridView(getContext());

        if (!isGridView) {
            layoutManager = new LinearLayoutManager(getContext());
        } else {
            layoutManager = new GridLayoutManager(getContext(),
                    ViewUtils.getColumnCount(getContext(), "file"));
        }

        recyclerView.setLayoutManager(layoutManager);
        fileAdapter.setGridMode(isGridView);
        recyclerView.setAdapter(fileAdapter);
    }

    private void refreshViews() {
        // The scroll hider is reattached on every refresh and shows or hides the create button
        // while the list scrolls.
        attachScrollHider(recyclerView, buttonCreate);
        if (fileAdapter == null) {
            // The first listing creates the adapter. Later listings update the existing adapter's
            // items.
            setupAdapter();
        } else {
            fileAdapter.updateFiles(toFileInfos());
            fileAdapter.notifyDataSetChanged();
        }

        // The empty view replaces the list only when the stored listing has no entries.
        if (files.isEmpty()) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            emptyTitle.setText(R.string.txt_no_files);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    private String getThumbnailUrl(File file) {
        // The icon link is preferred over the thumbnail link. An empty string is returned when
        // both are null or empty.
        if (file.getIconLink() != null && !file.getIconLink().isEmpty()) {
            return file.getIconLink();
        } else if (file.getThumbnailLink() != null && !file.getThumbnailLink().isEmpty()) {
            return file.getThumbnailLink();
        }
        return "";
    }

}
