/*
 * Shows the contents of a Box folder as a list or grid and turns user actions on its entries into
 * calls on a BoxCloudManager presenter. The presenter returns folder listings through
 * showBoxFiles, which replaces the cached boxItems. The adapter gets FileCloudInfo copies of those
 * items, and each later action maps a FileInfo back to its BoxItem by id. The folder on screen is
 * the top of the inherited pathStack. Opening or sharing a file with no local copy downloads it
 * under a modal dialog, and a broadcast receiver carries out the open or share when the download
 * finishes.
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

import app.cloud2.BoxCloudManager;
import app.cloud.util.AppSettings;
import app.cloud.util.FileUtils2;
import app.cloud.util.ViewUtils;

import butterknife.BindView;

import com.app.resource.activities.cloud.FolderPickerDialog;
import com.app.resource.activities.cloud.adapter.SelectableFileAdapter;
import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.controller.models.CloudFileUpload;
import com.app.resource.controller.models.FileCloudInfo;
import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.app.resource.models.actionfile.FileInfo;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.utils.MyUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudBoxFragment extends BaseCloudFragment implements OnItemClickListener {
    private BoxCloudManager presenter;
    /**
     * Latest listing from the presenter, replaced as a whole by showBoxFiles. findBoxItem and
     * toFileInfos read it, so lookups succeed only for items in the folder now shown.
     */
    private List<BoxItem> boxItems = new ArrayList<>();
    /**
     * Set in setupListeners with the download done and cancel actions, and used each time the
     * receiver is registered.
     */
    private IntentFilter intentFilter;
    /**
     * Download progress dialog; dismissDialog also unregisters the receiver when it closes this
     * dialog.
     */
    private AlertDialog dialog;
    // Handles the result of a download started with an action to run when done
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;
            // Any open selection mode is ended first, so the list has left selection state before
            // the result is handled.
            if (actionMode != null)
                actionMode.finish();
            // On done, the open or share requested for the download runs and then the dialog
            // closes; on cancel, only the dialog closes.
            switch (intent.getAction()) {
                case "CLOUD_FILE_DOWNLOAD_DONE":
                    CloudFileDownload file = (CloudFileDownload) intent.getSerializableExtra("CLOUD_FILE_DOWNLOAD");
                    handleDownloadResult(file);
                    dismissDialog();
                    break;
                case "CLOUD_FILE_DOWNLOAD_CANCEL":
                    dismissDialog();
                    break;
            }
        }
    };
    @BindView(R.id.rv_cloud_box)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    @BindView(R.id.empty_title_view)
    TextView emptyTitle;
    @BindView(R.id.srl_cloud_box)
    SwipeRefreshLayout swipeRefreshCloudBox;
    @BindView(R.id.button_create_folder)
    FloatingActionButton buttonCreate;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_cloud_box;
    }

    @Override
    protected void initView(Bundle view) {
        // The presenter must exist before setupListeners runs, because that method calls
        // showRootFolder, which loads the root folder through it.
        presenter = new BoxCloudManager(getActivity(), null, this, cloudController);
        setupListeners();
        initViews(rootView);
    }

    @Override
    public void onShare(FileInfo fileInfo) {
        // Shares the local copy if one exists; otherwise the file is downloaded first with the
        // share action.
        openFile((BoxFile) findBoxItem(fileInfo));
    }

    @Override
    public void onOpen(FileInfo file) {
        // Folders are opened inside the fragment; files are opened from a local copy or downloaded
        // first.
        if (file.isDirectory) {
            navigateToFolder((BoxFolder) findBoxItem(file));
        } else {
            onFileClicked((BoxFile) findBoxItem(file));
        }
    }

    @Override
    public void onRenameConfirmed(FileInfo from, String to) {
        // findBoxItem yields null when the id is not in the current listing.
        presenter.renameItem(findBoxItem(from), to);
    }

    @Override
    public void onDeleteConfirmed(List<FileInfo> files) {
        // Each selected entry is mapped back to its BoxItem by id, keeping the selection's order.
        List<BoxItem> objects = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            objects.add(findBoxItem(files.get(i)));
        }
        presenter.deleteItems(objects);
    }

    /**
     * Counts the selected files whose names already exist locally so the user can confirm before
     * downloading them again. For example, two existing files give a message starting "2 "
     * followed by the plural string, and all downloads start only after confirmation. With none
     * existing, they start at once.
     */
    @Override
    public void onDownload(List<FileInfo> files) {
        List<BoxFile> items = new ArrayList<>();
        int total = 0;
        for (FileInfo file : files) {
            // Each selected item is cast to BoxFile, so the selection is expected to hold files
            // only.
            BoxFile item = (BoxFile) findBoxItem(file);
            items.add(item);
            if (fileExistsLocally(item.getName())) {
                total++;
            }
        }
        if (total > 0) {
            String message = total + " ";
            message += total == 1 ? getString(R.string.lbl_confirm_download_1_file_exist) : getString(R.string.lbl_confirm_download_n_files_exist);
            FileUtils2.showConfirmDialog(getActivity(), message, getString(R.string.txt_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.prepareDownloads(items);
                }
            });
        } else {
            presenter.prepareDownloads(items);
        }
    }

    @Override
    public void onMoveTo(List<FileInfo> objects) {
        // Does nothing offline. The picker gets the presenter so it can browse Box folders, and
        // its request code differs from the one in onCopyTo so the two results can be told apart.
        if (!presenter.isOnline()) return;
        FolderPickerDialog dialog = FolderPickerDialog.newInstance("BOX", "BOX", objects, presenter);
        dialog.setTargetFragment(this, 1012);
        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    public void onCopyTo(List<FileInfo> objects) {
        if (!presenter.isOnline()) return;
        FolderPickerDialog dialog = FolderPickerDialog.newInstance("BOX", "BOX", objects, presenter);
        dialog.setTargetFragment(this, 1011);
        dialog.show(getActivity().getSupportFragmentManager(), null);
    }

    @Override
    protected void loadFolder(FileCloudInfo item) {
        presenter.loadFolder(item.id, true);
    }

    @Override
    void createFolder(String name) {
        presenter.createFolder(getCurrentFolderId(), name);
    }

    public void navigateToFolder(BoxFolder info) {
        // The folder is pushed onto the path stack only when the presenter accepts the load, so a
        // refused load leaves the current folder unchanged.
        boolean success = presenter.loadFolder(info.getId(), true);
        if (success) {
            pushFolder(toFileCloudInfo(info));
        }
    }

    public void onFileClicked(BoxFile file) {
        openDownloadedFile(file);
    }

    @Override
    public void onInternetLost() {
        // Guarded because connectivity can change before initView has created the presenter.
        if (presenter != null) {
            presenter.cancelSearch();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the resultCode, the current folder is reloaded with false as the second
        // argument when request code 1008 returns.
        if (requestCode == 1008) {
            if (presenter != null) {
                presenter.loadFolder(getCurrentFolderId(), false);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = super.onBackPressed();
        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutManager();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The download receiver is registered only between onResume and onPause, so broadcasts
        // sent while the fragment is paused do not reach it.
        unregisterDownloadReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerDownloadReceiver();
    }

    @Override
    public void onInternetAvailable() {
        if (presenter != null) {
            // Waits one second after connectivity returns before reloading the current folder.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.loadFolder(getCurrentFolderId(), true);
                }
            }, 1000);
        }
    }

    @Override
    protected void showRootFolder() {
        presenter.loadFolder("0", true);
    }

    @Override
    String getCloudType() {
        return "BOX";
    }

    @Override
    String getCurrentFolderId() {
        // The top of the path stack is the current folder. A missing or empty stack means the
        // root, "0", the same id that showRootFolder loads.
        if (pathStack == null || pathStack.isEmpty()) return "0";
        return pathStack.lastElement().id;
    }

    @Override
    public void setGridMode(boolean enabled) {
        // The argument is ignored, because setupAdapter reads the grid setting itself and rebuilds
        // the layout manager and adapter.
        setupAdapter();
    }

    @Override
    public void dismissActionMode() {
        super.dismissActionMode();
        if (fileAdapter != null) {
            // After selection mode ends, the adapter gets fresh FileCloudInfo copies of boxItems.
            fileAdapter.updateFiles(toFileInfos());
        }
    }

    @Override
    public void showBoxFiles(String folderId, boolean foldersOnly, List<BoxItem> items) {
        super.showBoxFiles(folderId, foldersOnly, items);
        // A null listing leaves the current list and the create button as they are.
        if (items == null) return;
        buttonCreate.show();
        boxItems.clear();
        boxItems.addAll(items);
        refreshList();
    }

    @Override
    public void removeFromCloud(List<FileInfo> src, FileInfo to) {
        super.removeFromCloud(src, to);
        // The target must be a FileCloudInfo. Its id and the resolved BoxItems are passed to
        // processItems.
        String folder_id = ((FileCloudInfo) to).id;
        List<BoxItem> files = new ArrayList<BoxItem>();
        for (FileInfo file : src) {
            files.add(findBoxItem(file));
        }

        presenter.processItems(folder_id, files);
    }

    @Override
    public void moveFiles(FileInfo src, List<String> to) {
        // The first argument supplies the Box folder id, and the second is the list passed
        // unchanged to uploadFiles.
        presenter.uploadFiles(((FileCloudInfo) src).id, to);
    }

    @Override
    public void copyFiles(List<FileInfo> src, FileInfo to) {
        super.copyFiles(src, to);
        String folder_id = ((FileCloudInfo) to).id;
        List<BoxItem> files = new ArrayList<BoxItem>();
        for (FileInfo file : src) {
            files.add(findBoxItem(file));
        }

        presenter.copyItems(folder_id, files);
    }

    @Override
    public void setListMode(boolean grid) {
        super.setListMode(grid);
        // Only the grid case reloads the current folder.
        if (grid) {
            presenter.loadFolder(getCurrentFolderId(), false);
        }
    }

    private FileCloudInfo toFileCloudInfo(BoxItem entry) {
        FileCloudInfo file = new FileCloudInfo();
        file.id = entry.getId();
        file.setName(entry.getName());
        file.isDirectory = entry instanceof BoxFolder;
        // modifyTime keeps its default when Box gives no modification date.
        if (entry.getModifiedAt() != null)
            file.modifyTime = entry.getModifiedAt().getTime();
        return file;
    }

    private BoxItem findBoxItem(FileInfo file) {
        // Runs a linear search by id over the current listing and returns null when nothing
        // matches, for example for an item from a folder no longer shown. The argument must be a
        // FileCloudInfo.
        FileCloudInfo item = (FileCloudInfo) file;
        for (BoxItem entry : boxItems) {
            if (entry.getId().equals(item.id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Builds new FileCloudInfo objects on each call, using the same field mapping as
     * toFileCloudInfo.
     */
    private List<FileInfo> toFileInfos() {
        List<FileInfo> files = new ArrayList<>();
        for (BoxItem entry : boxItems) {
            FileCloudInfo item = new FileCloudInfo();
            item.id = entry.getId();
            item.setName(entry.getName());
            item.isDirectory = entry instanceof BoxFolder;
            if (entry.getModifiedAt() != null)
                item.modifyTime = entry.getModifiedAt().getTime();
            files.add(item);
        }
        return files;
    }

    private void openFile(BoxFile file) {
        String path = presenter.getLocalPath(file);
        File localFile = new File(path);
        if (localFile.exists()) {
            FileUtils2.shareFile(getActivity(), localFile.getPath());
        } else {
            // handleDownloadResult performs the share when the done broadcast arrives.
            downloadWithAction(file, "share_when_done");
        }
    }

    private void openDownloadedFile(BoxFile file) {
        String path = presenter.getLocalPath(file);
        File localFile = new File(path);
        // A copy in the user's download folder, found by file name, takes priority over the
        // presenter's local path. The file is downloaded with the open action only when neither
        // exists.
        File downloadedFile = new File(AppSettings.getDownloadPath(getActivity()), file.getName());
        if (downloadedFile.exists()) {
            openLocalFile(file.getId(), downloadedFile);
        } else if (localFile.exists()) {
            openLocalFile(file.getId(), localFile);
        } else {
            downloadWithAction(file, "open_when_done");
        }
    }

    private void downloadWithAction(final BoxFile file, final String action) {
        // Returns silently when offline.
        if (MyUtils.noInternet()) return;
        File localFile = new File(presenter.getLocalPath(file));
        // The confirmation appears only for a plain download (empty action) whose local copy
        // already exists. Downloads with an action skip it and show the blocking progress dialog
        // instead.
        if (localFile.exists() && "".equals(action)) {
            FileUtils2.showConfirmDialog(getActivity(), getString(R.string.lbl_confirm_download_file_exist), getString(R.string.txt_download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    presenter.downloadFile(file, action);
                }
            });
        } else {
            presenter.downloadFile(file, action);
            if (!"".equals(action))
                showDownloadDialog();
        }
    }

    private void setupListeners() {
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreate();
            }
        });

        // The first listing request therefore goes out during initView.
        showRootFolder();

        swipeRefreshCloudBox.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does not reload while items are selected. Either way the spinner
                // stops at once instead of when the load ends.
                if (presenter != null && (fileAdapter == null || !fileAdapter.isSelectionMode()))
                    presenter.loadFolder(getCurrentFolderId(), false);
                swipeRefreshCloudBox.setRefreshing(false);
            }
        });
        intentFilter = new IntentFilter();
        intentFilter.addAction("CLOUD_FILE_DOWNLOAD_DONE");
        intentFilter.addAction("CLOUD_FILE_DOWNLOAD_CANCEL");
    }

    private void setupAdapter() {
        // Returns early when the fragment is detached.
        if (getActivity() == null) return;
        final RecyclerView.LayoutManager layoutManager;
        final Context context = getContext();
        if (!isGridViewEnabled()) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            // The column count comes from ViewUtils for the "file" view type.
            int columns = ViewUtils.getColumnCount(getActivity(), "file");
            layoutManager = new GridLayoutManager(context, columns);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // A new adapter is built from boxItems on each call, so switching view mode drops the
        // previous adapter instance.
        fileAdapter = new SelectableFileAdapter(getActivity(), toFileInfos(), this);
        fileAdapter.setGridMode(isGridViewEnabled());
        fileAdapter.setFileType(null);
        fileAdapter.setLongClickEnabled(true);
        ((SelectableFileAdapter) fileAdapter).setSelectionListener(selectionListener);
        recyclerView.setAdapter(fileAdapter);
    }

    @Override
    public void onRefreshList(Bundle extras) {
        // Refresh extras without an upload entry are ignored.
        if (extras.containsKey("CLOUD_FILE_UPLOAD")) {
            CloudFileUpload file = (CloudFileUpload) extras.getSerializable("CLOUD_FILE_UPLOAD");
            // Reloads only when the finished upload went to Box and into the folder now on screen.
            if (file.type.equals("BOX")) {
                String folder_id = file.folder_id;
                if (folder_id.equals(getCurrentFolderId())) {
                    presenter.loadFolder(folder_id, false);
                }
            }
        }
    }

    private void registerDownloadReceiver() {
        try {
            // Registered as not exported, so broadcasts from other apps do not reach it. Failures,
            // such as a detached fragment with no activity, are swallowed.
            getActivity().registerReceiver(downloadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {

        }
    }

    private void unregisterDownloadReceiver() {
        try {
            // Exceptions, such as those from unregistering a receiver that is not registered, are
            // ignored. This lets onPause and dismissDialog both call this method.
            getActivity().unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
    }

    private void refreshList() {
        // The adapter is created on the first listing and updated on later ones.
        if (fileAdapter == null) setupAdapter();
        else {
            fileAdapter.updateFiles(toFileInfos());
            fileAdapter.notifyDataSetChanged();
        }
        // The empty view takes the list's place when the folder has no entries, and the scroll
        // hider for the create button is attached again on each call.
        if (boxItems.isEmpty()) {
            recyclerView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
        attachScrollHider(recyclerView, buttonCreate);
    }

    private void updateLayoutManager() {
        if (getContext() == null || fileAdapter == null) return;
        RecyclerView.LayoutManager layoutManager;
        // The grid flag comes from ViewUtils here, not from isGridViewEnabled. The same adapter is
        // then attached again under the new layout manager.
        boolean isSwitching = ViewUtils.isGridView(getContext());
        if (!isSwitching) {
            layoutManager = new LinearLayoutManager(getContext());
        } else {
            int columns = ViewUtils.getColumnCount(getContext(), "file");
            layoutManager = new GridLayoutManager(getContext(), columns);
        }

        recyclerView.setLayoutManager(layoutManager);
        fileAdapter.setGridMode(isSwitching);
        recyclerView.setAdapter(fileAdapter);
    }

    private void handleDownloadResult(CloudFileDownload file) {
        File localFile = new File(file.local_path);
        // Does nothing if the downloaded file is missing. Any action other than open or share is
        // ignored.
        if (!localFile.exists()) return;
        switch (file.action_when_done) {
            case "open_when_done":
                openLocalFile(file.file_id, localFile);
                break;
            case "share_when_done":
                FileUtils2.shareFile(getActivity(), file.local_path);
                break;
        }
    }

    private void showDownloadDialog() {
        if (dialog != null && dialog.isShowing()) dismissDialog();
        // Unregistering and registering again makes the receiver active even if an earlier
        // dismissDialog removed it or the registration in onResume failed.
        unregisterDownloadReceiver();
        registerDownloadReceiver();
        // Back presses and outside touches cannot cancel the dialog. Its only button closes it
        // without cancelling the download, and the receiver stays registered to handle the result.
        dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.message_downloading_file)
                .setCancelable(false)
                .setNegativeButton(R.string.button_background, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void dismissDialog() {
        // The receiver is unregistered only when a dialog was showing, so it stays registered if
        // the dialog was already closed with the button.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            unregisterDownloadReceiver();
        }
    }
}
