/*
 * Shows the dialogs for file actions (extract, rename, new folder, new text file, zip, copy or
 * move, delete, empty recycle bin) and the two properties dialogs, then runs the action the user
 * confirms. Each show method stores its action in pendingAction and its inputs in shared fields
 * such as selectedFiles, targetPath, renamePath or zipTargetPath. Its positive button then calls
 * performPendingAction, which dispatches on pendingAction to a helper. Copy, move, delete, zip and
 * extract are packed into a model object and sent to ActionWithFileService as a foreground service
 * intent. Rename and folder creation run here, and the recycle-bin move goes through
 * RecycleBinManager. When a path is on the SD card and FileOperations reports no access,
 * callback.reload() is called instead of the action, and because every action shares one set of
 * fields, opening a second dialog overwrites the first one's inputs.
 */
package app.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.files.util.FileOperations;
import app.recyclebin.RecycleBinManager;
import app.cloud.util.FileUtils;
import app.cloud.util.FileUtils2;
import app.cloud.util.MediaStoreHelper;
import app.cloud.util.OperationResult;
import app.cloud.util.StorageConstants;
import app.cache.store.CacheManager;

import com.app.resource.activities.main.MainActivity;
import com.app.resource.activities.main.Reloadable;
import com.app.resource.adapters.FolderMoveAdapter;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileCopyMove;
import com.app.resource.models.actionfile.FileDelete;
import com.app.resource.models.actionfile.FileExtract;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.models.actionfile.FileZip;
import com.app.resource.services.ActionWithFileService;
import com.app.resource.viewer.audioandvideo.PlaybackManager;
import com.app.resource.viewer.texteditor.TextEditorActivity;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also listens to the folder picker's adapter: onFolderSelected is how a tap on a folder row moves
 * the copy/move picker into that folder.
 */
public class FileActionDialogs implements FolderMoveAdapter.FolderSelectListener{
    /**
     * Called to reload whenever an action meets an SD card path while
     * FileOperations.hasSdCardAccess is false; the action itself is then not run.
     */
    private final Reloadable callback;
    /**
     * Recreated by each showCopyMoveDialog over folderItems; loadFolder notifies it after
     * refilling that list.
     */
    private FolderMoveAdapter folderAdapter;
    private MaterialDialog copyDialog;
    private MaterialDialog zipDialog;
    private MaterialDialog renameDialog;
    private MaterialDialog extractDialog;
    private MaterialDialog extractNameDialog;
    private MaterialDialog deleteDialog;
    private MaterialDialog createDialog;
    /**
     * Shared with folderAdapter by reference, so loadFolder clears and refills it in place instead
     * of assigning a new list.
     */
    private List<FileInfo> folderItems = new ArrayList<>();
    /**
     * These views belong to the copy/move picker layout and stay null until showCopyMoveDialog
     * inflates it; loadFolder and showLoadingState check several of them before touching them.
     */
    private ImageView addFolderButton;
    private RecyclerView folderList;
    private View sdcardTargetView;
    private View internalTargetView;
    private TextView titleText;
    private TextView pathText;
    /**
     * Inputs read later by performPendingAction and its helpers; the show methods fill the ones
     * their action needs, and setPendingAction resets several of them.
     */
    private String targetPath = "", deletePath = "", renamePath = "", zipSourcePath = "",
            extractSourcePath = "", zipTargetPath = "", createFolderParent = "", createFileParent = "";

    /**
     * Items the current copy, move, zip or delete acts on. Most show methods clear it and copy the
     * caller's items in, and the job model objects are given this same list reference.
     */
    private List<FileInfo> selectedFiles = new ArrayList<>();
    private String fileType;
    private Dialog filePropertiesDialog;
    private Dialog recycleBinPropertiesDialog;
    /**
     * Stored by showZipDialog and showCopyMoveDialog; the picker's add-folder button passes it on,
     * and loadFolder shows the raw path while it is null.
     */
    private Context context;
    /**
     * The action the next performPendingAction call runs; each show method sets it, and
     * performPendingAction returns at once while it is null.
     */
    private StorageConstants.FileOperation pendingAction = null;
    /**
     * Names typed in the dialogs, trimmed; startExtract and applyRename read extractName and
     * renameName later, and newFileName already carries the ".txt" suffix.
     */
    public String zipName = "",renameName = "",extractName ="",newFolderName = "",newFileName = "";
    /**
     * Chooses moveFiles over copyFiles when a COPY action runs.
     */
    public boolean moveMode = false;
    private View backButtonView;
    private View targetGroupView;
    private View targetInfoView;
    /**
     * True while the copy/move picker is open; its dismiss listener clears it. While true, the
     * create-folder dialog makes the folder inside the picker and keeps COPY pending.
     */
    private boolean copyMode = false;
    // true when the files are deleted permanently instead of being moved to the recycle bin
    private boolean recycleBinEnabled = false;
    /**
     * Confirmation texts for showDeleteWithRecycleBin: deleteMessage is shown when permanent
     * deletion is chosen, recycleBinMessage when items go to the recycle bin.
     */
    private String deleteMessage = "";
    private String recycleBinMessage = "";
    public FileActionDialogs(Reloadable callback) {
        this.callback = callback;
    }

    /**
     * First step of extraction: a confirmation whose positive button opens the name dialog.
     * Nothing is shown if this dialog is already open or the context is null.
     */
    public void showExtractDialog(Context context, String path) {

        if ((extractDialog != null && extractDialog.isShowing()) || context == null) {
            return;
        }
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.content(context.getString(R.string.btn_extract_file));
        dialog.negativeText(android.R.string.cancel);
        dialog.positiveText(context.getString(R.string.btn_extract_file));
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showExtractNameDialog(context, path);
            }
        });
        extractDialog = dialog.build();
        // Sizes the window to its content; every dialog built in this class gets the same call
        // before show.
        extractDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        extractDialog.show();
    }

    /**
     * Asks for the folder to extract into, prefilled with the archive name without its extension,
     * so "photos.zip" starts the field as "photos".
     */
    public void showExtractNameDialog(Context context, String path) {

        if ((extractNameDialog != null && extractNameDialog.isShowing()) || context == null) {
            return;
        }
        pendingAction = null;
        pendingAction = StorageConstants.FileOperation.EXTRACT;
        File file = new File(path);
        // Stores path as extractSourcePath, clearing other action paths, so startExtract finds it
        // when the action runs.
        setPendingAction(path, StorageConstants.FileOperation.EXTRACT);
        final MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.content(R.string.input_file_extract);
        dialog.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        dialog.input(context.getString(R.string.lbl_new_file_extract), FileUtils.getFileNameWithoutExtension(file.getName()), new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
            }
        });

        dialog.negativeText(android.R.string.cancel);
        dialog.positiveText(context.getString(R.string.btn_extract_file));
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                extractName = dialog.getInputEditText().getText().toString().trim();

                // An empty name shows a toast, and a name equal to the archive's full name (typing
                // "photos.zip" for photos.zip) does nothing; only other names go on to extraction.
                if (extractName.isEmpty()) {
                    ToastUtils.showShort(R.string.message_name_can_not_empty);
                } else if (extractName.equals(file.getName())) {
                } else {
                    // Without SD card access the caller reloads instead; otherwise
                    // performPendingAction reaches startExtract because pendingAction is EXTRACT.
                    if (FileOperations.isSdCardPath(context, path) && !FileOperations.hasSdCardAccess(context)) {
                        callback.reload();
                    } else performPendingAction(context);
                }
            }
        });

        extractNameDialog = dialog.build();
        extractNameDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        extractNameDialog.show();
    }

    /**
     * Refuses while the item is in use by playback or a rename dialog is already open, records
     * path as renamePath, and prefills the field with the full current name.
     */
    public void showRenameDialog(Context context, String path) {

        if ((renameDialog != null && renameDialog.isShowing()) || context == null) {
            return;
        }
        // checkRenameBusy shows its own toast when it refuses.
        if(checkRenameBusy(context,path)){
            return;
        }
        pendingAction = null;
        pendingAction = StorageConstants.FileOperation.RENAME;
        setPendingAction(path, StorageConstants.FileOperation.RENAME);
        File file = new File(path);
        final MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.content(R.string.lbl_input_new_name);
        dialog.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        dialog.input(context.getString(R.string.lbl_new_file_name), file.getName(), new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
            }
        });
        dialog.negativeText(android.R.string.cancel);
        dialog.positiveText(context.getString(R.string.lbl_change));
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                renameName = dialog.getInputEditText().getText().toString().trim();

                // Accepted names are non-empty, at most 250 characters after trimming, and differ
                // from the current name; an unchanged name does nothing.
                if (renameName.isEmpty()) {
                    ToastUtils.showShort(R.string.message_name_can_not_empty);
                } else if (renameName.length() > 250) {
                    ToastUtils.showShort(R.string.message_filename_too_long);
                } else if (renameName.equals(file.getName())) {

                } else {
                    if (FileOperations.isSdCardPath(context, path) && !FileOperations.hasSdCardAccess(context)) {
                        callback.reload();
                    } else performPendingAction(context);
                }
            }
        });

        renameDialog = dialog.build();

        // On show, selects only the base name of a file so typing keeps the extension: for
        // "song.mp3" the dot is at index 4 and characters 0 to 4 are selected. A name starting
        // with a dot, like ".nomedia", gives index 0 and no selection is set here; folders never
        // get one.
        renameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                if(file.isFile()) {
                    int index = file.getName().lastIndexOf(".");
                    if (index > 0) {
                        renameDialog.getInputEditText().setSelection(0, index);

                    }
                }
            }

        });
        renameDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        renameDialog.show();
    }

    /**
     * Lists the subfolders of path into the picker, enables its positive button, switches from the
     * storage-root view to the folder view, and shows a shortened form of path.
     */
    private void loadFolder(String path) {

        // A folder is now chosen, so Copy or Move may be confirmed; showLoadingState disables the
        // button again.
        if (copyDialog != null)
            copyDialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
        folderItems.clear();
        folderItems.addAll(FileUtils2.listFolders(context, path));

        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
        if (folderList != null &&
                targetGroupView != null &&
                targetInfoView != null && pathText != null && path!=null) {
            targetGroupView.setVisibility(View.GONE);
            addFolderButton.setVisibility(View.VISIBLE);
            folderList.setVisibility(View.VISIBLE);
            targetInfoView.setVisibility(View.VISIBLE);
            if(context != null){
                // Shows the path with its storage root swapped for a label: an SD card path gets
                // "sdcard" in place of the card's root, internal paths get "storage".
                if(FileOperations.isSdCardPath(context,path)){
                        pathText.setText(path.replace(FileOperations.findSdCardPath(context),"sdcard"));
                }else {
                    // If the external storage directory is unavailable the method stops here, with
                    // the views already switched but the path text left unchanged.
                    if(Environment.getExternalStorageDirectory()==null
                            || Environment.getExternalStorageDirectory().getAbsolutePath()==null
                    ){
                        return;
                    }
                    // With an internal root of "/storage/emulated/0", the path
                    // "/storage/emulated/0/Download" is shown as "storage/Download".
                    pathText.setText(path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(),"storage"));

                }
            }else {

                pathText.setText(path);
            }

            // Puts focus on the path text and scrolls the list back to its top for the newly
            // loaded folder.
            pathText.requestFocus();
            folderList.scrollTo(0,0);
        }

    }

    /**
     * Returns the picker to the storage-root choice: the folder list, path and add-folder button
     * are hidden, the internal and SD targets are shown, and the positive button is disabled
     * because no folder is chosen yet.
     */
    private void showLoadingState(Context context) {
        if (context == null
                || backButtonView == null
                || targetGroupView == null
                || folderList == null
                || sdcardTargetView == null) {
            return;
        }

        if (copyDialog != null) {
            copyDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        }

        targetInfoView.setVisibility(View.GONE);
        addFolderButton.setVisibility(View.GONE);
        targetGroupView.setVisibility(View.VISIBLE);
        folderList.setVisibility(View.GONE);

        // The SD card target is offered only when FileUtils2 reports a card.
        if (FileUtils2.hasSdCard(context)) {
            sdcardTargetView.setVisibility(View.VISIBLE);
        } else {
            sdcardTargetView.setVisibility(View.GONE);
        }

    }

    /**
     * Confirms permanent deletion of the given items. recycleBinEnabled is set to true, so
     * performPendingAction sends DELETE to deleteFiles and the service instead of
     * RecycleBinManager. The caller's list is stored by reference, not copied.
     */
    public void showEmptyRecycleBinDialog(Context context, List<FileInfo> listFileInfo) {
        selectedFiles = listFileInfo;
        pendingAction = StorageConstants.FileOperation.DELETE;
        recycleBinEnabled = true;
        MaterialDialog.Builder dialog =
                new MaterialDialog.Builder(context);
        dialog.negativeText(android.R.string.cancel);
        dialog.positiveText(android.R.string.ok);
        dialog.content(R.string.message_empty_recycle_bin);
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                performPendingAction(context);
            }
        });
        dialog.show();
    }

    /**
     * Builds the recycle-bin properties dialog on the first call, with that Activity, and reuses
     * it; each call refills name, original path, size of the item's current path and deletion
     * time.
     */
    public void showRecycleBinProperties(FileInfo item, Activity context) {
        if (recycleBinPropertiesDialog == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_propeties_recycle_bin, null);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(R.string.lbl_file_properties);
            builder.customView(v, true);
            builder.positiveText(R.string.ok);
            recycleBinPropertiesDialog = builder.build();
        }

        TextView tvName = recycleBinPropertiesDialog.findViewById(R.id.tv_name_recycle_properties);
        TextView tvOrigin = recycleBinPropertiesDialog.findViewById(R.id.tv_original_path_properties);
        TextView tvSize = recycleBinPropertiesDialog.findViewById(R.id.tv_filesize_recycle_properties);
        TextView tvDate = recycleBinPropertiesDialog.findViewById(R.id.tv_date_delete_properties);
        tvName.setText(item.getName());
        tvOrigin.setText(item.pathOrigin);
        tvSize.setText(FileUtils2.formatFileSizeBytes(FileOperations.getPathSize(item.getPath())));
        tvDate.setText(FileUtils2.formatDateTime(context, item.deleteTime));
        recycleBinPropertiesDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recycleBinPropertiesDialog.show();
    }

    /**
     * Refuses a rename while PlaybackManager's current file path contains path as a substring,
     * which covers the playing file and any folder above it: renaming "/m/a" is refused while
     * "/m/a/song.mp3" plays.
     */
    private boolean checkRenameBusy(Context context,String path) {
        FileInfo fileInfo = PlaybackManager.getCurrentFile();
        if(fileInfo!=null && fileInfo.getPath().contains(path)){
            ToastUtils.showShort(R.string.message_can_not_rename_accessing_item);
            return true;
        }
        return false;
    }

    /**
     * Used both from the main view and from inside the copy/move picker, and copyMode decides
     * which. In the picker, pendingAction stays COPY so the picker's Copy or Move button still
     * works after the folder is made.
     */
    public void showCreateFolderDialog(Context context, String path) {

        if ((createDialog != null && createDialog.isShowing()) || context == null) {
            return;
        }
        pendingAction = null;
        if(copyMode){
            pendingAction = StorageConstants.FileOperation.COPY;
        }else {
            pendingAction = StorageConstants.FileOperation.CREATE_FOLDER;

        }
        final MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.content(R.string.lbl_create_new_folder);
        dialog.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        dialog.input(context.getString(R.string.lbl_input_folder_name), "", new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
            }
        });

        dialog.negativeText(android.R.string.cancel);
        dialog.positiveText(context.getString(R.string.lbl_create));
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                newFolderName = dialog.getInputEditText().getText().toString().trim();
                if (newFolderName.isEmpty()) {
                    ToastUtils.showShort(R.string.message_name_can_not_empty);
                } else {
                    if (FileOperations.isSdCardPath(context, path) && !FileOperations.hasSdCardAccess(context)) {
                        // The folder is made once access is granted, so its parent is kept now.
                        if (!copyMode) {
                            setPendingAction(path, StorageConstants.FileOperation.CREATE_FOLDER);
                        }
                        callback.reload();
                    } else {
                        // In the picker the folder is made at once by renameFile, which also
                        // reloads the picker's listing of path. Elsewhere the parent is stored as
                        // createFolderParent and performPendingAction creates it.
                        if(copyMode){
                            renameFile(FileActionDialogs.this.context, path,  newFolderName);
                        }else {
                            setPendingAction(path, StorageConstants.FileOperation.CREATE_FOLDER);
                            performPendingAction(context);
                        }

                    }
                }
            }
        });

        createDialog = dialog.build();

        createDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        createDialog.show();
    }

    /**
     * Builds the properties dialog on the first call and reuses it. Size depends on the kind of
     * item: a directory with fileType "folder" uses the recursive folder size, other directories
     * use the media size for fileType under that path, and plain files use their own size.
     */
    public void showFileProperties(FileInfo item, String fileType, Activity context) {
        File file = new File(item.getPath());
        if (filePropertiesDialog == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.dialog_propeties_file, null);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(R.string.lbl_file_properties);
            builder.customView(v, true);
            builder.positiveText(R.string.ok);
            filePropertiesDialog = builder.build();
        }

        TextView tvName = filePropertiesDialog.findViewById(R.id.tv_name_properties);
        TextView tvLocation = filePropertiesDialog.findViewById(R.id.tv_location_properties);
        TextView tvType = filePropertiesDialog.findViewById(R.id.tv_type_properties);
        TextView tvSize = filePropertiesDialog.findViewById(R.id.tv_filesize_properties);
        TextView tvDate = filePropertiesDialog.findViewById(R.id.tv_date_properties);
        tvName.setText(item.getName());
        tvLocation.setText(item.getPath());
        String type = FileUtils2.getFileType(item, context);
        tvType.setText(type);
        if (file.isDirectory()) {
            if (fileType.equals("folder")) {
                tvSize.setText(FileUtils2.formatFileSizeBytes(FileUtils2.getFolderSize(file)));
            } else {
                tvSize.setText(FileUtils2.formatFileSizeBytes(FileUtils2.getMediaSize(context, file.getPath(), fileType)));
            }
        } else {
            tvSize.setText(FileUtils2.formatFileSize(item.getPath()));
        }
        // The date is formatted with the device's date-time pattern from FileUtils2.
        tvDate.setText(FileUtils2.formatFileDate(item.getPath(), FileUtils2.getDateTimePattern(context)));
        filePropertiesDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        filePropertiesDialog.show();
    }

    /**
     * Sends selectedFiles and fileType to ActionWithFileService as a FileDelete under the
     * "FILE_DELETE" extra, started as a foreground service. The SD access check here looks at
     * deletePath.
     */
    public void deleteFiles(Context context) {

        if (FileOperations.isSdCardPath(context, deletePath) && !FileOperations.hasSdCardAccess(context)) {
            callback.reload();
            return;
        }
        FileDelete fileDelete = new FileDelete();
        fileDelete.fileType = fileType;
        fileDelete.listFileInfo = selectedFiles;

        Intent intentActionService = new Intent(context, ActionWithFileService.class);
        intentActionService.putExtra("FILE_DELETE", fileDelete);
        ContextCompat.startForegroundService(context, intentActionService);

    }

    /**
     * Asks for an archive name, prefilled with selectedFilePath's name without extension, and
     * stores path as the folder that will hold the archive.
     */
    public void showZipDialog(Context context, List<FileInfo> listSelectedFiles, String selectedFilePath,
                              String path) {

        if ((zipDialog != null && zipDialog.isShowing()) || context == null) {
            return;
        }
        this.context = context;
        pendingAction = null;
        zipSourcePath = "";
        // Copies the caller's items so later changes to the caller's list do not change the queued
        // job.
        selectedFiles.clear();
        selectedFiles.addAll(listSelectedFiles);
        zipSourcePath = path;
        pendingAction = StorageConstants.FileOperation.ZIP;
        final MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.content(R.string.lbl_input_zip);
        dialog.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        String s = selectedFilePath;
        String newName = FileUtils.getFileNameWithoutExtension(s);
        dialog.input(context.getString(R.string.lbl_new_file_zip), newName, new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
            }
        });
        dialog.negativeText(android.R.string.cancel);
        dialog.positiveText(context.getString(R.string.lbl_compress));
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                zipName = dialog.getInputEditText().getText().toString().trim();

                if (zipName.isEmpty()) {
                    ToastUtils.showShort(R.string.message_name_can_not_empty);
                } else if (!FileUtils.isValidFileName(zipName) || zipName.contains("/")) {
                    ToastUtils.showShort(context.getString(R.string.message_extract_failed) + " " + zipName);
                } else {
                    // The archive goes into zipSourcePath with ".zip" appended: folder "/x/Docs"
                    // and name "report" give "/x/Docs/report.zip". An existing file at that path
                    // stops the action with a toast.
                    zipTargetPath = zipSourcePath + "/" + zipName + ".zip";
                    // Access is needed if any selected item is on the SD card.
                    if (hasSdcardFiles(context, selectedFiles) && !FileOperations.hasSdCardAccess(context)) {
                        callback.reload();
                    } else if (new File(zipTargetPath).exists())
                        ToastUtils.showShort(R.string.txt_file_exist);
                    else
                        performPendingAction(context);
                }
            }
        });

        zipDialog = dialog.build();
        // On show, the whole prefilled base name is selected so typing replaces it.
        zipDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                int selLength = FileUtils.getFileNameWithoutExtension(s).length();
                if (selLength > 0)
                    zipDialog.getInputEditText().setSelection(0, selLength);
            }
        });

        zipDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        zipDialog.show();
    }

    /**
     * Repeats the SD access check, then hands fileType, target archive path, selected items and
     * source folder to the service as a FileZip under "FILE_ZIP".
     */
    public void zipFiles(Context context) {

        if (hasSdcardFiles(context, selectedFiles) && !FileOperations.hasSdCardAccess(context)) {
            callback.reload();
            return;
        } else {
            FileZip fileZip = new FileZip();
            fileZip.fileType = fileType;
            fileZip.pathZip = zipTargetPath;
            fileZip.listFiles = selectedFiles;
            fileZip.pathSource = zipSourcePath;
            Intent intentActionService = new Intent(context, ActionWithFileService.class);
            intentActionService.putExtra("FILE_ZIP", fileZip);
            ContextCompat.startForegroundService(context, intentActionService);
        }
    }

    /**
     * Opens the destination picker for copy or move. It starts at the storage-root choice with the
     * positive button disabled; choosing internal or SD storage, tapping a folder row or pressing
     * back walks targetPath through the tree via loadFolder. The positive button runs COPY, which
     * performPendingAction splits by moveMode.
     */
    public void showCopyMoveDialog(Context context, List<FileInfo> listSelectedFiles, boolean moveMode, String fileType) {

        if ((copyDialog != null && copyDialog.isShowing()) || context == null) {
            return;
        }
        if (moveMode && isConflict(context, listSelectedFiles)) {
            return;
        }
        pendingAction = null;
        this.context = context;
        pendingAction = StorageConstants.FileOperation.COPY;
        selectedFiles.clear();
        selectedFiles.addAll(listSelectedFiles);
        this.moveMode = moveMode;
        this.fileType = fileType;
        // Makes the add-folder button create folders inside the picker; the dismiss listener below
        // clears it.
        this.copyMode = true;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_copy_file, null);
        backButtonView = view.findViewById(R.id.iv_back_copy);
        titleText = view.findViewById(R.id.tv_title_dialog);
        addFolderButton = view.findViewById(R.id.iv_add_folder);
        sdcardTargetView = view.findViewById(R.id.ll_target_sdcard);
        internalTargetView = view.findViewById(R.id.ll_target_internal);
        targetGroupView =  view.findViewById(R.id.view_group_target);
        targetInfoView =  view.findViewById(R.id.fr_target_copy_information);
        folderList = view.findViewById(R.id.rv_folder_list);
        pathText = view.findViewById(R.id.tv_target_copy);
        // Begin at the storage-root choice with no target chosen.
        showLoadingState(context);

        // The adapter reports folder taps back through onFolderSelected.
        folderAdapter = new FolderMoveAdapter(context, folderItems, this);

        folderList.setLayoutManager(new LinearLayoutManager(context));
        folderList.setItemAnimator(new DefaultItemAnimator());
        folderList.setAdapter(folderAdapter);

        internalTargetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                loadFolder(targetPath);
            }
        });

        sdcardTargetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetPath = FileOperations.findSdCardPath(context);
                loadFolder(targetPath);
            }
        });

        addFolderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateFolderDialog(FileActionDialogs.this.context, targetPath);
            }
        });

        backButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At either storage root, back returns to the storage-root choice instead of
                // climbing further.
                if (targetPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())
                        || targetPath.equals(FileOperations.findSdCardPath(context))) {
                    showLoadingState(context);
                    return;
                }

                File file = new File(targetPath);
                // If the shown folder no longer exists, back closes the picker.
                if (!file.exists() && copyDialog != null && copyDialog.isShowing()) {
                    copyDialog.dismiss();
                    return;
                }

                // Otherwise step up one level, e.g. from "/x/Music/Rock" to "/x/Music".
                targetPath = file.getParent();
                loadFolder(targetPath);
            }
        });


        String titleString;
        if (moveMode)
            titleString = context.getString(R.string.lbl_move_to);
        else
            titleString = context.getString(R.string.lbl_copy_to);


        titleText.setText(titleString);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        builder.customView(view, true);
        builder.negativeText(android.R.string.cancel);
        builder.positiveText(context.getString(moveMode ? R.string.lbl_move : R.string.lbl_copy));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                performPendingAction(context);
            }
        });


        copyDialog = builder.build();

        copyDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stays disabled until loadFolder has opened a folder, so Copy or Move cannot be confirmed
        // before a target is set.
        copyDialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        copyDialog.setOnDismissListener(d -> copyMode = false);
        copyDialog.show();

    }

    /**
     * Asks for the name of a new text file in path. It shares createDialog with the folder dialog,
     * so only one of the two can be open. Confirming does not create the file here:
     * performPendingAction opens the text editor on the new path.
     */
    public void showCreateFileDialog(Context context, String path) {

        if ((createDialog != null && createDialog.isShowing()) || context == null) {
            return;
        }
        pendingAction = null;
        pendingAction = StorageConstants.FileOperation.CREATE_FILE;
        final MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.content(R.string.lbl_create_new_file);
        dialog.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        dialog.input(context.getString(R.string.lbl_input_file_name), "", new MaterialDialog.InputCallback() {
            @Override
            public void onInput(MaterialDialog dialog, CharSequence input) {
            }
        });
        dialog.negativeText(android.R.string.cancel);
        dialog.positiveText(context.getString(R.string.lbl_create));
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                String newName;
                // A missing input field counts as an empty name.
                if(dialog.getInputEditText() == null){
                    newName = "";
                }else{
                    newName =   dialog.getInputEditText().getText().toString().trim();
                }

                if (newName.isEmpty()) {
                    ToastUtils.showShort(R.string.message_name_can_not_empty);
                } else {
                    setPendingAction(path, StorageConstants.FileOperation.CREATE_FILE);
                    // ".txt" is always appended: "notes" becomes "notes.txt", and "notes.txt"
                    // becomes "notes.txt.txt".
                    newFileName = newName + ".txt";

                    File file = new File(path, newFileName);
                    // The existence check runs before the SD access check, so a clash is reported
                    // even without SD access.
                    if (file.exists()){
                        ToastUtils.showShort(R.string.txt_file_exist);
                        return;
                    }
                    if (FileOperations.isSdCardPath(context, path) && !FileOperations.hasSdCardAccess(context)) {
                        callback.reload();
                    } else {
                        performPendingAction(context);
                    }
                }
            }
        });

        createDialog = dialog.build();

        createDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        createDialog.show();
    }

    /**
     * Copy needs SD access only when the destination is on the card. Any selected name already
     * present in targetPath stops the copy with a toast; otherwise the job goes to the service as
     * a FileCopyMove under "FILE_COPY" with isMoveFiles false.
     */
    public void copyFiles(Context context) {

        if (FileOperations.isSdCardPath(context, targetPath) && !FileOperations.hasSdCardAccess(context)) {
            callback.reload();
        } else {
            if (!checkNoConflict(context))
                return;
            FileCopyMove fileMove = buildCopyMove();
            fileMove.isMoveFiles = false;

            Intent intentActionService = new Intent(context, ActionWithFileService.class);
            intentActionService.putExtra("FILE_COPY", fileMove);
            ContextCompat.startForegroundService(context, intentActionService);
        }
    }

    /**
     * Plain delete confirmation with no recycle-bin choice. Confirming sets recycleBinEnabled, so
     * performPendingAction deletes permanently through deleteFiles.
     */
    public void showDeleteDialog(Context context, List<FileInfo> selectedFiles) {

        if ((deleteDialog != null && deleteDialog.isShowing())) {
            return;
        }
        if (isConflict(context, selectedFiles)) {
            return;
        }
        pendingAction = null;
        pendingAction = StorageConstants.FileOperation.DELETE;
        this.selectedFiles.clear();
        this.selectedFiles.addAll(selectedFiles);
        String strDelete;
        // More than one item chooses the plural confirmation text.
        if (this.selectedFiles.size() > 1) {
            strDelete = context.getString(R.string.txt_confirm_delete_mutil_file);
        } else {
            strDelete = context.getString(R.string.txt_confirm_delete_file);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(strDelete);
        builder.negativeText(android.R.string.cancel);
        builder.positiveText(android.R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (hasSdcardFiles(context, FileActionDialogs.this.selectedFiles) && !FileOperations.hasSdCardAccess(context)) {
                    callback.reload();
                } else {
                    recycleBinEnabled = true;
                    performPendingAction(context);
                }
            }
        });


        deleteDialog = builder.build();

        deleteDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();
    }

    /**
     * Delete confirmation with a choice between permanent deletion and the recycle bin. The
     * checkbox starts from the saved "RECYCLE_BIN" preference, default false meaning recycle bin.
     * Inside the recycle bin listing (fileType "recycler_bin") there is no checkbox and deletion
     * is permanent.
     */
    public void showDeleteWithRecycleBin(Context context, List<FileInfo> listSelectedFiles, String fileType) {
        if ((deleteDialog != null && deleteDialog.isShowing())) {
            return;
        }
        if (isConflict(context, listSelectedFiles)) {
            return;
        }
        recycleBinEnabled = SPUtils.getInstance().getBoolean("RECYCLE_BIN", false);
        // Created now and captured by the button callback for the recycle-bin branch.
        RecycleBinManager recycleBinManager = new RecycleBinManager(context);
        selectedFiles.clear();
        selectedFiles.addAll(listSelectedFiles);
        pendingAction = null;
        pendingAction = StorageConstants.FileOperation.DELETE;
        this.fileType = fileType;
        if (listSelectedFiles.size() > 1) {
            deleteMessage = context.getString(R.string.txt_confirm_delete_mutil_file);
            recycleBinMessage = context.getString(R.string.txt_confirm_move_recycle_bin);
        } else {
            deleteMessage = context.getString(R.string.txt_confirm_delete_file);
            recycleBinMessage = context.getString(R.string.txt_confirm_move_at_file_recycle_bin);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.negativeText(android.R.string.cancel);
        builder.positiveText(android.R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (hasSdcardFiles(context, listSelectedFiles) && !FileOperations.hasSdCardAccess(context)) {
                    callback.reload();
                } else {
                    // The choice is saved for next time, except from the recycle bin listing where
                    // it is forced to permanent.
                    if (!fileType.equalsIgnoreCase("recycler_bin"))
                        SPUtils.getInstance().put("RECYCLE_BIN", recycleBinEnabled);
                    // Permanent: performPendingAction sends DELETE to deleteFiles, then a
                    // MainActivity host is told updateToolbarState(false). Otherwise the items go
                    // to the recycle bin.
                    if (recycleBinEnabled) {
                        performPendingAction(context);
                        if (context instanceof MainActivity) {
                            ((MainActivity) context).updateToolbarState(false);
                        }
                    } else {
                        recycleBinManager.deleteFiles(selectedFiles);
                    }
                }
            }
        });
        // The recycle bin listing uses its own one-or-many message.
        if (fileType.equalsIgnoreCase("recycler_bin")) {
            recycleBinEnabled = true;
            String message = (listSelectedFiles.size() == 1) ? context.getString(R.string.message_delete_1_recyclebin) :
                    context.getString(R.string.message_delete_n_recyclebin);
            builder.content(message);
        } else {
            // Toggling the checkbox updates the choice and the message while the dialog is open.
            builder.checkBoxPrompt(context.getString(R.string.lbl_permanently_delete), recycleBinEnabled, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    recycleBinEnabled = isChecked;
                    deleteDialog.setContent(recycleBinEnabled ? deleteMessage : recycleBinMessage);
                }
            });

            builder.content(recycleBinEnabled ? deleteMessage : recycleBinMessage);
        }
        deleteDialog = builder.build();
        deleteDialog.setContent(recycleBinEnabled ? deleteMessage : recycleBinMessage);
        deleteDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();

    }

    /**
     * Unlike copy, SD access is needed when either the destination or any source is on the card.
     * Name clashes are checked the same way, and the job uses the same "FILE_COPY" extra with
     * isMoveFiles true.
     */
    public void moveFiles(Context context) {

        if (FileOperations.isSdCardPath(context, targetPath) || hasSdcardFiles(context,selectedFiles) ) {
            if(  !FileOperations.hasSdCardAccess(context)){
                callback.reload();
                return;
            }

        }

        if (!checkNoConflict(context))
            return;
        FileCopyMove fileMove = buildCopyMove();
        fileMove.isMoveFiles = true;
        Intent intentActionService = new Intent(context, ActionWithFileService.class);
        intentActionService.putExtra("FILE_COPY", fileMove);
        ContextCompat.startForegroundService(context, intentActionService);
    }

    /**
     * Used by the picker's create-folder dialog: creates a folder named newName inside path and
     * shows the result message. On success it clears the cache, broadcasts "REFRESH_DATA_FRAGMENT"
     * and reloads the picker on path.
     */
    public void renameFile(Context context, String path, String newName) {
        OperationResult operationResult;

        operationResult = FileOperations.createFolder(context, path, newName);

        FileOperations.showToast(context, operationResult.getMessage());
        if (operationResult.isSuccess()) {
            CacheManager.releaseDefaultCache();
            context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
            loadFolder(path);
        }
    }

    /**
     * Extracts into a sibling folder named extractName: archive "/x/Music/a.zip" with name "a"
     * gives "/x/Music/a". The job goes to the service as a FileExtract under "FILE_EXTRACT".
     */
    private void startExtract(Context context) {
        if (FileOperations.isSdCardPath(context, extractSourcePath) && !FileOperations.hasSdCardAccess(context)) {
            callback.reload();
            return;
        }

        FileExtract fileExtract = new FileExtract();
        fileExtract.pathExtractSource = extractSourcePath;
        fileExtract.pathExtractTarget = new File(extractSourcePath).getParentFile().getAbsolutePath() + "/" + extractName;

        Intent intentActionService = new Intent(context, ActionWithFileService.class);
        intentActionService.putExtra("FILE_EXTRACT", fileExtract);
        ContextCompat.startForegroundService(context, intentActionService);

    }

    /**
     * Renames renamePath to renameName in the same folder and shows the result. On success the new
     * path gets the current time as its modified time, and if the old path was bookmarked the
     * bookmark is moved to the new entry; after 500 ms the cache is released and views are told to
     * refresh. renamePath is cleared in every case.
     */
    private void applyRename(Context context) {
        final String sourcePath = new File(renamePath).getParent();
        OperationResult operationResult = FileOperations.renameFile(context, renameName, renamePath);
        FileOperations.showToast(context, operationResult.getMessage());
        if (operationResult.isSuccess()) {
            // Any exception from these follow-up steps is dropped, so a completed rename still
            // triggers the refresh below.
            try {
                String fullPath =  sourcePath + "/" + renameName;
                new File(fullPath).lastModified();
                Date lastModDate = new Date(System.currentTimeMillis());
                new File(fullPath).setLastModified(lastModDate.getTime());

                FileInfo tmp = FileOperations.toFileInfo(new File(fullPath),context);
                // The bookmark is looked up by the old path and rewritten with the new file's
                // details under the same id.
                if (BaseApplication.getInstance().getHelper().isBookMarked(renamePath)) {
                    tmp.idFileMark = BaseApplication.getInstance().getHelper().getBookMarkId(renamePath);
                    BaseApplication.getInstance().getHelper().updateBookMark(tmp);

                }
            }catch (Exception e){}

            // A Handler made with no Looper argument posts to the calling thread's Looper, here
            // the UI thread that ran the dialog callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CacheManager.releaseDefaultCache();
                    context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
                }
            }, 500);
        }
        renamePath = "";
    }

    /**
     * Shows the "file exists" toast and returns false when hasNameConflict finds a clash.
     */
    private boolean checkNoConflict(Context context) {
        if (hasNameConflict()) {
            ToastUtils.showShort(R.string.txt_file_exist);
            return false;
        }
        return true;
    }

    private FileCopyMove buildCopyMove() {
        FileCopyMove fileMove = new FileCopyMove();
        fileMove.to = targetPath;
        fileMove.fileType = fileType;
        fileMove.listFiles = selectedFiles;
        return fileMove;
    }

    /**
     * True when any selected item's name already exists directly in targetPath; copying "a.txt"
     * into a folder holding "a.txt" stops at that first match.
     */
    private boolean hasNameConflict() {
        boolean isExist = false;
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (new File(targetPath, selectedFiles.get(i).getName()).exists()) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    private boolean isConflict(Context context, List<FileInfo> listFileInfo) {
        return false;

    }

    /**
     * Runs the action the last show method stored, after releasing the default cache.
     * pendingAction holds one value, so one branch runs; it is not reset afterwards, so a second
     * call repeats that action with whatever the fields hold then.
     */
    public void performPendingAction(Context context) {
        if (pendingAction == null) return;
        CacheManager.getDefaultCache().release();
        if (pendingAction.equals(StorageConstants.FileOperation.COPY)) {
            if (moveMode)
                moveFiles(context);
            else
                copyFiles(context);
        }
        // recycleBinEnabled true means permanent deletion through the service; false moves
        // selectedFiles to the recycle bin.
        if (pendingAction.equals(StorageConstants.FileOperation.DELETE)) {
            if (recycleBinEnabled) {
                deleteFiles(context);
            } else {
                new RecycleBinManager(context).deleteFiles(selectedFiles);
            }
        }
        // Creates newFolderName inside createFolderParent, which setPendingAction filled.
        if (pendingAction.equals(StorageConstants.FileOperation.CREATE_FOLDER)) {

            OperationResult operationResult;
            operationResult = FileOperations.createFolder(context, createFolderParent, newFolderName);

            FileOperations.showToast(context, operationResult.getMessage());
            if (operationResult.isSuccess()) {
                CacheManager.releaseDefaultCache();
                context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
            }
        }
        if (pendingAction.equals(StorageConstants.FileOperation.CREATE_FILE)) {
            // Stores "KEY_APP_IS_UNLOCKED" as true before launching the editor.
            SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
            Intent intent1 = new Intent(context, TextEditorActivity.class);
            intent1.setAction("ACTION_NEW_LOCAL_FILE");
            String path = createFileParent;
            // Joins parent and name with one slash: "/x/Docs/" and "/x/Docs" with "notes.txt" both
            // give "/x/Docs/notes.txt".
            if (path.endsWith("/")) {
                path = path + newFileName;
            } else {
                path = path + "/" + newFileName;
            }
            intent1.putExtra("PATH_TEXT", path);
            // From an Activity the editor starts for a result with request code 1008; other
            // contexts just start it.
            if (context instanceof Activity)
                ((Activity) context).startActivityForResult(intent1, 1008);
            else
                context.startActivity(intent1);
            // Cleared here because setPendingAction does not reset createFileParent.
            createFileParent = "";
        }
        if (pendingAction.equals(StorageConstants.FileOperation.ZIP)) {
            zipFiles(context);
        }
        if (pendingAction.equals(StorageConstants.FileOperation.EXTRACT))
            startExtract(context);
        if (pendingAction.equals(StorageConstants.FileOperation.RENAME)) {

            // Asks before changing a file's extension: "photo.jpg" to "photo.png" shows the
            // prompt. Folders, extensions equal ignoring case, and a null old extension go
            // straight to applyRename. Cancel clears renamePath.
            String extensionOld = FileUtils.getFileExtension(renamePath);
            String extensionNew = FileUtils.getFileExtension(renameName);
            if (extensionOld != null && !extensionOld.equalsIgnoreCase(extensionNew) && !new File(renamePath).isDirectory()) {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.message_change_extension)
                        .setPositiveButton(R.string.ok, (dialog, which) -> applyRename(context))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> renamePath = "")
                        .show();
                return;
            }
            applyRename(context);
        }
    }

    /**
     * Resets createFolderParent, targetPath, deletePath, renamePath, extractSourcePath and
     * fileType, then stores path in the one field the action reads. createFileParent and the zip
     * fields are not reset here, and a null action only resets.
     */
    public void setPendingAction(String path, StorageConstants.FileOperation action) {
        createFolderParent = "";
        targetPath = "";
        deletePath = "";
        renamePath = "";
        extractSourcePath = "";
        fileType = null;
        if (action == null) return;
        if (action == StorageConstants.FileOperation.CREATE_FOLDER) {
            createFolderParent = path;
        }
        if (action == StorageConstants.FileOperation.CREATE_FILE) {
            createFileParent = path;
        }
        if (action == StorageConstants.FileOperation.RENAME) {
            renamePath = path;
        }
        if (action == StorageConstants.FileOperation.DELETE) {
            deletePath = path;
        }
        if (action == StorageConstants.FileOperation.EXTRACT) {
            extractSourcePath = path;
        }
    }

    /**
     * Copies straight into path without the picker. The item list is filtered in place by
     * removeSubpaths before it goes to the service, folderName is sent as the job's fileType, and
     * targetPath is set to path.
     */
    public void copyFilesTo(Context context, List<FileInfo> listSelectedFiles, String path, String folderName) {
        if (FileOperations.isSdCardPath(context, path) && !FileOperations.hasSdCardAccess(context)) {
            callback.reload();
            return;
        }
        FileCopyMove fileCopyMove = new FileCopyMove();
        fileCopyMove.fileType = folderName;
        fileCopyMove.to = path;
        fileCopyMove.isMoveFiles = false;
        targetPath=path;
        removeSubpaths(listSelectedFiles,path);
        fileCopyMove.listFiles = listSelectedFiles;

        Intent intentActionService = new Intent(context, ActionWithFileService.class);
        intentActionService.putExtra("FILE_COPY", fileCopyMove);
        ContextCompat.startForegroundService(context, intentActionService);

    }
    /**
     * Drops every selected item whose path is the destination or one of its parent folders, so a folder is not
     * copied into itself or its own subfolder. For example, copying "/a/b" into "/a/b/c" removes
     * "/a/b". The caller's list is modified in place.
     */
    private List<FileInfo> removeSubpaths( List<FileInfo> listSelectedFiles,String path){

        for(int i=listSelectedFiles.size()-1;i>=0;i--){
            String itemPath = listSelectedFiles.get(i).getPath();
            if(path.equals(itemPath) || path.startsWith(itemPath + File.separator)){
                listSelectedFiles.remove(i);
            }
        }
        return listSelectedFiles;
    }

    /**
     * True if any item's path is on the SD card; every item is checked, and an empty list gives
     * false.
     */
    public boolean hasSdcardFiles(Context context,List<FileInfo> listSelectedFiles) {
        boolean hasSD = false;
        for (int i = 0; i < listSelectedFiles.size(); i++) {
            if (FileOperations.isSdCardPath(context, listSelectedFiles.get(i).getPath())) {
                hasSD = true;
            }
        }
        return hasSD;
    }

    /**
     * Adapter callback: makes the tapped folder the target and lists its subfolders.
     */
    @Override
    public void onFolderSelected(String path) {
        targetPath = path;
        loadFolder(targetPath);
    }
    /**
     * Reads the image through Compressor to a bitmap, center-crops it to the screen's pixel size
     * with height passed before width, sets offset steps of 1 and the screen size as desired
     * dimensions, then sets it as wallpaper. Any exception returns false.
     */
    public static boolean setWallpaper(Activity context, FileInfo fileInfo){
        File tmpFile = new File(fileInfo.getPath());

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            Bitmap bitmap = FileUtils2.centerCropBitmap(new id.zelory.compressor.Compressor(context).compressToBitmap(tmpFile), height, width);
            wallpaperManager.setWallpaperOffsetSteps(1,1);

            wallpaperManager.suggestDesiredDimensions(width, height);

            wallpaperManager.setBitmap(bitmap);
            return true;
        } catch (Exception error) {
            return false;
        }
    }
    /**
     * Hands the file to FileUtils2.openFileWithApp with the flag set to true.
     */
    public void openWith(Context context,String path){
        FileUtils2.openFileWithApp(new File(path),context,true);
    }
}
