/*
 * Renames one OneDrive item by sending a patch that carries only the new name, with a progress
 * dialog shown after the request is sent. On success, unless cancel() was called, it shows a
 * success toast, dismisses the dialog and puts the listener in list mode. On failure it shows a
 * failure toast and dismisses the dialog, without checking the cancel flag.
 */
package com.app.resource.controller.onedrive;

import android.app.ProgressDialog;
import android.content.Context;

import com.app.resource.activities.cloud.CloudFileListView;
import com.blankj.utilcode.util.ToastUtils;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.topdev.filemanager.R;

public class OneDriveRenameItemTask {

	private final Context mContext;
	private final CloudFileListView detailsCloudListener;
	private final IOneDriveClient oneDriveClient;
	private boolean isRunning = false;
	private boolean cancel = false;
	private ProgressDialog progressDialog;

	public OneDriveRenameItemTask(Context context, IOneDriveClient client, CloudFileListView detailsCloudListener) {
		mContext = context;
		oneDriveClient = client;
		this.detailsCloudListener = detailsCloudListener;
	}

	private void showDialog() {
		try {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getString(R.string.message_processing));
			progressDialog.setCancelable(true);
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	public void cancel() {
		dismissDialog();
		isRunning = false;
		cancel = true;
	}

	public void dismissDialog() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
		} catch (Exception e) {
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void renameItem(String id, String newName) {
		Item updatedItem = new Item();
		// Only the name is set, so the patch changes the name and leaves the location and other
		// fields as they are.
		updatedItem.name = newName;
		ICallback<Item> itemCallback = new ICallback<Item>() {

			@Override
			public void failure(ClientException error) {
				// This path does not read the cancel flag, so the failure toast appears even after
				// cancel().
				ToastUtils.showShort(R.string.message_rename_failed);
				dismissDialog();
			}

			@Override
			public void success(Item item) {
				isRunning = false;
				// After cancel() the dialog is already gone, so a late success shows no toast and
				// leaves the listener alone.
				if (cancel) {
					return;
				}
				ToastUtils.showShort(R.string.message_rename_success);
				dismissDialog();
				if (detailsCloudListener != null) {
					detailsCloudListener.setListMode(true);
				}
			}
		};
		oneDriveClient.getDrive().getItems(id).buildRequest().patch(updatedItem, itemCallback);
		// Each call creates a new dialog and overwrites the reference held in progressDialog.
		showDialog();
	}
}
