/*
 * Base screen for browsing one cloud storage account folder by folder. A stack of FileCloudInfo
 * entries serves as the breadcrumb trail: pushFolder adds an entry, and the back and breadcrumb
 * controls pop entries before calling the provider's loadFolder or showRootFolder. Subclasses fill
 * in those hooks along with createFolder, getCurrentFolderId and getCloudType. Provider callbacks
 * store each listing that loads without error in a ListCache shared through CacheRegistry, and the
 * move, copy and remove helpers drop those entries so the listings are fetched again. Selecting
 * items starts a support ActionMode that drives bulk delete and the more-options popup. Create,
 * rename and upload dialogs check the name, then hand off to abstract or listener methods.
 */
package com.app.resource.activities.cloud.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.CloudFileMenu;
import app.cloud.FileActionListener;
import app.cloud.util.AppSettings;
import app.cloud.util.FileUtils;
import app.cloud.util.FileUtils2;
import app.cache.store.ListCache;
import app.cache.store.CacheRegistry;
import app.picker.ui.FilePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.app.resource.activities.base.BaseActivity;
import com.app.resource.activities.cloud.CloudFileListView;
import com.app.resource.activities.cloud.NetworkStateListener;
import com.app.resource.activities.cloud.DetailsCloudActivity;
import com.app.resource.activities.cloud.adapter.SelectableFileAdapter;
import com.app.resource.activities.cloud.adapter.StackPathsAdapter;
import com.app.resource.activities.main.MainActivity;
import com.app.resource.adapters.BaseFileAdapter;
import com.app.resource.controller.models.FileCloudInfo;
import com.app.resource.filemanager.listeners.OnItemClickListener;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.models.onedrive.FileOneDrive;
import com.app.resource.viewer.texteditor.TextEditorActivity;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.box.androidsdk.content.models.BoxItem;
import com.dropbox.core.v2.files.Metadata;
import com.google.android.utils.MyUtils;
import com.google.android.utils.base.LBaseFragment;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Views, the stack and the popup are created in initViews during onCreateView, so navigation
 * methods must not run before the view exists.
 */
public abstract class BaseCloudFragment extends LBaseFragment implements CloudFileListView, NetworkStateListener, OnItemClickListener, FileActionListener {

    ImageView homeButton;
    ImageView rootButton;
    RecyclerView folderList;
    ImageView backButton;

    /**
     * Index 0 is the first folder below the root, and an empty stack means the root is showing.
     * pathsAdapter renders this same instance, so every change is followed by
     * notifyDataSetChanged.
     */
    Stack<FileCloudInfo> pathStack;
    StackPathsAdapter pathsAdapter;
    /**
     * Sentinel breadcrumb index for the root, passed by rootButton to navigateToPathIndex.
     */
    private int rootPathId = -1;
    BaseFileAdapter fileAdapter;
    CloudFileMenu moreOptionsPopup;

    /**
     * Listing cache for this provider, looked up in onCreate by getCloudType.
     */
    ListCache cloudController;
    /**
     * Destination folder chosen in onUpload, kept across the picker round trip and cleared in
     * onActivityResult.
     */
    private FileCloudInfo pendingFile;
    /**
     * Non-null only while selection mode is showing; onDestroyActionMode resets it to null.
     */
    ActionMode actionMode;

    /**
     * Set only when the hosting context is DetailsCloudActivity, otherwise null; showCreate builds
     * its dialog on it.
     */
    public DetailsCloudActivity activity;

    /**
     * A new action mode starts when exactly one item is selected and saveSelection is false, and
     * it finishes at zero. The title then reads, for example, "1 item" or "3 items", using the
     * action mode started by an earlier call.
     */
    protected SelectableFileAdapter.OnSelectionChangedListener selectionListener = (selectedItemCount, saveSelection) -> {
        if (selectedItemCount == 1 && !saveSelection) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this.actionModeCallback);
        } else {
            if (selectedItemCount == 0) {
                if (actionMode != null) {
                    actionMode.finish();
                }
            }
        }
        if (selectedItemCount >= 1) {
            if (selectedItemCount == 1) {
                actionMode.setTitle("1 " + getString(R.string.lbl_item));
            } else {
                actionMode.setTitle(selectedItemCount + " " + getString(R.string.lbl_items));
            }
        }
    };

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.menu_select_item, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returns false because the menu stays as inflated in onCreateActionMode.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.more_selected:
                    // Anchors the popup to the toolbar's more item and passes every selected file.
                    moreOptionsPopup.showForFiles(getActivity().findViewById(R.id.more_selected), null, fileAdapter.getSelectedFiles());
                    return true;
                case R.id.delete_selected:
                    onDelete(fileAdapter.getSelectedFiles());
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Every finish() call ends here. Clearing the adapter's selection and nulling the
            // field lets other code see that no mode is active.
            fileAdapter.clearSelection();
            BaseCloudFragment.this.actionMode = null;
        }
    };

    /**
     * Loads the given folder's contents. It is called with the stack's top entry after the stack
     * changes.
     */
    protected abstract void loadFolder(FileCloudInfo fileInfo);

    /**
     * Called when the stack becomes empty.
     */
    protected abstract void showRootFolder();

    abstract void createFolder(String name);

    /**
     * Used as the parent for new files, as the upload target at the root, and as the folder whose
     * cache entry removeFromCloud drops.
     */
    abstract String getCurrentFolderId();

    /**
     * Key for CacheRegistry and for the editor intent. initViews chooses the root icon for four
     * known values.
     */
    abstract String getCloudType();

    /**
     * Case-insensitive match among non-directories only, so "Notes.TXT" matches "notes.txt".
     * Returns false when the adapter or its list is null.
     */
    private boolean hasFile(String name) {
        if (fileAdapter != null && fileAdapter.getFiles() != null) {
            for (FileInfo fi : fileAdapter.getFiles()) {
                if (fi.isDirectory) {
                    continue;
                }
                if (fi.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Same as hasFile but checks directories only.
     */
    private boolean hasFolder(String name) {
        if (fileAdapter != null && fileAdapter.getFiles() != null) {
            for (FileInfo fi : fileAdapter.getFiles()) {
                if (!fi.isDirectory) {
                    continue;
                }
                if (fi.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With stack [A,B], pops B and loads A. With [A], pops A and shows the root. With an empty
     * stack, finishes the host activity.
     */
    public void navigateBack() {
        if (pathStack.size() > 0) {
            //remove last path
            pathStack.pop();
            pathsAdapter.notifyDataSetChanged();
            if (pathStack.size() > 0) {
                FileCloudInfo parentPath = pathStack.lastElement();
                loadFolder(parentPath);
            } else {
                showRootFolder();
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * Shown only when MyUtils reports a connection. The typed name gets ".txt" appended.
     */
    public void showCreateFileDialog() {
        if (!MyUtils.noInternet()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(R.string.lbl_create_new_file);
            builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            // The input callback does nothing; the text is read in onPositive.
            builder.input(getString(R.string.lbl_input_file_name), "",
                    (dialog, input) -> {

                    });
            builder.negativeText(getString(R.string.cancel));
            builder.positiveText(getString(R.string.lbl_create));
            builder.onPositive((dialog, which) -> {
                String fileName = dialog.getInputEditText().getText().toString().trim();
                if (fileName.isEmpty()) {
                    ToastUtils.showShort(R.string.message_name_can_not_empty);
                } else if (fileName.length() > 250) {
                    ToastUtils.showShort(R.string.message_filename_too_long);
                } else {
                    String name = fileName + ".txt";
                    //check fileName
                    boolean isExist = false;
                    for (int i = 0; i < fileAdapter.getItemCount(); i++) {
                        FileInfo fileInfo = fileAdapter.getFileAt(i);
                        if (fileInfo.isDirectory) {
                            continue;
                        }
                        if (fileInfo.getName().equals(name)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {
                        ToastUtils.showShort(R.string.txt_file_exist);
                        return;
                    } else if (FileUtils.isValidFileName(fileName) && !hasFile(name)) {
                        // The file is not created here; the editor receives the parent id and the
                        // name.
                        openNewFileEditor(getCurrentFolderId(), name);
                    } else {
                        if (hasFile(name)) {
                            ToastUtils.showShort(R.string.txt_file_exist);
                        } else {
                            ToastUtils.showShort(getString(R.string.message_create_failed) + " " +
                                    fileName);
                        }
                    }
                }
            });
            MaterialDialog inputDialog = builder.build();
            // -2 is WRAP_CONTENT for width and height. It is set after build and before show.
            inputDialog.getWindow().setLayout(-2, -2);
            inputDialog.show();
        }
    }

    /**
     * Unlike the file dialog, there is no length limit and no suffix. Duplicates are found
     * case-insensitively through hasFolder.
     */
    public void showCreateFolderDialog() {
        if (!MyUtils.noInternet()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(R.string.lbl_create_new_folder);
            builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            builder.input(getString(R.string.lbl_input_folder_name), "",
                    (dialog, input) -> {

                    });
            builder.negativeText(getString(R.string.cancel));
            builder.positiveText(getString(R.string.lbl_create));
            builder.onPositive((dialog, which) -> {
                String fileName = dialog.getInputEditText().getText().toString().trim();
                if (fileName.isEmpty()) {
                    ToastUtils.showShort(R.string.message_name_can_not_empty);
                } else if (FileUtils.isValidFileName(fileName) && !hasFolder(fileName)) {
                    createFolder(fileName);
                } else {
                    if (hasFolder(fileName)) {
                        ToastUtils.showShort(R.string.txt_folder_exist);
                    } else {
                        ToastUtils.showShort(getString(R.string.message_create_failed) + " " +
                                fileName);
                    }
                }
            });
            builder.show();
        }
    }

    public void openCurrentFolderPicker() {
        if (!MyUtils.noInternet()) {
            // At the root there is no stack entry, so a placeholder carries the current folder id
            // and the path "root" as the upload target.
            if (pathStack.empty()) {
                FileCloudInfo emptyStack = new FileCloudInfo();
                emptyStack.id = getCurrentFolderId();
                emptyStack.setPath("root");
                onUpload(emptyStack);
            } else {
                onUpload(pathStack.lastElement());
            }
        }
    }

    @Override
    public void showGoogleDriveFiles(String parentId, boolean error, List<com.google.api.services.drive.model.File> files) {
        if (actionMode != null) {
            actionMode.finish();
        }

        if (!error) {
            cloudController.save(parentId, files);
        }
    }

    /**
     * The confirmation text is singular for one file and plural otherwise. Deletion happens only
     * after OK, through onDeleteConfirmed.
     */
    @Override
    public void onDelete(List<FileInfo> files) {
        if (!MyUtils.noInternet()) {
            String pleaseConfirm = files.size() == 1 ? getString(R.string.txt_confirm_delete_file)
                    : getString(R.string.txt_confirm_delete_mutil_file);
            new AlertDialog.Builder(getActivity())
                    .setMessage(pleaseConfirm)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onDeleteConfirmed(files);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onUpload(FileInfo info) {
        if (!MyUtils.noInternet()) {
            // Expects a FileCloudInfo; any other FileInfo fails at this cast.
            pendingFile = (FileCloudInfo) info;
            SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
            FilePicker filePicker = new FilePicker();
            // Targeting this fragment with request code 1009 routes the picker's result to
            // onActivityResult below.
            filePicker.setTarget(this);
            filePicker.setTitle(getString(R.string.button_pick));
            filePicker.setRequestCode(1009);
            filePicker.show();
        }
    }

    /**
     * Checks the app's download directory only, by exact file name.
     */
    public boolean fileExistsLocally(String fileName) {
        File localFile = new File(AppSettings.getDownloadPath(getActivity()), fileName);
        return localFile.exists();
    }

    @Override
    public void onRename(FileInfo info) {
        if (!MyUtils.noInternet()) {
            showRenameDialog(info);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // On RESULT_OK the picked local paths come from the "paths" extra. pendingFile is
            // cleared whether or not the pick succeeded.
            case 1009:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> files = data.getStringArrayListExtra("paths");
                    moveFiles(pendingFile, files);
                }
                pendingFile = null;
                break;
        }
    }

    /**
     * Always returns false after navigating back one level.
     */
    @Override
    public boolean onBackPressed() {
        navigateBack();
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Matches on the class name text before casting; for any other host, activity stays null.
        if (getContext().getClass().toString().contains("DetailsCloudActivity")) {
            activity = (DetailsCloudActivity) getContext();
        }
        // Runs before onCreateView, so subclasses must answer getCloudType this early.
        cloudController = CacheRegistry.getCache(getCloudType());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        initViews(rootView);

        return rootView;
    }

    @Override
    public void onItemClick(View v, int position) {
        // Only FileCloudInfo entries react. The row's more icon opens the popup for that single
        // file, and any other view opens it.
        FileInfo fileInfo = fileAdapter.getFileAt(position);
        if (fileInfo != null && fileInfo instanceof FileCloudInfo) {
            switch (v.getId()) {
                case R.id.item_more_option:
                    moreOptionsPopup.showForFiles(v, null, Arrays.asList(fileInfo));
                    break;
                default:
                    onOpen(fileInfo);
                    break;
            }
        }
    }

    /**
     * The field is prefilled with the old name. Empty or over-250-character names are rejected
     * before onRenameConfirmed.
     */
    public void showRenameDialog(FileInfo fileInfo) {
        final String oldFileName = fileInfo.getName();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(R.string.popup_rename);
        builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.input(getString(R.string.lbl_input_file_name), oldFileName,
                (dialog, input) -> {

                });
        builder.negativeText(getString(R.string.cancel));
        builder.positiveText(getString(R.string.popup_rename));
        builder.onPositive((dialog, which) -> {
            String fileName = dialog.getInputEditText().getText().toString().trim();
            if (fileName.isEmpty()) {
                ToastUtils.showShort(R.string.message_name_can_not_empty);
            } else if (fileName.length() > 250) {
                ToastUtils.showShort(R.string.message_filename_too_long);
            } else {
                onRenameConfirmed(fileInfo, fileName);
            }
        });
        MaterialDialog inputDialog = builder.build();
        // For "report.pdf", dotIndex is 6, so "report" is selected. For ".bashrc", dotIndex is 0
        // and nothing is selected. Folder names are never preselected.
        inputDialog.setOnShowListener(dialogInterface -> {
            // select the name without its extension
            if (!fileInfo.isDirectory) {
                int start = 0, end;
                int dotIndex = fileInfo.getName().lastIndexOf(".");
                if (dotIndex > 0) {
                    end = dotIndex;
                    inputDialog.getInputEditText().setSelection(start, end);
                }
            }
        });
        inputDialog.getWindow().setLayout(-2, -2);
        inputDialog.show();
    }

    protected void showCreate() {
        new AlertDialog.Builder(activity).setTitle(R.string.title_create_file_folder)
                .setItems(R.array.list_create_cloud, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions follow list_create_cloud: 0 new folder, 1 new text file, 2
                        // upload into the current folder.
                        switch (which) {
                            case 0:
                                showCreateFolderDialog();
                                break;
                            case 1:
                                showCreateFileDialog();
                                break;
                            case 2:
                                openCurrentFolderPicker();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Defaults to grid mode. Returns false when detached, and a failed preference read leaves the
     * default true.
     */
    public boolean isGridViewEnabled() {
        if (getContext() == null) {
            return false;
        }
        //as default file list mode
        boolean gridViewMode = true;
        try {
            gridViewMode = SPUtils.getInstance()
                    .getBoolean("GRID_VIEW", true);
        } catch (Exception e) {
        }
        return gridViewMode;
    }

    public void dismissActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Must run before any navigation, since it creates pathStack and pathsAdapter.
     */
    protected void initViews(View view) {
        //home button
        homeButton = view.findViewById(R.id.button_home);
        homeButton.setOnClickListener(v -> ((BaseActivity) getActivity()).unlockAndFinish());

        folderList = view.findViewById(R.id.list_folder);
        backButton = view.findViewById(R.id.button_back_parent);
        backButton.setOnClickListener(v -> {
            onBackPressed();
        });
        rootButton = view.findViewById(R.id.button_root);
        // An unrecognized cloud type keeps the layout's own icon.
        switch (getCloudType()) {
            case "GOOGLE_DRIVE":
                rootButton.setImageResource(R.drawable.ic_google);
                break;
            case "DROPBOX":
                rootButton.setImageResource(R.drawable.ic_dropbox);
                break;
            case "ONE_DRIVE":
                rootButton.setImageResource(R.drawable.ic_onedrive);
                break;
            case "BOX":
                rootButton.setImageResource(R.drawable.ic_box);
                break;
        }

        rootButton.setOnClickListener(v -> {
            prepareAction();
            // rootPathId is -1, so navigateToPathIndex clears the whole stack.
            navigateToPathIndex(rootPathId);
        });

        pathStack = new Stack<>();
        // The breadcrumb click reports the position of the tapped entry as which.
        pathsAdapter = new StackPathsAdapter(pathStack, (dialog, which) -> {
            prepareAction();
            navigateToPathIndex(which);
        });

        folderList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        folderList.setAdapter(pathsAdapter);

        moreOptionsPopup = new CloudFileMenu(getActivity(), this);
    }

    /**
     * Called before any navigation so that no selection survives into the next listing.
     */
    @Override
    public void prepareAction() {
        if (actionMode != null) {
            actionMode.finish();
        }
        if (fileAdapter != null) {
            fileAdapter.clearSelection();
        }
    }

    private void navigateToPathIndex(int index) {
        // With stack [A,B,C] and index 0, it pops until one entry is left, then loads A. An index
        // at the top pops nothing and reloads that folder.
        if (index == rootPathId) {
            pathStack.clear();
            pathsAdapter.notifyDataSetChanged();
            showRootFolder();
        } else {
            while (pathStack.size() > index + 1) {
                pathStack.pop();
            }
            pathsAdapter.notifyDataSetChanged();
            FileCloudInfo parentPath = pathStack.lastElement();
            loadFolder(parentPath);
        }
    }

    /**
     * The view starts visible, hides while scrolling down (dy > 0) and reappears on scrolling up
     * (dy < 0).
     */
    protected void attachScrollHider(RecyclerView listView, View view) {
        view.setVisibility(View.VISIBLE);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && view.isShown()) {
                    view.setVisibility(View.GONE);
                } else if (dy < 0 && !view.isShown()) {
                    view.setVisibility(View.VISIBLE);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Drops the cached listing of the destination folder so its next load fetches fresh contents.
     * The caller must pass a FileCloudInfo.
     */
    public void moveFiles(FileInfo file, List<String> selectedFiles) {
        String folderId = ((FileCloudInfo) file).id;
        cloudController.delete(folderId);
    }

    /**
     * Drops only the destination folder's cached listing.
     */
    public void copyFiles(List<FileInfo> items, FileInfo toFolder) {
        String folderId = ((FileCloudInfo) toFolder).id;
        cloudController.delete(folderId);
    }

    /**
     * Dropbox listings are cached under the cursor rather than a folder id.
     */
    @Override
    public void showDropboxFiles(String cursor, boolean error, List<Metadata> files) {
        if (actionMode != null) {
            actionMode.finish();
        }
        if (!error) {
            cloudController.save(cursor, files);
        }
    }

    @Override
    public void showOneDriveFiles(String parentId, String nextLink, boolean error, List<FileOneDrive> files) {
        if (actionMode != null) {
            actionMode.finish();
        }
        if (!error) {
            cloudController.save(parentId, files);
        }
    }

    /**
     * Only updates the breadcrumb and scrolls it to the new last entry; loading the folder is left
     * to the caller.
     */
    public void pushFolder(FileCloudInfo fileInfo) {
        pathStack.push(fileInfo);
        pathsAdapter.notifyDataSetChanged();
        folderList.scrollToPosition(pathStack.size() - 1);
    }

    void openLocalFile(String itemID, File file) {
        // A ".txt" document goes to the editor, and an archive opens MainActivity at its parent
        // directory. Anything else goes to the generic opener as a one-item list at index 0.
        if (FileUtils2.isDocumentFile(file.getName()) && file.getName().endsWith(".txt")) {
            openExistingFileEditor(itemID, file);
        } else if (FileUtils2.isArchiveFile(file.getName())) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setAction("ACTION_OPEN_FILE");
            intent.putExtra("KEY_PATH_FILE", file.getParent());
            ((BaseActivity) getActivity()).startActivityUnlocked(intent);
        } else {
            FileInfo info = new FileInfo(file.getPath(), file.getName());
            FileUtils2.openFile(getContext(), "file", Arrays.asList(info), 0, false);
        }
    }

    /**
     * Invalidates both the destination folder and the folder currently shown, since both listings
     * change.
     */
    public void removeFromCloud(List<FileInfo> items, FileInfo toFolder) {
        String folderId = ((FileCloudInfo) toFolder).id;
        cloudController.delete(folderId);
        String parentId = getCurrentFolderId();
        cloudController.delete(parentId);
    }

    @Override
    public void showBoxFiles(String parentId, boolean error, List<BoxItem> files) {
        if (actionMode != null) {
            actionMode.finish();
        }

        if (!error) {
            cloudController.save(parentId, files);
        }
    }

    @Override
    public void setListMode(boolean isList) {
        // Only switching to list mode ends the selection.
        if (isList) {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    public void onRefreshList(Bundle extras) {
    }

    /**
     * Starts the editor for a file that does not exist yet, with request code 1008 and this
     * fragment as the result target.
     */
    public final void openNewFileEditor(String parentId, String fileName) {
        Intent intent = new Intent(getActivity(), TextEditorActivity.class);
        intent.setAction("ACTION_NEW_CLOUD_FILE");
        intent.putExtra("CLOUD_TYPE", getCloudType());
        intent.putExtra("CLOUD_PARENT_PATH_ID", parentId);
        intent.putExtra("CLOUD_FILE_NAME", fileName);
        ((BaseActivity) getActivity()).startActivityForResultUnlocked(this, intent, 1008);
    }

    /**
     * Passes the cloud item id, the current folder id and the local copy's path. It is started
     * without waiting for a result.
     */
    public final void openExistingFileEditor(String itemId, File file) {
        Intent intent = new Intent(getActivity(), TextEditorActivity.class);
        intent.setAction("ACTION_EDIT_CLOUD_FILE");
        intent.putExtra("CLOUD_TYPE", getCloudType());
        intent.putExtra("CLOUD_PATH_ID", itemId);
        intent.putExtra("CLOUD_PARENT_PATH_ID", getCurrentFolderId());
        intent.putExtra("CLOUD_FILE_NAME", file.getName());
        intent.putExtra("PATH_TEXT", file.getPath());
        ((BaseActivity) getActivity()).startActivityUnlocked(intent);
    }

}
