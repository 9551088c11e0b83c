/*
 * Shows a text file read-only or for editing, and saves changes to local storage or, for cloud
 * files, writes a local cache copy and then uploads it to Google Drive, Dropbox, OneDrive or Box.
 * initView turns the intent action into filePath and the cloud fields, then starts FileLoadTask,
 * whose result sets canEdit and redraws the menu. The modified flag gates saving and the leave
 * prompt. saveFile writes to filePath first; cloud actions then dispatch on cloudType to a task
 * whose callback restores modified on failure or runs the after-save action on success.
 */
package com.app.resource.viewer.texteditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import app.files.util.FileOperations;
import app.cloud.util.CloudFileInfo;
import app.cloud.util.FileUtils;
import app.cloud.util.FileUtils2;
import app.cloud.util.MediaStoreHelper;
import app.cloud.util.OperationResult;
import app.cache.store.CacheManager;
import com.app.resource.activities.base.BaseActivity;
import com.app.resource.models.CloudActionMessageObject;
import com.app.resource.observer.ObserverService;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class TextEditorActivity extends BaseActivity {
    @BindView(R.id.text_editor_content)
    EditText editor;

    @BindView(R.id.text_editor_loading)
    ProgressBar editorLoadingView;

    @BindView(R.id.layout_warning_file_too_large)
    View layoutFileTooLarge;

    @BindView(R.id.bt_open_with)
    View buttonOpenWith;

    @BindView(R.id.root_view)
    View rootView;

    /**
     * The file that is loaded and written. For cloud files this is the cache copy that the upload
     * tasks read.
     */
    String filePath;
    MenuItem editMenuItem, saveMenuItem;
    FileLoadTask loadTask;
    /**
     * Holds one of four action strings. It defaults to edit-local when the intent has none, and
     * changes from new-cloud to edit-cloud after the first successful cloud create.
     */
    String action;

    /**
     * Only the helper matching cloudType is created, so the others stay null, and saveToCloud
     * dispatches on the same cloudType to reach the one that exists.
     */
    GoogleDriveClient googleDriveHelper;
    DropboxFileHelper dropboxHelper;
    OneDriveClient2 oneDriveHelper;
    BoxFileHelper boxHelper;

    /**
     * For local actions these stay empty, which matches no case in the cloudType switches.
     */
    String cloudType = "";
    String cloudFileName = "";
    String cloudPathId = "";
    String cloudParentPathId = "";

    /**
     * canEdit starts false, so the menu hides edit and save until FileLoadTask reports a file that
     * can be edited.
     */
    boolean canEdit = false;
    boolean modified = false;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_text_editor;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        loadTask = new FileLoadTask(this);
        Intent intent = getIntent();
        action = intent.getAction();

        if (action == null) {
            action = "ACTION_EDIT_LOCAL_FILE";
        }

        switch (action) {
            case "ACTION_NEW_LOCAL_FILE":
            case "ACTION_EDIT_LOCAL_FILE":
                filePath = getIntent().getStringExtra("PATH_TEXT");
                break;
            // A new cloud file has no id yet, so its local path is built from the cloud cache
            // folder and the file name alone.
            case "ACTION_NEW_CLOUD_FILE":
                cloudType = intent.getStringExtra("CLOUD_TYPE");
                cloudFileName = intent.getStringExtra("CLOUD_FILE_NAME");
                cloudParentPathId = intent.getStringExtra("CLOUD_PARENT_PATH_ID");
                filePath = FileUtils2.getCloudCachePath(this, cloudType) + "/" + cloudFileName;

                createCloudHelper();
                break;
            case "ACTION_EDIT_CLOUD_FILE":
                cloudType = intent.getStringExtra("CLOUD_TYPE");
                cloudPathId = intent.getStringExtra("CLOUD_PATH_ID");
                cloudParentPathId = intent.getStringExtra("CLOUD_PARENT_PATH_ID");
                cloudFileName = intent.getStringExtra("CLOUD_FILE_NAME");

                // An explicit PATH_TEXT takes precedence. Otherwise the cache path is derived from
                // the type, id and name, the same way onCloudNewFileSaved derives it after a
                // create.
                filePath = intent.getStringExtra("PATH_TEXT");
                if(TextUtils.isEmpty(filePath))
                filePath = FileUtils2.buildCachePath(this, cloudType, cloudPathId, cloudFileName);

                createCloudHelper();
                break;
        }

        String fname = FileUtils.getFileNameSafe(filePath);
        setSupportActionBar(findViewById(R.id.tool_bar));
        final ActionBar ab = getSupportActionBar();
        ab.setTitle(fname);
        ab.setDisplayHomeAsUpEnabled(true);

        // With no path nothing is loaded, canEdit stays false and the menu stays read-only.
        if (filePath != null) {

            buttonOpenWith.setOnClickListener(v -> {
                FileUtils2.editFile(new File(filePath), TextEditorActivity.this);
            });

            ObserverService.untrackPath(this, filePath);

            loadTask.execute(filePath);
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the up button, back stores the unlock flag even when the save dialog is about to
        // appear.
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        if (modified && canEdit) {
            showSaveDialog(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_text_editor, menu);
        editMenuItem = menu.findItem(R.id.text_editor_edit);
        saveMenuItem = menu.findItem(R.id.text_editor_save);

        if (!canEdit) {
            // Cannot edit
            editMenuItem.setVisible(false);
            saveMenuItem.setVisible(false);
            disableEditing();
        } else {
            // A new file opens straight into edit mode with only save visible. An existing
            // editable file opens read-only with only edit visible.
            if ("ACTION_NEW_LOCAL_FILE".equals(action) || "ACTION_NEW_CLOUD_FILE".equals(action)) {
                editMenuItem.setVisible(false);
                saveMenuItem.setVisible(true);
                enableEditing();
            } else {
                editMenuItem.setVisible(true);
                saveMenuItem.setVisible(false);
                disableEditing();
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.text_editor_edit:
                // Pressing edit marks the file modified at once, so saving and the leave prompt
                // apply even before any text changes.
                modified = true;
                enableEditing();
                editMenuItem.setVisible(false);
                saveMenuItem.setVisible(true);
                break;

            case R.id.text_editor_save:
                // A null after-save action means the screen stays open after saving.
                saveFile(null);
                break;

            case android.R.id.home:
                if (modified && canEdit) {
                    showSaveDialog(true);
                } else {
                    SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
                    FileUtils2.toggleKeyboard(this, false);
                    finish();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns at once when nothing was modified. The text is trimmed before writing, so "  a\n" is
     * saved as "a".
     */
    private void saveFile(final Runnable doAfterSave) {
        if (!modified) return;

        ObserverService.untrackPath(this, filePath);
        CacheManager.releaseDefaultCache();
        FileUtils2.toggleKeyboard(this, false);
        String content = editor.getText().toString().trim();
        OperationResult result = FileOperations.writeTextFile(this, filePath, content);
        // Stays set when the local write fails. Cloud callbacks set it back to true on a failed
        // upload.
        modified = !result.isSuccess();

        if ("ACTION_NEW_LOCAL_FILE".equals(action) || "ACTION_EDIT_LOCAL_FILE".equals(action)) {
            ToastUtils.showShort(result.getMessage());

            // The callback runs only when the write succeeded.
            if (doAfterSave != null && result.isSuccess()) {
                doAfterSave.run();
            }

            // RESULT_OK tells the calling screen that the file was written, and the MediaStore
            // entry makes the new content visible to media queries.
            if (result.isSuccess()) {
                setResult(RESULT_OK);
                MediaStoreHelper.addToMediaStore(TextEditorActivity.this, filePath);
            }
        } else {
            // The upload tasks read the content from filePath, which is the cache copy just
            // written above.
            saveToCloud(doAfterSave);
        }
    }

    /**
     * Create tasks send cloudParentPathId as the target and update tasks send cloudPathId. Any
     * other action or cloudType uploads nothing and runs no callback.
     */
    private void saveToCloud(final Runnable doAfterSave) {
        if ("ACTION_NEW_CLOUD_FILE".equals(action)) {
            switch (cloudType) {
                case "GOOGLE_DRIVE":
                    createNewDriveFile(doAfterSave);
                    break;
                case "DROPBOX":
                    createNewDropboxFile(doAfterSave);
                    break;
                case "ONE_DRIVE":
                    createNewOneDriveFile(doAfterSave);
                    break;
                case "BOX":
                    createNewBoxFile(doAfterSave);
                    break;
            }

        } else if ("ACTION_EDIT_CLOUD_FILE".equals(action)) {
            switch (cloudType) {
                case "GOOGLE_DRIVE":
                    updateDriveFile(doAfterSave);
                    break;
                case "DROPBOX":
                    updateDropboxFile(doAfterSave);
                    break;
                case "ONE_DRIVE":
                    updateOneDriveFile(doAfterSave);
                    break;
                case "BOX":
                    updateBoxFile(doAfterSave);
                    break;
            }
        }
    }

    private void createNewBoxFile(final Runnable doAfterSave) {
        BoxFileHelper.BoxUploadTask create = new BoxFileHelper.BoxUploadTask(this, boxHelper.boxApi) {
            @Override
            protected void onPostExecute(CloudActionMessageObject cloudActionMessageObject) {
                super.onPostExecute(cloudActionMessageObject);
                // onCloudNewFileSaved restores modified when the create failed.
                onCloudNewFileSaved(cloudActionMessageObject, doAfterSave);
            }
        };
        // The argument order matches what BoxUploadTask reads: name, parent id, local path.
        create.execute(cloudFileName, cloudParentPathId, filePath);
    }

    private void updateBoxFile(final Runnable doAfterSave) {
        BoxFileHelper.BoxUpdateTask updateTask = new BoxFileHelper.BoxUpdateTask(this, boxHelper.boxApi) {
            @Override
            protected void onPostExecute(CloudActionMessageObject cloudActionMessageObject) {
                super.onPostExecute(cloudActionMessageObject);
                onCloudResult(cloudActionMessageObject, doAfterSave);
            }
        };
        updateTask.execute(cloudFileName, cloudPathId, filePath);
    }

    private void createNewDriveFile(final Runnable doAfterSave) {
        GoogleDriveClient.CreateDriveFileTask create = new GoogleDriveClient.CreateDriveFileTask(this, googleDriveHelper.drive) {
            @Override
            protected void onPostExecute(CloudActionMessageObject cloudActionMessageObject) {
                super.onPostExecute(cloudActionMessageObject);
                onCloudNewFileSaved(cloudActionMessageObject, doAfterSave);
            }
        };
        create.execute(cloudFileName, cloudParentPathId, filePath);
    }

    private void updateDriveFile(final Runnable doAfterSave) {
        GoogleDriveClient.UpdateDriveFileTask updateTask = new GoogleDriveClient.UpdateDriveFileTask(this, googleDriveHelper.drive) {
            @Override
            protected void onPostExecute(CloudActionMessageObject cloudActionMessageObject) {
                super.onPostExecute(cloudActionMessageObject);
                onCloudResult(cloudActionMessageObject, doAfterSave);
            }
        };
        updateTask.execute(cloudFileName, cloudPathId, filePath);
    }

    private void createNewDropboxFile(final Runnable doAfterSave) {
        DropboxFileHelper.DropboxUploadTask create = new DropboxFileHelper.DropboxUploadTask(this, dropboxHelper.dropboxClient) {
            @Override
            protected void onPostExecute(CloudActionMessageObject cloudActionMessageObject) {
                super.onPostExecute(cloudActionMessageObject);
                onCloudNewFileSaved(cloudActionMessageObject, doAfterSave);
            }
        };
        create.execute(cloudFileName, cloudParentPathId, filePath);
    }

    /**
     * Dropbox has no separate update task. The overwriting upload replaces the file at parent path
     * plus name, and its result goes through onCloudResult, so the stored id is not changed.
     */
    private void updateDropboxFile(final Runnable doAfterSave) {
        DropboxFileHelper.DropboxUploadTask create = new DropboxFileHelper.DropboxUploadTask(this, dropboxHelper.dropboxClient) {
            @Override
            protected void onPostExecute(CloudActionMessageObject cloudActionMessageObject) {
                super.onPostExecute(cloudActionMessageObject);
                onCloudResult(cloudActionMessageObject, doAfterSave);
            }
        };
        create.execute(cloudFileName, cloudParentPathId, filePath);
    }

    private void createNewOneDriveFile(final Runnable doAfterSave) {
        // OneDrive tasks take their arguments in the constructor and report through a listener
        // instead of onPostExecute. onFailure only restores modified and never runs doAfterSave,
        // so the screen stays open.
        OneDriveClient2.OneDriveUploadTask task = new OneDriveClient2.OneDriveUploadTask(this, oneDriveHelper.oneDriveClient, cloudFileName, cloudParentPathId, filePath);
        task.setListener(new OneDriveClient2.OneDriveUploadListener() {
            @Override
            public void onSuccess(CloudActionMessageObject cloudActionMessageObject) {
                onCloudNewFileSaved(cloudActionMessageObject, doAfterSave);
            }

            @Override
            public void onFailure(CloudActionMessageObject cloudActionMessageObject) {
                modified = true;
            }
        });
        task.upload();
    }

    private void updateOneDriveFile(final Runnable doAfterSave) {
        OneDriveClient2.OneDriveUpdateTask task = new OneDriveClient2.OneDriveUpdateTask(this, oneDriveHelper.oneDriveClient, cloudFileName, cloudPathId, filePath);
        task.setListener(new OneDriveClient2.OneDriveUploadListener() {
            @Override
            public void onSuccess(CloudActionMessageObject cloudActionMessageObject) {
                onCloudResult(cloudActionMessageObject, doAfterSave);
            }

            @Override
            public void onFailure(CloudActionMessageObject cloudActionMessageObject) {
                modified = true;
            }
        });
        task.upload();
    }

    /**
     * A successful create gives the file a cloud id. The screen switches to edit-cloud mode so
     * later saves update the file instead of creating it again, and the cache copy is moved to the
     * id-based path that edit-cloud opens use. A failure restores modified so leaving still
     * prompts.
     */
    private void onCloudNewFileSaved(CloudActionMessageObject cloudActionMessageObject, final Runnable doAfterSave) {
        if (!cloudActionMessageObject.isSuccess()) {
            modified = true;
        } else {
            setResult(RESULT_OK);
            cloudPathId = cloudActionMessageObject.getId();
            action = "ACTION_EDIT_CLOUD_FILE";
            String oldFilePath = filePath;
            String newFilePath = FileUtils2.buildCachePath(this, cloudType, cloudActionMessageObject.getId(), cloudFileName);
            renameFile(new File(oldFilePath), newFilePath);
            filePath = newFilePath;
            if (doAfterSave != null)
                doAfterSave.run();
        }
    }

    private boolean renameFile(File file, String newFilePath) {
        return file.renameTo(new File(newFilePath));
    }

    /**
     * An update keeps the same id and path. Failure restores modified, and success reports
     * RESULT_OK before running any after-save action.
     */
    private void onCloudResult(CloudActionMessageObject cloudActionMessageObject, final Runnable doAfterSave) {
        if (!cloudActionMessageObject.isSuccess()) {
            modified = true;
        } else {
            setResult(RESULT_OK);
            if (doAfterSave != null)
                doAfterSave.run();
        }
    }

    /**
     * Undoes disableEditing, and also attaches the text watcher and shows the keyboard.
     * disableEditing does not remove the watcher.
     */
    private void enableEditing() {
        editor.setFocusableInTouchMode(true);
        editor.setLongClickable(true);
        editor.setFocusable(true);
        editor.requestFocus();
        editor.addTextChangedListener(textWatcher);
        FileUtils2.toggleKeyboard(this, true);
    }

    private void disableEditing() {
        editor.setFocusable(false);
        editor.setFocusableInTouchMode(false);
        editor.setLongClickable(false);
    }

    //=======================================LOAD FILE IN BACKGROUND==================================

    static class FileLoadTask extends AsyncTask<String, Void, CloudFileInfo> {
        WeakReference<TextEditorActivity> activityRef;

        FileLoadTask(TextEditorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected CloudFileInfo doInBackground(String... strings) {
            if (activityRef.get() != null) {
                return FileOperations.readTextFile(activityRef.get(), strings[0]);
            } else {
                // When the activity is gone, it returns count 3 with an empty path. onPostExecute
                // handles count 3 by showing the path as a toast instead of loading text.
                return CloudFileInfo.create("", 3, "");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TextEditorActivity activity = activityRef.get();
            if (activity == null) return;
            activity.editorLoadingView.setVisibility(View.VISIBLE);
            activity.editor.setVisibility(View.GONE);
            activity.layoutFileTooLarge.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(CloudFileInfo cloudFileInfo) {
            TextEditorActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) return;

            activity.editorLoadingView.setVisibility(View.GONE);
            activity.editor.setVisibility(View.VISIBLE);

            // The name field carries the file text. Count 2 shows the text with the too-large
            // warning and a read-only menu, and any count other than 2 or 3 makes the file
            // editable. invalidateOptionsMenu re-runs onCreateOptionsMenu so the new canEdit takes
            // effect.
            if (cloudFileInfo.getCount() != 3) {
                // This runs before enableEditing attaches the watcher, so loading the text never
                // sets modified.
                activity.editor.setText(cloudFileInfo.getName());
                if (cloudFileInfo.getCount() == 2) {
                    activity.layoutFileTooLarge.setVisibility(View.VISIBLE);
                    activity.canEdit = false;
                } else {
                    activity.layoutFileTooLarge.setVisibility(View.GONE);
                    activity.canEdit = true;
                }
                activity.invalidateOptionsMenu();
            } else {
                if (activityRef.get() != null) {
                    ToastUtils.showShort(cloudFileInfo.getPath());
                }
            }
        }
    }

    /**
     * A single shared listener. Only onTextChanged acts, setting modified on the first change
     * after the watcher is attached.
     */
    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!modified) modified = true;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //=======================================SHOW SAVE DIALOG==========================================
    private void showSaveDialog(final boolean doFinish) {
        // Cancel discards the changes: with doFinish it closes the screen, otherwise it only
        // dismisses the dialog. OK finishes only after the save reports success, right away for
        // local files and in the upload callback for cloud files. On failure the screen stays open
        // with modified set.
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_text_editor_save)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (doFinish) {
                            FileUtils2.toggleKeyboard(TextEditorActivity.this, false);
                            finish();
                        }
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveFile(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Called from initView for the two cloud actions once cloudType is read. The Box and Dropbox
     * helpers configure or link their service in their constructors, so that work happens during
     * initView.
     */
    public void createCloudHelper() {
        switch (cloudType) {
            case "GOOGLE_DRIVE":
                googleDriveHelper = new GoogleDriveClient(this);
                break;
            case "DROPBOX":
                dropboxHelper = new DropboxFileHelper(this);
                break;
            case "ONE_DRIVE":
                oneDriveHelper = new OneDriveClient2(this);
                break;
            case "BOX":
                boxHelper = new BoxFileHelper(this);
                break;
        }
    }
}
