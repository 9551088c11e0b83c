/*
 * Moves a list of OneDrive items into one parent folder by patching each item's parent reference,
 * with every request started from the constructor without waiting for earlier replies. Each reply
 * increments countDone, and a success also increments countSuccess. When countDone reaches the
 * list size, checkEndTask shows a toast with the success and failure counts, dismisses the
 * progress dialog and puts the listener in list mode.
 */
package com.app.resource.controller.onedrive;

import android.app.ProgressDialog;
import android.content.Context;

import app.cloud.util.TransferMessages;

import com.app.resource.activities.cloud.CloudFileListView;
import com.blankj.utilcode.util.ToastUtils;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.ItemReference;
import com.topdev.filemanager.R;

import java.util.List;

public class OneDriveMoveListItemsTask {

	private final Context mContext;
	private final CloudFileListView detailsCloudListener;
	private final IOneDriveClient oneDriveClient;
	private boolean isRunning = false;
	private boolean cancel = false;
	private List<String> listItems;
	private String parentId;
	private ProgressDialog progressDialog;
	/**
	 * Failures are never stored; they are derived as countDone minus countSuccess.
	 */
	private int countDone;
	private int countSuccess;

	public OneDriveMoveListItemsTask(Context context, IOneDriveClient client, String parentPath, List<String> listItems,
			CloudFileListView detailsCloudListener) {
		mContext = context;
		oneDriveClient = client;
		this.listItems = listItems;
		parentId = parentPath;
		this.detailsCloudListener = detailsCloudListener;
		// The dialog is shown before any move request is sent; with an empty list no request is
		// sent and checkEndTask is never reached.
		showDialog();
		for (String item : this.listItems) {
			moveItem(item);
		}
	}

	private void checkEndTask() {
		// With 3 items, 2 successes and 1 failure, the third reply makes countDone 3, and the
		// message is built from 2 successes and 1 failure.
		if (countDone == listItems.size()) {
			ToastUtils.showShort(TransferMessages.getMoveResultMessage(mContext, countSuccess, countDone - countSuccess));
			dismissDialog();
			if (detailsCloudListener != null) {
				detailsCloudListener.setListMode(true);
			}
		}
	}

	private ICallback<Item> getItemCallback() {
		return new DefaultCallback<Item>(mContext) {
			@Override
			public void failure(ClientException error) {
				// A failure still counts as done, so the end check is reached after the last reply
				// either way.
				countDone++;
				checkEndTask();
			}

			@Override
			public void success(Item item) {
				countDone++;
				countSuccess++;
				checkEndTask();
			}
		};
	}

	private void showDialog() {
		try {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getString(R.string.message_moving));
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

	public void moveItem(String itemId) {
		// With no client, each item shows its own toast and is not counted in countDone.
		if (oneDriveClient == null) {
			ToastUtils.showShort(R.string.lbl_synchronize_failed);
			return;
		}
		isRunning = true;
		// The patch body carries only the new parent reference, so the item is moved and its other
		// fields are left unchanged.
		ItemReference parentReference = new ItemReference();
		parentReference.id = parentId;
		Item updatedItem = new Item();
		updatedItem.parentReference = parentReference;
		oneDriveClient.getDrive().getItems(itemId).buildRequest().patch(updatedItem, getItemCallback());
	}
}
