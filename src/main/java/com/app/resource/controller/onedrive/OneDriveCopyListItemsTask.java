/*
 * Copies a list of OneDrive items into one destination folder. The constructor shows a progress
 * dialog and posts one copy request per item, one after another without waiting. Each answer,
 * success or failure, increments countDone, and a success also increments countSuccess. When
 * countDone reaches the list size, checkEndTask shows a toast with the success and failure counts,
 * dismisses the dialog and calls setListMode(true) on the list view.
 */
package com.app.resource.controller.onedrive;

import android.app.ProgressDialog;
import android.content.Context;

import app.cloud.util.TransferMessages;

import com.app.resource.activities.cloud.CloudFileListView;
import com.app.resource.models.onedrive.FileOneDrive;
import com.blankj.utilcode.util.ToastUtils;
import com.onedrive.sdk.concurrency.AsyncMonitor;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemReference;
import com.topdev.filemanager.R;

import java.util.List;

public class OneDriveCopyListItemsTask {

    private final Context mContext;
    private final IOneDriveClient oneDriveClient;
    /**
     * Its size is the number of answers checkEndTask waits for, so the list must not change while
     * requests are pending.
     */
    private List<FileOneDrive> listItems;
    private String parentId;
    /**
     * Both counters change only in the request callbacks. countDone minus countSuccess gives the
     * failure count, so 5 items with 4 successes report 4 and 1.
     */
    private int countDone;
    private int countSuccess;
    private final CloudFileListView detailsCloudListener;
    private ProgressDialog progressDialog;

    private boolean isRunning = false;

    private boolean cancel = false;

    public OneDriveCopyListItemsTask(Context context, IOneDriveClient oneDriveClient, String parentId, List<FileOneDrive> listItems, CloudFileListView detailsCloudListener) {
        this.mContext = context;
        this.oneDriveClient = oneDriveClient;
        this.listItems = listItems;
        this.parentId = parentId;
        this.detailsCloudListener = detailsCloudListener;
        showDialog();
        for (FileOneDrive item : listItems){
            copyItem(item);
        }
    }

    // Runs once every copy request has answered, successful or not.
    private void checkEndTask(){
        if(countDone == listItems.size()) {
            ToastUtils.showShort(TransferMessages.getCopyResultMessage(mContext, countSuccess, countDone - countSuccess));
            dismissDialog();
            if(detailsCloudListener != null) detailsCloudListener.setListMode(true);
        }
    }

    private ICallback<AsyncMonitor<Item>> getItemCallback() {
        return new DefaultCallback<AsyncMonitor<Item>>(this.mContext) {
            @Override
            public void success(AsyncMonitor<Item> item) {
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
            this.progressDialog.setMessage(mContext.getString(R.string.txt_copying));
            this.progressDialog.setCancelable(true);
            this.progressDialog.show();
        } catch (Exception ignored) {

        }
    }

    /**
     * Dismisses the dialog and sets the flags. Requests already posted still answer and still
     * update the counters.
     */
    public void cancel() {
        this.dismissDialog();
        isRunning = false;
        cancel = true;
    }

    public void copyItem(FileOneDrive item) {
        // With no client, the item only triggers a toast, and nothing is counted for it.
        if (oneDriveClient == null) {
            ToastUtils.showShort(R.string.lbl_synchronize_failed);
            return;
        }
        isRunning = true;
        ItemReference sourceParentReference = new ItemReference();
        sourceParentReference.id = parentId;
        // The item's id names the source, parentId is sent as the destination reference, and
        // item.name keeps the same name. The success callback counts the item as soon as the post
        // answers with an AsyncMonitor, and that monitor is not polled here.
        oneDriveClient.getDrive().getItems(item.id).getCopy(item.name, sourceParentReference).buildRequest().post(getItemCallback());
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
