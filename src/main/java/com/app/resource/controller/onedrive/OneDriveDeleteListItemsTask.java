/*
 * Deletes a list of OneDrive items by id. The constructor shows a loading dialog and posts one
 * delete request per item. Each answer, success or failure, increments countDone. When all answers
 * are in, checkEndTask dismisses the dialog and calls setListMode(true) on the list view. Unlike
 * the copy task, it shows no result toast.
 */
package com.app.resource.controller.onedrive;

import android.app.ProgressDialog;
import android.content.Context;

import com.app.resource.activities.cloud.CloudFileListView;
import com.app.resource.models.onedrive.FileOneDrive;
import com.blankj.utilcode.util.ToastUtils;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.topdev.filemanager.R;

import java.util.List;

public class OneDriveDeleteListItemsTask {

    private final Context mContext;
    private final IOneDriveClient oneDriveClient;
    /**
     * Its size is the count checkEndTask waits for, so it must stay unchanged until every request
     * has answered.
     */
    private List<FileOneDrive> listItems;
    private int countDone;
    private int countSuccess;
    private final CloudFileListView detailsCloudListener;
    private ProgressDialog progressDialog;

    private boolean isRunning = false;

    private boolean cancel = false;

    public OneDriveDeleteListItemsTask(Context context, IOneDriveClient oneDriveClient, List<FileOneDrive> listItems, CloudFileListView detailsCloudListener) {
        this.mContext = context;
        this.oneDriveClient = oneDriveClient;
        this.listItems = listItems;
        this.detailsCloudListener = detailsCloudListener;
        showDialog();
        for (FileOneDrive item : listItems){
            // The requests go out back to back and may answer in any order, which is why the end
            // test compares counts rather than watching for the last item.
            deleteItem(item.id);
        }
    }

    // Runs once every delete request has answered, successful or not.
    private void checkEndTask(){
        if(countDone == listItems.size()) {
            dismissDialog();
            if(detailsCloudListener != null) detailsCloudListener.setListMode(true);
        }
    }

    private ICallback<Void> getItemCallback() {
        return new DefaultCallback<Void>(this.mContext) {
            @Override
            public void success(Void item) {
                countDone++;
                countSuccess++;
                checkEndTask();
            }

            @Override
            public void failure(ClientException ex) {
                countDone++;
                checkEndTask();
            }

        };
    }

    private void showDialog() {
        try {
            this.progressDialog = new ProgressDialog(mContext);
            this.progressDialog.setMessage(mContext.getString(R.string.lbl_loading_data));
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Dismisses the dialog and sets the flags. Deletes already posted still answer and still
     * update the counters.
     */
    public void cancel() {
        this.dismissDialog();
        isRunning = false;
        cancel = true;
    }

    public void deleteItem(String itemId) {
        if (oneDriveClient == null) {
            ToastUtils.showShort(R.string.lbl_synchronize_failed);
            return;
        }
        isRunning = true;
        // The callback is typed Void because a delete returns no item. With a null client, the
        // method returns above after a toast, and nothing is counted for that item.
        oneDriveClient.getDrive().getItems(itemId).buildRequest().delete(getItemCallback());
    }

    public void dismissDialog() {
        try {
            // Nulling the dialog after dismissing it lets checkEndTask and cancel both call this,
            // and any exception from the dialog is swallowed.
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
