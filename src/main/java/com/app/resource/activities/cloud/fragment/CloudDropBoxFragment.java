/*
 * Shows a Dropbox folder listing in a RecyclerView and turns the user's row actions (open, share,
 * download, delete, rename, copy, move, upload, create folder) into calls on a
 * DropboxCloudManager. Listings come back through showDropboxFiles, which refills metadataList.
 * Later actions map a FileInfo row back to its Metadata by id through findMetadata, so a row is
 * only usable against the most recent listing. The folder shown is the top of the inherited
 * pathStack, or rootPath when the stack is empty. Downloads meant to open or share a file are
 * finished by downloadReceiver, which is registered while the download dialog is shown.
 */
package com.app.resource.activities.cloud.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cloud2.DropboxCloudManager;
import app.cloud.util.AppSettings;
import app.cloud.util.FileUtils2;
import app.cloud.util.ViewUtils;

import butterknife.BindView;

import com.app.resource.activities.cloud.FolderPickerDialog;
import com.app.resource.activities.cloud.adapter.CloudFileAdapter;
import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.controller.models.CloudFileUpload;
import com.app.resource.controller.models.FileCloudInfo;
import com.app.resource.models.actionfile.FileInfo;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.utils.MyUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudDropBoxFragment extends BaseCloudFragment {
    /**
     * Path handed to the manager for the top-level folder; getCurrentFolderId falls back to it
     * whenever no folder has been pushed.
     */
    public static String rootPath = "";

    /**
     * Latest listing from showDropboxFiles. Adapter rows are built from it by toFileInfoList and
     * findMetadata searches it, so it is cleared and refilled in place.
     */
    private List<Metadata> metadataList = new ArrayList<>();

    @BindView(R.id.rv_cloud_dropbox)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    @BindView(R.id.empty_title_view)
    TextView emptyTitle;
    @BindView(R.id.srl_cloud_dropbox)
    SwipeRefreshLayout swipeRefreshCloudDropBox;
    @BindView(R.id.button_create_folder)
    FloatingActionButton buttonCreateFolder;

    /**
     * Created in initListeners; methods that call it without a null check assume initView has
     * already run.
     */
    private DropboxCloudManager dropboxManager;
    private AlertDialog progressDialog;
    /**
     * Built in initListeners with the download-done and download-cancel actions, then used each
     * time showDownloadDialog registers downloadReceiver.
     */
    private IntentFilter downloadFilter;

    @Override
    void createFolder(String folderName) {
        // The new folder goes under the folder currently shown.
        dropboxManager.createFolder(getCurrentFolderId(), folderName);
    }

    @Override
    protected void initView(Bundle savedBundle) {
        // initListeners creates dropboxManager and starts the root listing, so it must run before
        // anything that uses the manager.
        initListeners();

        initViews(rootView);
    }

    @Override
    public void onShare(FileInfo fileInfo) {
        // The cast holds only for file rows; findMetadata resolves the row against the current
        // listing.
        shareFile((FileMetadata) findMetadata(fileInfo));
    }

    @Override
    public void onOpen(FileInfo item) {
        // Folders are entered and pushed onto the path stack, while files are opened from a local
        // copy or downloaded first.
        if (item.isDirectory) {
            navigateToFolder((FolderMetadata) findMetadata(item));
        } else {
            openFile((FileMetadata) findMetadata(item));
        }
    }

    @Override
    public void onInternetLost() {
        // Read into a local before the null check; cancels a folder load that is still running
        // once connectivity drops.
        DropboxCloudManager manager = dropboxManager;
        if (manager != null) {
            manager.cancelFolderLoad();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After request code 1008 the current folder is reloaded with the same false flag that the
        // refresh and upload reloads pass.
        if (requestCode == 1008) {
            if (dropboxManager != null) {
                dropboxManager.loadFolder(getCurrentFolderId(), false);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_cloud_dropbox;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout manager so that grid or list mode and the column count are read
        // again after the configuration change.
        updateLayoutManager();
    }

    @Override
    public void onDeleteConfirmed(List<FileInfo> checkedItems) {
        // One Dropbox display path per checked row, in selection order; an empty selection sends
        // an empty array.
        String[] selectedItemPaths = new String[checkedItems.size()];
        for (int i = 0; i < checkedItems.size(); i++) {
            selectedItemPaths[i] = findMetadata(checkedItems.get(i)).getPathDisplay();
        }
        dropboxManager.deleteItems(selectedItemPaths);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops downloadReceiver on pause; the try/catch in unregisterDownloadReceiver covers the
        // case where it is not registered.
        unregisterDownloadReceiver();
    }

    @Override
    public void onDownload(List<FileInfo> checkedItems) {
        final List<FileMetadata> files = new ArrayList<>();
        // Counts the chosen files for which fileExistsLocally reports true by name, while
        // collecting every file's metadata.
        int existedCount = 0;
        for (FileInfo info : checkedItems) {
            FileMetadata fileMetadata = (FileMetadata) findMetadata(info);
            files.add(fileMetadata);
            if (fileExistsLocally(fileMetadata.getName())) {
                existedCount++;
            }
        }

        // With any hits the download waits for confirmation, e.g. 3 hits give "3" followed by the
        // n-files text and 1 gives "1" plus the single-file text; with none it starts at once.
        if (existedCount > 0) {
            String info = existedCount + (existedCount == 1 ? getString(R.string.lbl_confirm_download_1_file_exist) : getString(R.string.lbl_confirm_download_n_files_exist));
            FileUtils2.showConfirmDialog(getActivity(), info, getString(R.string.txt_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dropboxManager.downloadFiles(files);
                }
            });
        } else {
            dropboxManager.downloadFiles(files);
        }
    }

    @Override
    public void onMoveTo(List<FileInfo> checkedItems) {
        // Returns early, showing no picker, when MyUtils.noInternet() reports true.
        if (MyUtils.noInternet())
            return;

        // The picker gets this fragment as its target with request code 1012, while copy uses
        // 1011.
        FolderPickerDialog pickerDialog = FolderPickerDialog.newInstance("DROPBOX", "DROPBOX", checkedItems, dropboxManager);
        pickerDialog.setTargetFragment(CloudDropBoxFragment.this, 1012);
        pickerDialog.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onCopyTo(List<FileInfo> checkedItems) {
        if (MyUtils.noInternet())
            return;

        FolderPickerDialog pickerDialog = FolderPickerDialog.newInstance("DROPBOX", "DROPBOX", checkedItems, dropboxManager);
        pickerDialog.setTargetFragment(this, 1011);
        pickerDialog.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onInternetAvailable() {
        if (dropboxManager != null) {
            // Restore the token and reload the current folder shortly after the connection returns
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dropboxManager.restoreToken();
                    dropboxManager.loadFolder(getCurrentFolderId(), true);
                }
            }, 1000);
        }
    }

    @Override
    protected void showRootFolder() {
        // Loads rootPath without touching pathStack.
        dropboxManager.loadFolder(rootPath, true);
    }

    @Override
    String getCloudType() {
        return "DROPBOX";
    }

    @Override
    String getCurrentFolderId() {
        // For example, a stack holding /A and then /A/B gives /A/B; a null or empty stack gives
        // rootPath.
        return (pathStack != null && !pathStack.isEmpty()) ? pathStack.lastElement().getPath() : rootPath;
    }

    @Override
    public void dismissActionMode() {
        super.dismissActionMode();
        if (fileAdapter != null) {
            // Rebuilds the rows from metadataList once selection mode has ended.
            fileAdapter.updateFiles(toFileInfoList());
        }
    }

    @Override
    public void setListMode(boolean isList) {
        super.setListMode(isList);
        // Switching to list mode also reloads the current folder, while switching away runs only
        // the base-class logic.
        if (isList) {
            dropboxManager.loadFolder(getCurrentFolderId(), false);
        }
    }

    @Override
    public void removeFromCloud(List<FileInfo> items, FileInfo folder) {
        super.removeFromCloud(items, folder);

        // Gathers the display paths of the selected items, then moves them to the folder row's id
        // field, which is passed as the destination.
        ArrayList<String> pathToCopy = new ArrayList<>();
        for (FileInfo info : items) {
            pathToCopy.add(findMetadata(info).getPathDisplay());
        }

        String targetPathDisplay = ((FileCloudInfo) folder).id;
        dropboxManager.moveItems(targetPathDisplay, pathToCopy);
    }

    @Override
    protected void loadFolder(FileCloudInfo folder) {
        dropboxManager.loadFolder(folder.getPath(), true);
    }

    @Override
    public void setGridMode(boolean isGrid) {
        // The flag is ignored; setupAdapter reads isGridViewEnabled() itself and rebuilds both the
        // layout manager and the adapter.
        setupAdapter();
    }

    @Override
    public void showDropboxFiles(String path, boolean isTopOfFolder, List<Metadata> metadataList) {
        super.showDropboxFiles(path, isTopOfFolder, metadataList);
        // A null listing is treated as empty, which ends with the empty view shown.
        if (metadataList == null) {
            metadataList = new ArrayList<>();
        }

        // Hides the progress dialog, replaces the listing and shows the create-folder button
        // before redrawing.
        FileUtils2.dismissProgressDialog();
        this.metadataList.clear();
        this.metadataList.addAll(metadataList);

        buttonCreateFolder.show();

        refreshList();
    }

    private void initListeners() {
        // The manager receives the activity, this fragment and the shared cloudController.
        dropboxManager = new DropboxCloudManager(getActivity(), null, CloudDropBoxFragment.this, cloudController);

        buttonCreateFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreate();
            }
        });

        // Token restore runs before the first root load.
        dropboxManager.restoreToken();
        showRootFolder();

        swipeRefreshCloudDropBox.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads only when there is no adapter or fileAdapter.isSelectionMode() is false. The refresh
                // spinner is cleared right away in every case.
                if (dropboxManager != null && (fileAdapter == null || !fileAdapter.isSelectionMode())) {
                    dropboxManager.loadFolder(getCurrentFolderId(), false);
                }
                swipeRefreshCloudDropBox.setRefreshing(false);
            }
        });

        // Both actions are handled by downloadReceiver; the filter is registered only from
        // showDownloadDialog.
        downloadFilter = new IntentFilter("CLOUD_FILE_DOWNLOAD_DONE");
        downloadFilter.addAction("CLOUD_FILE_DOWNLOAD_CANCEL");
    }

    private void setupAdapter() {
        // Skips setup when detached, because the layout manager and the adapter both need the
        // activity.
        if (getActivity() == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager;
        // Grid mode uses the column count from ViewUtils for "file"; otherwise it is a
        // single-column list.
        if (isGridViewEnabled()) {
            layoutManager = new GridLayoutManager(getContext(), ViewUtils.getColumnCount(getActivity(), "file"));
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter gets a fresh conversion of metadataList and this fragment, and selection
        // changes go to selectionListener.
        fileAdapter = new CloudFileAdapter(getActivity(), toFileInfoList(), this);
        fileAdapter.setGridMode(isGridViewEnabled());
        fileAdapter.setFileType(null);
        fileAdapter.setLongClickEnabled(true);

        ((CloudFileAdapter) fileAdapter).setSelectionListener(selectionListener);
        recyclerView.setAdapter(fileAdapter);
    }

    private void registerDownloadReceiver() {
        try {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; any exception during
            // registration is caught and ignored.
            getActivity().registerReceiver(downloadReceiver, downloadFilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
        }
    }

    private void showDownloadDialog() {
        // An earlier dialog is closed first, which also unregisters the receiver before it is
        // registered again.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissDownloadDialog();
        }

        registerDownloadReceiver();

        // Not cancelable; the negative button only closes the dialog and does not stop the
        // download.
        progressDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.message_downloading_file)
                .setCancelable(false)
                .setNegativeButton(R.string.button_background, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }).show();
    }

    private void dismissDownloadDialog() {
        // The receiver is unregistered only when the dialog was still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            unregisterDownloadReceiver();
        }
    }

    private void unregisterDownloadReceiver() {
        try {
            getActivity().unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {
        }
    }

    private void refreshList() {
        // The first listing creates the adapter; later listings replace the layout manager and the
        // rows instead.
        if (fileAdapter == null) {
            setupAdapter();
        } else {
            RecyclerView.LayoutManager layoutManager;
            if (isGridViewEnabled()) {
                layoutManager = new GridLayoutManager(getContext(), ViewUtils.getColumnCount(getActivity(), "file"));
            } else {
                layoutManager = new LinearLayoutManager(getContext());
            }
            recyclerView.setLayoutManager(layoutManager);
            fileAdapter.updateFiles(toFileInfoList());
            fileAdapter.notifyDataSetChanged();
        }

        // An empty listing swaps the list for the empty view; INVISIBLE keeps the layout space of
        // the hidden view.
        if (metadataList.isEmpty()) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }

        attachScrollHider(recyclerView, buttonCreateFolder);
    }

    private void updateLayoutManager() {
        if (getContext() != null && fileAdapter != null) {
            // Here the mode comes from ViewUtils.isGridView, not isGridViewEnabled; setting the
            // adapter again makes it rebind its rows in the new mode.
            boolean isGridMode = ViewUtils.isGridView(getContext());

            RecyclerView.LayoutManager layoutManager;
            if (!isGridMode) {
                layoutManager = new LinearLayoutManager(getContext());
            } else {
                layoutManager = new GridLayoutManager(getContext(), ViewUtils.getColumnCount(getContext(), "file"));
            }
            recyclerView.setLayoutManager(layoutManager);

            fileAdapter.setGridMode(isGridMode);
            recyclerView.setAdapter(fileAdapter);
        }
    }

    /**
     * Linear search comparing the row's id with folder and file ids in metadataList. Entries of
     * any other Metadata subclass never match, and it returns null when nothing matches, e.g. for
     * a row from an earlier listing. Callers cast or dereference the result directly.
     */
    private Metadata findMetadata(FileInfo item) {
        FileCloudInfo fileCloudInfo = (FileCloudInfo) item;
        for (Metadata metadata : metadataList) {
            if (metadata instanceof FolderMetadata && ((FolderMetadata) metadata).getId().equals(fileCloudInfo.id) ||
                    metadata instanceof FileMetadata && ((FileMetadata) metadata).getId().equals(fileCloudInfo.id)) {
                return metadata;
            }
        }

        return null;
    }

    public void navigateToFolder(FolderMetadata folderMetadata) {
        // The folder is pushed only when loadFolder returns true, so a refused load leaves the
        // stack and getCurrentFolderId unchanged.
        if (dropboxManager.loadFolder(folderMetadata.getPathDisplay(), true)) {
            pushFolder(toFileInfo(folderMetadata));
        }
    }

    private void downloadFile(FileMetadata fileMetadata, String action) {
        if (MyUtils.noInternet())
            return;

        // Asks for confirmation only for a plain download (empty action) whose local path exists.
        // Open and share downloads start at once and show the progress dialog, so downloadReceiver
        // is listening when they finish.
        File downloadFile = new File(dropboxManager.getLocalPath(fileMetadata));
        if (downloadFile.exists() && "".equals(action)) {
            FileUtils2.showConfirmDialog(getActivity(),
                    getString(R.string.lbl_confirm_download_file_exist), getString(R.string.txt_download),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dropboxManager.downloadFile(fileMetadata, action);
                        }
                    });
        } else {
            dropboxManager.downloadFile(fileMetadata, action);
            if (!"".equals(action)) {
                showDownloadDialog();
            }
        }
    }

    private void openFile(FileMetadata fileMetadata) {
        // Prefers the copy in the download folder, then the cached copy at the manager's local
        // path; if neither exists it downloads with open_when_done and the receiver opens the file
        // afterwards.
        File cacheFile = new File(dropboxManager.getLocalPath(fileMetadata));
        File downloadFile = new File(AppSettings.getDownloadPath(getActivity()), fileMetadata.getName());

        if (downloadFile.exists()) {
            openLocalFile(fileMetadata.getId(), downloadFile);
        } else if (cacheFile.exists()) {
            openLocalFile(fileMetadata.getId(), cacheFile);
        } else {
            downloadFile(fileMetadata, "open_when_done");
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents that carry no action are ignored.
            if (intent == null || intent.getAction() == null) {
                return;
            }

            // Any open action mode is ended on every download event received.
            if (actionMode != null) {
                actionMode.finish();
            }

            switch (intent.getAction()) {
                case "CLOUD_FILE_DOWNLOAD_DONE":
                    // The extra supplies the local path, the file id and the completion action
                    // used by onDownloadComplete.
                    CloudFileDownload download = (CloudFileDownload) intent.getSerializableExtra("CLOUD_FILE_DOWNLOAD");
                    onDownloadComplete(download);
                    dismissDownloadDialog();
                    break;
                case "CLOUD_FILE_DOWNLOAD_CANCEL":
                    dismissDownloadDialog();
            }
        }
    };

    private void onDownloadComplete(CloudFileDownload download) {
        File file = new File(download.local_path);
        // Does nothing if the downloaded file is missing; action values other than open and share
        // are ignored.
        if (!file.exists())
            return;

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
    public void onRefreshList(Bundle extras) {
        super.onRefreshList(extras);

        // Only extras that describe a finished upload are handled here.
        if (extras.containsKey("CLOUD_FILE_UPLOAD")) {
            CloudFileUpload uploadInfo = (CloudFileUpload) extras.getSerializable("CLOUD_FILE_UPLOAD");
            // Reloads only when the finished upload went to Dropbox and to the folder shown now.
            if (uploadInfo.type.equals("DROPBOX") &&
                    uploadInfo.remote_folder_path.equals(getCurrentFolderId())) {
                dropboxManager.loadFolder(getCurrentFolderId(), false);
            }
        }
    }

    private void shareFile(FileMetadata metadata) {
        // Checks only the manager's cache path; if that is missing it downloads with
        // share_when_done and the receiver shares the file once it is done.
        File localFile = new File(dropboxManager.getLocalPath(metadata));
        if (localFile.exists()) {
            FileUtils2.shareFile(getActivity(), localFile.getPath());
        } else {
            downloadFile(metadata, "share_when_done");
        }
    }

    private List<FileInfo> toFileInfoList() {
        // One row per listing entry, in the same order. Folders get modifyTime -1 and no
        // thumbnail; files get the server-modified time in ms and a Dropbox thumbnail URI.
        List<FileInfo> fileList = new ArrayList<>();
        for (Metadata metadata : metadataList) {
            FileCloudInfo info = new FileCloudInfo();

            if (metadata instanceof FolderMetadata) {
                info.isDirectory = true;
                info.id = ((FolderMetadata) metadata).getId();
                info.modifyTime = -1;
            } else if (metadata instanceof FileMetadata) {
                info.isDirectory = false;
                info.id = ((FileMetadata) metadata).getId();
                info.dropboxThumbnailUri = FileUtils2.getDropboxUri(((FileMetadata) metadata));
                info.modifyTime = ((FileMetadata) metadata).getServerModified().getTime();
            }

            info.setName(metadata.getName());
            info.setPath(metadata.getPathDisplay());

            fileList.add(info);
        }

        return fileList;
    }

    /**
     * Same mapping as toFileInfoList but for one entry; navigateToFolder pushes the result, so its
     * getPath becomes the current folder path.
     */
    private FileCloudInfo toFileInfo(Metadata metadata) {
        FileCloudInfo info = new FileCloudInfo();

        if (metadata instanceof FolderMetadata) {
            info.isDirectory = true;
            info.id = ((FolderMetadata) metadata).getId();
            info.modifyTime = -1;
        } else if (metadata instanceof FileMetadata) {
            info.isDirectory = false;
            info.id = ((FileMetadata) metadata).getId();
            info.dropboxThumbnailUri = FileUtils2.getDropboxUri(((FileMetadata) metadata));
            info.modifyTime = ((FileMetadata) metadata).getServerModified().getTime();
        }

        info.setName(metadata.getName());
        info.setPath(metadata.getPathDisplay());

        return info;
    }

    @Override
    public void onRenameConfirmed(FileInfo fileInfo, String newName) {
        Metadata metadata = findMetadata(fileInfo);
        // Old and new paths are built from the current folder, e.g. folder /Docs, item a.txt and
        // new name b.txt rename /Docs/a.txt to /Docs/b.txt.
        dropboxManager.renameItem(getCurrentFolderId() + "/" + metadata.getName(), getCurrentFolderId() + "/" + newName);
    }

    @Override
    public void moveFiles(FileInfo fileInfo, List<String> selectedItemPaths) {
        // The "root" placeholder folder maps to the Dropbox root path
        if ("root".equals(fileInfo.getPath())) {
            // The given paths are uploaded into the chosen folder's path.
            dropboxManager.uploadFiles(rootPath, selectedItemPaths);
        } else {
            dropboxManager.uploadFiles(fileInfo.getPath(), selectedItemPaths);
        }
    }

    @Override
    public void copyFiles(List<FileInfo> items, FileInfo folder) {
        super.copyFiles(items, folder);

        // Same steps as removeFromCloud, but the manager copies the items instead of moving them.
        ArrayList<String> pathToCopy = new ArrayList<>();
        for (FileInfo info : items) {
            pathToCopy.add(findMetadata(info).getPathDisplay());
        }

        String targetPathDisplay = ((FileCloudInfo) folder).id;
        dropboxManager.copyItems(targetPathDisplay, pathToCopy);
    }
}
