/*
 * Builds a Google Drive API client for the current activity and provides two background tasks that
 * upload a local file to Drive as plain text. The client's credential uses the Drive scopes and
 * the account name stored in preferences, and the Drive instance it produces is handed explicitly
 * to each task. One task overwrites an existing Drive file by id; the other creates a new file
 * inside a given folder. Each task shows a progress dialog on the UI thread, does the network
 * check and request in doInBackground, then dismisses the dialog and toasts the result message.
 * Callers pass three string params in a fixed order: title, a Drive id, then the local path.
 */
package com.app.resource.viewer.texteditor;

import app.cloud.util.AppSettings;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.cloud2.GoogleDriveCloudManager;

import com.app.resource.models.CloudActionMessageObject;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.topdev.filemanager.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Holds the activity, used for context and string resources, and the Drive service built once in
 * the constructor.
 */
class GoogleDriveClient {
	Activity activity;
	private GoogleAccountCredential credential;
	Drive drive;
	
	GoogleDriveClient(Activity activity) {
		this.activity = activity;
		initDrive();
	}
	
	/**
	 * If building the credential or reading the account throws, the error is swallowed and the
	 * Drive builder still runs with whatever credential value exists at that point.
	 */
	private void initDrive() {
		try {
			credential = GoogleAccountCredential.usingOAuth2(activity, Arrays
					.asList(GoogleDriveCloudManager.DRIVE_SCOPES))
					.setBackOff(new ExponentialBackOff());
			// The account name is read from the SPUtils key "GOOGLE_ACCOUNT_NAME", with an empty
			// string as the default.
			String accountName = SPUtils.getInstance()
					.getString("GOOGLE_ACCOUNT_NAME", "");
			credential.setSelectedAccountName(accountName);
		} catch (Exception e) {
			// ignore this error.
		}
		
		// Build the Drive API client
		HttpTransport transport = AndroidHttp.newCompatibleTransport();
		JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
		// The root URL comes from AppSettings rather than the library default, and the application
		// name comes from the app_name resource.
		this.drive = new Drive.Builder(transport, jsonFactory, this.credential)
				.setApplicationName(activity.getString(R.string.app_name)).setRootUrl(AppSettings.getDriveRootUrl())
				.build();
	}
	
	/**
	 * Replaces the content and name of an existing Drive file, then reports the outcome as a
	 * CloudActionMessageObject.
	 */
	static class UpdateDriveFileTask extends
			AsyncTask<String, Void, CloudActionMessageObject> {
		Activity activity;
		ProgressDialog progressDialog;
		private Drive drive;
		
		UpdateDriveFileTask(Activity activity, Drive drive) {
			this.activity = activity;
			this.drive = drive;
		}
		
		@Override
		protected CloudActionMessageObject doInBackground(String... params) {
			File body = new File();
			// params must hold at least three entries (title, Drive file id, local path); fewer
			// throws ArrayIndexOutOfBoundsException on the background thread.
			String title = params[0];
			String resId = params[1];
			String path = params[2];
			CloudActionMessageObject messageObject = new CloudActionMessageObject();
			// When NetworkUtils.isConnected() returns false, the task reports a failure without building a request or
			// touching Drive.
			if (!NetworkUtils.isConnected()) {
				messageObject.success(false).message(
						activity.getString(R.string.txt_network_not_found));
				return messageObject;
			}
			// Only the name and MIME type are sent as metadata, so the file's parent folders are
			// not part of this update.
			body.setName(title);
			body.setMimeType("text/plain");
			
			java.io.File fileContent = new java.io.File(path);
			// The file's bytes are read when the request executes, so a missing or unreadable path
			// shows up as an IOException from execute().
			final FileContent fileUpload = new FileContent(
					"text/plain", fileContent);
			
			File file = null;
			try {
				// setFields("id") trims the response to the id, and any IOException is reported
				// only as the generic save-failed message.
				file = drive.files().update(resId, body, fileUpload)
						.setFields("id").execute();
			} catch (IOException e) {
				messageObject.success(false).message(
						activity
								.getString(R.string.message_save_to_file_failed));
				return messageObject;
			}
			if (file == null) {
				messageObject.success(false).message(
						activity
								.getString(R.string.message_save_to_file_failed));
				return messageObject;
			}
			// On success the reported id is the requested resId, not a value read from the
			// response.
			messageObject
					.id(resId)
					.success(true)
					.message(
							activity.getString(R.string.message_save_file_success));
			return messageObject;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground; the dialog is left cancelable here,
			// unlike in the create task.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity
					.getString(R.string.message_saving_file));
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(CloudActionMessageObject result) {
			super.onPostExecute(result);
			// Every path in doInBackground returns a message object, so result is non-null here.
			progressDialog.dismiss();
			ToastUtils.showShort(result.getMessage());
		}
	}
	
	// Upload lên cloud file có nội dung là path.
	static class CreateDriveFileTask extends
			AsyncTask<String, Void, CloudActionMessageObject> {
		ProgressDialog progressDialog;
		Activity activity;
		private Drive drive;
		
		CreateDriveFileTask(Activity activity, Drive drive) {
			this.activity = activity;
			this.drive = drive;
		}
		
		@Override
		protected CloudActionMessageObject doInBackground(String... params) {
			// params are title, parent folder id and local path, in that order.
			File body = new File();
			String title = params[0];
			String currentFolderId = params[1];
			String path = params[2];
			CloudActionMessageObject messageObject = new CloudActionMessageObject();
			if (!NetworkUtils.isConnected()) {
				messageObject.success(false).message(
						activity.getString(R.string.txt_network_not_found));
				return messageObject;
			}
			body.setName(title);
			body.setMimeType("text/plain");
			// The new file is placed in exactly one parent, the folder whose id is passed as the
			// second param.
			body.setParents(Collections.singletonList(currentFolderId));
			java.io.File fileContent = new java.io.File(path);
			final FileContent fileUpload = new FileContent(
					"text/plain", fileContent);
			
			File file = null;
			try {
				file = drive.files().create(body, fileUpload).setFields("id")
						.execute();
			} catch (IOException e) {
				messageObject.success(false).message(
						activity
								.getString(R.string.message_save_to_file_failed));
				return messageObject;
			}
			if (file == null) {
				messageObject.success(false).message(
						activity
								.getString(R.string.message_save_to_file_failed));
				return messageObject;
			}
			// The id comes from the server's response, which is why the request asks for the "id"
			// field; callers need it for later updates.
			messageObject
					.success(true)
					.message(
							activity.getString(R.string.message_save_file_success))
					.id(file.getId());
			return messageObject;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity
					.getString(R.string.message_saving_file));
			// Not cancelable, so the user cannot dismiss the dialog while the create request is
			// running.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(CloudActionMessageObject result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			ToastUtils.showShort(result.getMessage());
		}
	}
}
