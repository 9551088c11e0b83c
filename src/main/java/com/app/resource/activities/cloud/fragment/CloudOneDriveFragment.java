/*
 * Shows one OneDrive folder in a RecyclerView and passes the user's file actions on to
 * OneDriveManager. setListeners creates the manager with this fragment as its callback and starts
 * the first load. showOneDriveFiles replaces the cached oneDriveFiles list, and refreshList turns
 * it into FileInfo items for the adapter. Actions from the adapter arrive as FileCloudInfo and are
 * matched back to FileOneDrive by id before they reach the manager. Open and share downloads show
 * a blocking dialog and register a broadcast receiver, which finishes the action when a done or
 * cancel broadcast arrives.
 */
package com.app.resource.activities.cloud.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.cloud.util.AppSettings;
import app.cloud.util.FileUtils2;
import app.cloud.util.ViewUtils;

import app.cloud2.OneDriveManager;

import butterknife.BindView;

import com.app.resource.activities.cloud.FolderPickerDialog;
import com.app.resource.activities.cloud.adapter.SelectableFileAdapter;
import com.app.resource.adapters.BaseFileAdapter;
import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.controller.models.CloudFileUpload;
import com.app.resource.controller.models.FileCloudInfo;
import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.models.onedrive.FileOneDrive;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.utils.MyUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudOneDriveFragment extends BaseCloudFragment implements OnItemClickListener {

    /**
     * Holds the last non-null list handed to showOneDriveFiles. The adapter only holds
     * FileCloudInfo copies, so toFileOneDrive searches this list by id to get the original items
     * back.
     */
    private List<FileOneDrive> oneDriveFiles = new ArrayList<>();
    /**
     * Created in setListeners. Many handlers use it without a null check, so they rely on initView
     * having run first.
     */
    private OneDriveManager presenter;
    /**
     * Holds the two download broadcast actions. It is reused each time showDownloadDialog
     * registers downloadReceiver.
     */
    private IntentFilter intentFilter;
    /**
     * Whether this dialog is showing decides if dismissDownloadDialog also unregisters the
     * receiver.
     */
    private androidx.appcompat.app.AlertDialog progressDialog;

    @BindView(R.id.rv_cloud_one_drive)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    @BindView(R.id.empty_title_view)
    TextView emptyTitle;
    @BindView(R.id.srl_cloud_one_drive)
    SwipeRefreshLayout swipeRefreshCloudOneDrive;
    @BindView(R.id.button_create_folder)
    FloatingActionButton buttonCreateFolder;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_cloud_one_drive;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // setListeners must run first because it creates the presenter and starts loading the
        // folder.
        setListeners();
        initViews(rootView);
    }

    private void setListeners() {
        buttonCreateFolder.setOnClickListener(v -> showCreate());
        swipeRefreshCloudOneDrive.setOnRefreshListener(() -> {
            // No reload happens while items are selected, so a refresh cannot replace the list
            // under a selection. The spinner is stopped at once in every case, so it does not
            // track the load.
            if (presenter != null && (fileAdapter == null || !fileAdapter.isSelectionMode())) {
                presenter.openFolder(getCurrentFolderId(), false);
            }
            swipeRefreshCloudOneDrive.setRefreshing(false);
        });

        intentFilter = new IntentFilter();
        intentFilter.addAction("CLOUD_FILE_DOWNLOAD_DONE");
        intentFilter.addAction("CLOUD_FILE_DOWNLOAD_CANCEL");

        // The fragment is passed as the callback target, and connectAndLoadFolder starts the first
        // listing.
        presenter = new OneDriveManager(getActivity(), null, this, cloudController);
        presenter.connectAndLoadFolder();
    }

    private void setupAdapter() {
        if (getActivity() == null) {
            return;
        }
        // Grid mode gets its column count from ViewUtils for the "file" kind. List mode uses a
        // plain vertical layout.
        recyclerView.setLayoutManager(isGridViewEnabled() ?
                new GridLayoutManager(getContext(), ViewUtils.getColumnCount(getActivity(), "file")) :
                new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A new adapter is built on every call, from refreshList when none exists yet and from
        // setGridMode, so the old adapter's state is dropped.
        fileAdapter = new SelectableFileAdapter(getActivity(), toFileInfoList(), this);
        fileAdapter.setGridMode(isGridViewEnabled());
        fileAdapter.setFileType(null);
        fileAdapter.setLongClickEnabled(true);
        ((SelectableFileAdapter) fileAdapter).setSelectionListener(selectionListener);
        recyclerView.setAdapter(fileAdapter);
    }

    private void registerDownloadReceiver() {
        // Any exception is swallowed, so a failed registration leaves the dialog open with no
        // receiver listening.
        try {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the app.
            getActivity().registerReceiver(downloadReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
        }
    }

    private void unregisterDownloadReceiver() {
        // onPause calls this even when nothing is registered. Android then throws
        // IllegalArgumentException, which this catch absorbs.
        try {
            getActivity().unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast first ends the action mode. DONE then runs the follow-up
            // action and closes the dialog, while CANCEL only closes the dialog.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (actionMode != null) {
                actionMode.finish();
            }
            switch (intent.getAction()) {
                case "CLOUD_FILE_DOWNLOAD_DONE":
                    // The extra carries the local path, the file id and the follow-up action that
                    // was chosen.
                    CloudFileDownload cloudFileDownload = (CloudFileDownload) intent.getSerializableExtra("CLOUD_FILE_DOWNLOAD");
                    handleDownloadDone(cloudFileDownload);
                    dismissDownloadDialog();
                    break;
                case "CLOUD_FILE_DOWNLOAD_CANCEL":
                    dismissDownloadDialog();
                    break;
            }
        }
    };

    /**
     * Download file and take action when done
     *
     * @param action One of:
     *               ""                 -> just download the file
     *               "open_when_done"   -> After download. open the file
     *               "share_when_done"  -> after download. share the file
     */
    private void downloadFile(FileOneDrive file, String action) {
        if (MyUtils.noInternet()) {
            return;
        }
        // Only plain downloads (action "") ask before overwriting a copy that already exists at
        // the manager's local path. Open and share downloads start at once, because their callers
        // have already checked for a local copy.
        if (new File(presenter.localPathOf(file)).exists() && "".equals(action)) {
            String message = getString(R.string.lbl_confirm_download_file_exist);
            FileUtils2.showConfirmDialog(getActivity(), message, getString(R.string.txt_download),
                    (dialog, which) -> presenter.downloadWithConfirm(file, action));
        } else {
            presenter.downloadWithConfirm(file, action);
            // Only open and share need the waiting dialog, because their follow-up runs later from
            // the broadcast.
            if (!"".equals(action)) {
                showDownloadDialog(file);
            }
        }
    }

    private void handleDownloadDone(CloudFileDownload download) {
        File file = new File(download.local_path);
        // If nothing exists at the reported path, the follow-up action is skipped.
        if (!file.exists()) {
            return;
        }
        // A plain download ("") matches no case and ends here.
        switch (download.action_when_done) {
            case "open_when_done":
                openLocalFile(download.file_id, file);
                break;
            case "share_when_done":
                FileUtils2.shareFile(getActivity(), download.local_path);
                break;
        }
    }

    private void showDownloadDialog(FileOneDrive file) {
        // An open dialog is closed first, which also unregisters the receiver, so registering it
        // again below does not stack.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissDownloadDialog();
        }
        registerDownloadReceiver();
        // The dialog cannot be cancelled by back or an outside tap. The negative button only
        // closes it, so the receiver stays registered and the open or share still runs when DONE
        // arrives.
        progressDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setMessage(R.string.message_downloading_file)
                .setCancelable(false)
                .setNegativeButton(R.string.button_background, (dialog, which) -> {
                })
                .show();
    }

    private void dismissDownloadDialog() {
        // The receiver is unregistered only while the dialog is showing. Otherwise it stays
        // registered until onPause.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            unregisterDownloadReceiver();
        }
    }

    private void refreshList() {
        if (fileAdapter == null) {
            // The first call builds the adapter. Later calls only swap its data, which keeps the
            // layout manager.
            setupAdapter();
        } else {
            fileAdapter.updateFiles(toFileInfoList());
        }
        if (oneDriveFiles.isEmpty()) {
            // INVISIBLE keeps the list's layout space while the empty view is shown in its place.
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
        attachScrollHider(recyclerView, buttonCreateFolder);
    }

    private void updateLayoutManager() {
        if (getContext() == null || fileAdapter == null) {
            return;
        }
        // Reads the grid setting again from ViewUtils. The adapter is set again after the layout
        // manager changes, so items are laid out in the new mode.
        boolean grid = ViewUtils.isGridView(getContext());
        recyclerView.setLayoutManager(!grid ? new LinearLayoutManager(getContext()) :
                new GridLayoutManager(getContext(), ViewUtils.getColumnCount(getContext(), "file")));
        fileAdapter.setGridMode(grid);
        recyclerView.setAdapter(fileAdapter);
    }

    /**
     * Keeps the order of oneDriveFiles. An item counts as a directory when its folder facet is
     * non-null. A date that fails to parse leaves modifyTime at its default. Only files get a
     * thumbnail, taken from the large URL of the first thumbnail set, and any failure there leaves
     * none.
     */
    private List<FileInfo> toFileInfoList() {
        List<FileInfo> list = new ArrayList<>();
        FileCloudInfo f;
        for (FileOneDrive file : oneDriveFiles) {
            f = new FileCloudInfo();
            f.id = file.id;
            f.isDirectory = file.folder != null;
            f.setName(file.name);
            try {
                f.modifyTime = FileUtils2.parseIsoDate(file.lastModifiedDateTime);
            } catch (Exception e) {
            }
            if (!f.isDirectory) {
                try {
                    if (file.thumbnails != null && file.thumbnails.size() > 0) {
                        f.thumbnailPath = file.thumbnails.get(0).getLarge().getUrl();
                    }
                } catch (Exception e) {
                }
            }
            list.add(f);
        }
        return list;
    }

    /**
     * Maps a single item the same way as toFileInfoList. onFileLongClick uses it to push a folder
     * onto the path.
     */
    private FileCloudInfo toFileCloudInfo(FileOneDrive file) {
        FileCloudInfo f = new FileCloudInfo();
        f.id = file.id;
        f.isDirectory = file.folder != null;
        f.setName(file.name);
        try {
            f.modifyTime = FileUtils2.parseIsoDate(file.lastModifiedDateTime);
        } catch (Exception e) {
        }
        if (!f.isDirectory) {
            try {
                if (file.thumbnails != null && file.thumbnails.size() > 0) {
                    f.thumbnailPath = file.thumbnails.get(0).getLarge().getUrl();
                }
            } catch (Exception e) {
            }
        }
        return f;
    }

    private FileOneDrive toFileOneDrive(FileCloudInfo info) {
        // A linear search by id that returns null when the id is not in the current list, for
        // example after a reload. onDownload skips null results, but the other callers pass them
        // on.
        for (FileOneDrive f : oneDriveFiles) {
            if (f.id.equals(info.id)) {
                return f;
            }
        }
        return null;
    }

    @Override
    void createFolder(String path) {
        // Creates the folder inside whichever folder is on top of the path stack, or inside
        // "root".
        presenter.createFolder(getCurrentFolderId(), path);
    }

    @Override
    public void setGridMode(boolean isGrid) {
        // The isGrid argument is ignored because setupAdapter reads isGridViewEnabled itself.
        setupAdapter();
    }

    @Override
    public void showOneDriveFiles(String parentId, String accessToken, boolean success, List<FileOneDrive> oneDriveFiles) {
        super.showOneDriveFiles(parentId, accessToken, success, oneDriveFiles);
        // A null list leaves the current contents shown. A non-null list is copied into the cache,
        // so later changes to the caller's list do not affect it.
        if (oneDriveFiles == null) {
            return;
        }
        buttonCreateFolder.setVisibility(View.VISIBLE);
        this.oneDriveFiles.clear();
        this.oneDriveFiles.addAll(oneDriveFiles);
        refreshList();
    }

    @Override
    public void onMoveTo(List<FileInfo> files) {
        // Nothing happens until the manager is ready, so no picker opens before a connection
        // exists.
        if (!presenter.isReady()) {
            return;
        }
        FolderPickerDialog dialog = FolderPickerDialog.newInstance("ONE_DRIVE",
                "ONE_DRIVE", files, presenter);
        // Request code 1012 marks a move result and 1011 a copy result for this target fragment.
        dialog.setTargetFragment(this, 1012);
        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onCopyTo(List<FileInfo> files) {
        if (!presenter.isReady()) {
            return;
        }
        FolderPickerDialog dialog = FolderPickerDialog.newInstance("ONE_DRIVE",
                "ONE_DRIVE", files, presenter);
        dialog.setTargetFragment(this, 1011);
        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutManager();
    }

    @Override
    public void onDeleteConfirmed(List<FileInfo> files) {
        List<FileOneDrive> oneDriveList = new ArrayList<>();
        for (FileInfo file : files) {
            oneDriveList.add(toFileOneDrive((FileCloudInfo) file));
        }
        presenter.deleteItems(oneDriveList);
    }

    @Override
    public void onInternetLost() {
        // Stops a listing that is running when connectivity drops. onInternetAvailable reconnects
        // and reloads.
        presenter.cancelListFiles();
    }

    @Override
    public void onInternetAvailable() {
        if (presenter != null) {
            presenter.connectAndLoadFolder();
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void dismissActionMode() {
        super.dismissActionMode();
        if (fileAdapter != null) {
            // Rebuilds the adapter items from the cached list after the action mode closes.
            fileAdapter.updateFiles(toFileInfoList());
        }
    }

    public void onFileLongClick(FileOneDrive file) {
        // The folder is pushed onto the path only when openFolder accepts the request and returns
        // true, so the path stays in step with what is opened.
        if (presenter.openFolder(file.id, true)) {
            pushFolder(toFileCloudInfo(file));
        }
    }

    public void onFileClick(FileOneDrive file) {
        if (file == null) {
            return;
        }
        openFile(file);
    }

    private void openFile(FileOneDrive file) {
        File f = new File(presenter.localPathOf(file));
        // The check order is: the app download folder by name, then the manager's local path, then
        // a download that opens when done. For example, an existing "a.pdf" in the download folder
        // is opened even if the manager also has a copy.
        File local = new File(AppSettings.getDownloadPath(getActivity()), file.name);
        if (local.exists()) {
            openLocalFile(file.id, local);
        } else if (f.exists()) {
            openLocalFile(file.id, f);
        } else {
            downloadFile(file, "open_when_done");
        }
    }

    @Override
    public void showRootFolder() {
        // "root" is also the id that getCurrentFolderId returns when the path stack is empty.
        presenter.openFolder("root", true);
    }

    @Override
    String getCurrentFolderId() {
        if (pathStack != null && !pathStack.isEmpty()) {
            // The top of the stack is the folder currently on screen.
            return pathStack.lastElement().id;
        }
        return "root";
    }

    @Override
    public void setListMode(boolean isCurrentMode) {
        // Reloads only when this fragment becomes the current mode.
        if (isCurrentMode && presenter != null) {
            presenter.openFolder(getCurrentFolderId(), false);
        }
    }

    @Override
    public void onRefreshList(Bundle extras) {
        super.onRefreshList(extras);
        // Only a OneDrive upload into the folder on screen triggers a reload. Other uploads are
        // ignored.
        if (extras.containsKey("CLOUD_FILE_UPLOAD")) {
            CloudFileUpload cloudFileUpload = (CloudFileUpload) extras.getSerializable("CLOUD_FILE_UPLOAD");
            if (cloudFileUpload.type.equals("ONE_DRIVE")
                    && cloudFileUpload.item_id.equals(getCurrentFolderId())) {
                presenter.openFolder(getCurrentFolderId(), false);
            }
        }
    }

    @Override
    protected void loadFolder(FileCloudInfo folder) {
        // Base-class navigation opens the folder with the same flag as onFileLongClick uses.
        presenter.openFolder(folder.id, true);
    }

    @Override
    public void moveFiles(FileInfo dest, List<String> filePaths) {
        // Uploads the local paths into the destination folder's id.
        presenter.uploadFiles(((FileCloudInfo) dest).id, filePaths);
    }

    @Override
    public void onDelete(List<FileInfo> files) {
        super.onDelete(files);
    }

    @Override
    public void onRename(FileInfo file) {
        super.onRename(file);
    }

    @Override
    public void onRenameConfirmed(FileInfo file, String newName) {
        presenter.renameItem(((FileCloudInfo) file).id, newName);
    }

    @Override
    public void onOpen(FileInfo file) {
        // Directories go through onFileLongClick, which opens the folder and pushes it onto the
        // path. Files are opened locally or downloaded.
        if (file.isDirectory) {
            onFileLongClick(toFileOneDrive((FileCloudInfo) file));
        } else {
            onFileClick(toFileOneDrive((FileCloudInfo) file));
        }
    }

    @Override
    public void onShare(FileInfo file) {
        shareFile(toFileOneDrive((FileCloudInfo) file));
    }

    private void shareFile(FileOneDrive file) {
        // Only the manager's local path is checked here. The download folder that openFile also
        // searches is not checked.
        File f = new File(presenter.localPathOf(file));
        if (f.exists()) {
            FileUtils2.shareFile(getActivity(), f.getPath());
        } else {
            downloadFile(file, "share_when_done");
        }
    }

    @Override
    public void onDownload(List<FileInfo> files) {
        List<FileOneDrive> filesDownload = new ArrayList<>();
        // Counts the selected items whose name already exists locally, and the count prefixes the
        // message: 1 uses the single-file text, 3 gives "3" plus the plural text. Confirming
        // downloads the whole list, including items without a local copy.
        int countExists = 0;
        for (FileInfo file : files) {
            FileOneDrive downFile = toFileOneDrive((FileCloudInfo) file);
            if (downFile == null) {
                continue;
            }
            filesDownload.add(downFile);
            if (fileExistsLocally(downFile.name)) {
                countExists++;
            }
        }
        if (countExists > 0) {
            String message = String.valueOf(countExists) +
                    (countExists == 1 ? getString(R.string.lbl_confirm_download_1_file_exist) :
                            getString(R.string.lbl_confirm_download_n_files_exist));
            FileUtils2.showConfirmDialog(getActivity(), message, getString(R.string.txt_download),
                    (dialog, which) -> presenter.downloadFiles(filesDownload));
        } else {
            presenter.downloadFiles(filesDownload);
        }
    }

    @Override
    public void copyFiles(List<FileInfo> files, FileInfo dest) {
        super.copyFiles(files, dest);
        // Each source item is looked up in the cached list by id, and the copy targets the
        // destination's id.
        String destId = ((FileCloudInfo) dest).id;
        List<FileOneDrive> driveFiles = new ArrayList<>();
        for (FileInfo file : files) {
            driveFiles.add(toFileOneDrive((FileCloudInfo) file));
        }
        presenter.copyItems(destId, driveFiles);
    }

    @Override
    public void removeFromCloud(List<FileInfo> files, FileInfo dest) {
        super.removeFromCloud(files, dest);
        String destId = ((FileCloudInfo) dest).id;
        // The move uses the ids taken directly from the FileInfo items, with no lookup in the
        // cached list.
        List<String> srcIds = new ArrayList<>();
        for (FileInfo file : files) {
            srcIds.add(((FileCloudInfo) file).id);
        }
        presenter.moveItems(destId, srcIds);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1008 reloads the current folder without pushing onto the path.
        if (requestCode == 1008 && presenter != null) {
            presenter.openFolder(getCurrentFolderId(), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also runs when no receiver is registered, and the catch in unregisterDownloadReceiver
        // absorbs that case.
        unregisterDownloadReceiver();
    }

    @Override
    String getCloudType() {
        // This same type string is matched in onRefreshList and passed to FolderPickerDialog.
        return "ONE_DRIVE";
    }

    @Override
    public void onUpload(FileInfo dest) {
        super.onUpload(dest);
    }
}
