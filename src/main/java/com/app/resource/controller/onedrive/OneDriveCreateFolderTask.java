/*
 * Creates one folder on OneDrive under a given parent id and shows a progress dialog while the
 * request runs. On success it shows a toast, dismisses the dialog and calls setListMode(true) on
 * the list view, unless cancel() was called first. On failure it shows an error toast and
 * dismisses the dialog.
 */
package com.app.resource.controller.onedrive;

import android.app.ProgressDialog;
import android.content.Context;

import com.app.resource.activities.cloud.CloudFileListView;
import com.blankj.utilcode.util.ToastUtils;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Folder;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.topdev.filemanager.R;

public class OneDriveCreateFolderTask {

    private final Context mContext;
    private final IOneDriveClient oneDriveClient;
    private ProgressDialog progressDialog;
    private final CloudFileListView detailsCloudListener;
    private boolean isRunning = false;
    private boolean cancel = false;

    public OneDriveCreateFolderTask(Context context, IOneDriveClient oneDriveClient, CloudFileListView detailsCloudListener) {
        this.mContext = context;
        this.oneDriveClient = oneDriveClient;
        this.detailsCloudListener = detailsCloudListener;
    }

    private void showDialog() {
        try {
            this.progressDialog = new ProgressDialog(mContext);
            this.progressDialog.setMessage(mContext.getString(R.string.message_creating_folder));
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Sets the flag that only the success callback checks, so a failure arriving after cancel
     * still shows its toast.
     */
    public void cancel() {
        this.dismissDialog();
        isRunning = false;
        cancel = true;
    }

    public void createFolder(String parenId, String folderName) {
        // An Item with a non-null folder facet is what makes the posted child a folder rather than
        // a file.
        Item folder = new Item();
        folder.name = folderName;
        folder.folder = new Folder();
        ICallback<Item> callback = new ICallback<Item>() {
            @Override
            public void success(Item result) {
                isRunning = false;
                // After cancel(), a late success stays silent: no toast and no list update, since
                // cancel already dismissed the dialog.
                if(cancel) return;
                ToastUtils.showShort(R.string.lbl_create_folder_success);
                dismissDialog();
                if(detailsCloudListener != null) {
                    detailsCloudListener.setListMode(true);
                }
            }

            @Override
            public void failure(ClientException ex) {
                ToastUtils.showShort(R.string.message_create_folder_failed);
                dismissDialog();
            }
        };
        // Posting to the parent's children collection creates the item inside that parent. The
        // call returns at once, and the callback runs when the answer arrives.
        oneDriveClient.getDrive().getItems(parenId).getChildren().buildRequest().post(folder, callback);
        showDialog();
    }

    public void dismissDialog() {
        try {
            // Nulling the dialog after dismissing it lets this be called repeatedly, and any
            // exception from the dialog is swallowed.
            if(this.progressDialog != null) {
                if(this.progressDialog.isShowing()) {
                    this.progressDialog.dismiss();
                }
                this.progressDialog = null;
            }
        } catch (Exception ignored) {

        }
    }

    public boolean isRunning() {
        return this.isRunning;
    }
}
