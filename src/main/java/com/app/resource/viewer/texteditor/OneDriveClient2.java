/*
 * Saves a local file's content to OneDrive using the client held by the CloudTransferManager
 * singleton. Two helper classes each read the whole file into a byte array and PUT it as item
 * content. One addresses the item by its own id; the other addresses it as a child of a parent
 * item. Both follow the same sequence: upload() shows a non-cancelable progress dialog and sends
 * the request, then the SDK callback dismisses the dialog, toasts a message, and forwards a
 * CloudActionMessageObject to the listener. setListener must be called before upload(), because
 * the callbacks call the listener without a null check.
 */
package com.app.resource.viewer.texteditor;

import android.app.Activity;
import android.app.ProgressDialog;

import app.cloud.CloudTransferManager;
import app.cloud.util.FileUtils;

import com.app.resource.models.CloudActionMessageObject;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.topdev.filemanager.R;

/**
 * The client is fetched once in the constructor; the nested tasks receive a client as a parameter
 * rather than reading this field.
 */
class OneDriveClient2 {
	IOneDriveClient oneDriveClient;
	Activity activity;

	OneDriveClient2(Activity activity) {
		this.activity = activity;
		initClient();
	}

	private void initClient() {
		oneDriveClient = CloudTransferManager.getInstance().getOneDriveClient();
	}

	static class OneDriveUpdateTask {
		private IOneDriveClient client;
		ProgressDialog progressDialog;
		Activity activity;
		String itemId;
		String filePath;
		OneDriveUploadListener listener;

		OneDriveUpdateTask(Activity activity, IOneDriveClient client, String message, String itemId, String filePath) {
			this.activity = activity;
			this.client = client;
			this.itemId = itemId;
			this.filePath = filePath;
		}

		public void setListener(OneDriveUploadListener listener) {
			this.listener = listener;
		}

		/**
		 * Progress updates are ignored; only the final success or failure is acted on.
		 */
		private IProgressCallback<Item> callback = new IProgressCallback<Item>() {
			@Override
			public void progress(long current, long max) {
			}

			@Override
			public void success(Item item) {

				// progressDialog is assigned only in upload(), so this callback depends on being
				// triggered by that call.
				progressDialog.dismiss();
				CloudActionMessageObject messageObject = new CloudActionMessageObject();
				messageObject
						.success(true)
						.message(
								activity.getString(R.string.message_save_file_success))
						.id(item.id);
				ToastUtils.showShort(messageObject.getMessage());
				listener.onSuccess(messageObject);
			}

			@Override
			public void failure(ClientException ex) {
				progressDialog.dismiss();
				CloudActionMessageObject messageObject = new CloudActionMessageObject();
				// NetworkUtils.isConnected() is checked when the failure arrives, so a network drop during the upload
				// is reported as "network not found" rather than "save failed".
				if (!NetworkUtils.isConnected()) {
					messageObject.success(false).message(
							activity.getString(R.string.txt_network_not_found));
				} else {
					messageObject
							.success(false)
							.message(
									activity.getString(R.string.message_save_to_file_failed));
				}
				ToastUtils.showShort(messageObject.getMessage());
				listener.onFailure(messageObject);
			}
		};

		public void upload() {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity
					.getString(R.string.message_saving_file));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Targets the content of the item with itemId directly, passing the whole file as one
			// byte array in a single PUT.
			client.getDrive().getItems(itemId).getContent().buildRequest()
					.put(FileUtils.readFileBytes(filePath), callback);
		}
	}

	/**
	 * Same flow as OneDriveUpdateTask, but the target item is addressed as the child fileId under
	 * parentId.
	 */
	static class OneDriveUploadTask {
		Activity activity;
		ProgressDialog progressDialog;
		String fileId;
		String parentId;
		private IOneDriveClient client;
		String filePath;
		OneDriveUploadListener listener;

		OneDriveUploadTask(final Activity activity,
				final IOneDriveClient client, final String fileId,
				String parentId, final String filePath) {
			this.activity = activity;
			this.client = client;
			this.fileId = fileId;
			this.parentId = parentId;
			this.filePath = filePath;
		}

		public void setListener(OneDriveUploadListener listener) {
			this.listener = listener;
		}

		private IProgressCallback<Item> callback = new IProgressCallback<Item>() {
			@Override
			public void progress(long current, long max) {
			}

			@Override
			public void success(Item item) {

				progressDialog.dismiss();
				CloudActionMessageObject messageObject = new CloudActionMessageObject();
				messageObject
						.success(true)
						.message(
								activity.getString(R.string.message_save_file_success))
						.id(item.id);
				ToastUtils.showShort(messageObject.getMessage());
				listener.onSuccess(messageObject);
			}

			@Override
			public void failure(ClientException ex) {
				progressDialog.dismiss();
				CloudActionMessageObject messageObject = new CloudActionMessageObject();
				// The network state is read when the failure arrives, so a lost connection is
				// reported as "network not found" instead of "save failed".
				if (!NetworkUtils.isConnected()) {
					messageObject.success(false).message(
							activity.getString(R.string.txt_network_not_found));
				} else {
					messageObject
							.success(false)
							.message(
									activity.getString(R.string.message_save_to_file_failed));
				}
				ToastUtils.showShort(messageObject.getMessage());
				listener.onFailure(messageObject);
			}
		};

		public void upload() {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity
					.getString(R.string.message_saving_file));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Path is items/{parentId}/children/{fileId}/content; the file's bytes are sent in one
			// PUT.
			client.getDrive().getItems(parentId).getChildren().byId(fileId)
					.getContent().buildRequest()
					.put(FileUtils.readFileBytes(filePath), callback);
		}
	}

	/**
	 * The success and failure callbacks call onSuccess and onFailure after the toast has already
	 * been shown.
	 */
	interface OneDriveUploadListener {
		void onFailure(CloudActionMessageObject messageObject);
		void onSuccess(CloudActionMessageObject messageObject);
	}
}
