/*
 * Uploads one picked file or a list of local paths to a Dropbox folder from a queued
 * IntentService, overwriting any file already at the target path. onHandleIntent takes the
 * CloudFileUpload and ResultReceiver from the extras and checks the network. It then registers the
 * cancel and update receivers and calls uploadPaths or uploadFile. Errors go into the exception
 * field, which finishUpload turns into the result when the service is destroyed. The inputStream
 * field is shared with cancelUpload, which closes whatever stream the current upload is reading.
 */
package com.app.resource.services.upload;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.core.app.NotificationManagerCompat;

import app.cloud.CloudTransferManager;
import app.cloud.ResultListener;
import app.cloud.dropbox.DropboxClientProvider;
import app.cloud.dropbox.FilePathResolver;
import app.cloud.util.FileNotifications;
import app.cloud.util.FileUtils2;

import com.app.resource.controller.models.CloudFileUpload;
import com.blankj.utilcode.util.NetworkUtils;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class UploadFileDropBoxService extends IntentService {

	private DbxClientV2 dropboxClient;
	private Context appContext;
	private CloudFileUpload cloudFileUpload;
	private Uri uri;
	private int notificationId = 3333;
	private String remoteFolderPath = "";
	private ResultReceiver resultReceiver;
	/**
	 * Holds the stream of the file being sent, so the cancel broadcast on the main thread can
	 * close it while uploadAndFinish runs on the worker thread.
	 */
	private InputStream inputStream;
	private Exception exception;

	public UploadFileDropBoxService() {
		super("UploadFileDropBoxService");
	}

	/**
	 * Called from onDestroy: cancels the notification, drops the receivers and sends one result to
	 * the receiver from the latest intent. The result is code 1 with the error message when
	 * exception is set, code 0 otherwise.
	 */
	private void finishUpload() {
		cancelNotification();
		unregisterReceivers();

		if (resultReceiver != null) {
			Bundle bundle = new Bundle();
			// 0 reports success, 1 reports an error
			int resultCode = 0;
			if (exception != null) {
				resultCode = 1;
				bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", exception.getMessage());
			}
			bundle.putSerializable("CLOUD_FILE_UPLOAD", cloudFileUpload);
			resultReceiver.send(resultCode, bundle);
		}
	}

	/**
	 * Closing throws when no stream has been opened yet (inputStream still null) or it is already
	 * closed; that is swallowed, and the cancellation error is then stored and the service stops.
	 */
	private void cancelUpload() {
		try {
			inputStream.close();
		} catch (Exception e) {
		}
		exception = new RuntimeException(appContext.getString(R.string.lbl_cancel_download));
		stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;

		// The client comes from DropboxClientProvider; when none exists, linkDropbox is asked to
		// set one up and the provider is read a second time.
		dropboxClient = DropboxClientProvider.getClient();
		if (dropboxClient == null) {
			CloudTransferManager.getInstance().linkDropbox(appContext);
			dropboxClient = DropboxClientProvider.getClient();
		}

	}

	@Override
	public void onDestroy() {
		finishUpload();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.getExtras() != null) {
			exception = null;
			this.cloudFileUpload = (CloudFileUpload) intent.getExtras().getSerializable("CLOUD_FILE_UPLOAD");
			resultReceiver = intent.getExtras().getParcelable("com.topdev.filemanager.RECEIVER");
		} else {
			exception = new RuntimeException(appContext.getString(R.string.txt_upload_failed));
			stopSelf();
			return;
		}

		// When NetworkUtils.isConnected() is false nothing is uploaded and the receivers are never registered.
		if (!NetworkUtils.isConnected()) {
			exception = new RuntimeException(appContext.getString(R.string.txt_network_not_found));
			stopSelf();
			return;
		}

		registerReceivers();

		this.remoteFolderPath = cloudFileUpload.remote_folder_path;
		ResultListener resultListener = cloudFileUpload.uploadFileCallBack;
		// Progress is passed as -1 here and in every later call, since no byte counts are tracked
		// for these Dropbox uploads.
		FileNotifications.showUploadProgress(appContext, notificationId, cloudFileUpload, -1);

		if (cloudFileUpload.paths != null) {
			uploadPaths();
		} else {
			this.uri = Uri.parse(cloudFileUpload.uri);
			uploadFile();
		}

		// If NetworkUtils.isConnected() is false after the attempt, the same upload is put at the head of the queue.
		if (!NetworkUtils.isConnected()) {
			CloudTransferManager.getInstance().queueUploadFirst(appContext, cloudFileUpload);
		}

	}

	BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			cancelUpload();
		}
	};

	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Besides the disconnect handling, a CLOUD_FILE_UPLOAD_ADDED broadcast redraws the
			// notification for the current upload.
			if (intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();
				if (bundle.containsKey("NETWORK_DISCONNECT")) {
					CloudTransferManager.getInstance().queueUploadFirst(context, cloudFileUpload);
					exception = new RuntimeException(appContext.getString(R.string.txt_network_not_found));
					stopSelf();
				}
				if (bundle.containsKey("CLOUD_FILE_UPLOAD_ADDED")) {
					FileNotifications.showUploadProgress(appContext, notificationId, cloudFileUpload, -1);
				}
			}
		}
	};

	/**
	 * Unregistering first avoids registering a receiver twice across intents; any failure here is
	 * swallowed.
	 */
	protected void registerReceivers() {
		try {
			unregisterReceivers();
			registerReceiver(cancelReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_CANCEL_UPLOAD_FILE"));
			registerReceiver(updateReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_UPDATE_UPLOAD_FILE"));
		} catch (Exception e) {

		}
	}

	/**
	 * unregisterReceiver throws for a receiver that is not registered, as after an early return in
	 * onHandleIntent, so each call has its own catch and the second still runs.
	 */
	protected void unregisterReceivers() {
		try {
			unregisterReceiver(cancelReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(updateReceiver);
		} catch (Exception e) {
		}
	}

	@Deprecated
	protected void uploadFile() {
		// FilePathResolver is tried first for a real File; if it gives null, FileUtils2 copies the
		// URI content into a File.
		File file = FilePathResolver.getFile(appContext, uri);
		if (file == null) {
			file = FileUtils2.copyUriToFile(appContext, uri);
		}
		if (file == null) {
			exception = new FileNotFoundException(appContext.getString(R.string.lbl_file_not_found));
			return;
		}
		if (file != null) {
			String file_name = file.getName();
			cloudFileUpload.file_name = file_name;
			FileNotifications.showUploadProgress(appContext, notificationId, cloudFileUpload, -1);

			try {
				inputStream = new FileInputStream(file);
				// The target joins folder and name, for example /Photos and cat.jpg give
				// /Photos/cat.jpg; WriteMode.OVERWRITE replaces a file already there.
				dropboxClient.files().uploadBuilder(remoteFolderPath + "/" + file_name).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
			} catch (DbxException | IOException e) {
				exception = e;
			}
		}
	}

	protected void uploadPaths() {
		List<String> paths = cloudFileUpload.paths;
		// An absent or empty list returns at once and leaves exception untouched, so with no
		// earlier error finishUpload reports success.
		if (paths == null || paths.size() == 0) return;
		for (String path : cloudFileUpload.paths) {
			try {
				File file = new File(path);
				String file_name = file.getName();
				cloudFileUpload.file_name = file_name;
				FileNotifications.showUploadProgress(appContext, notificationId, cloudFileUpload, -1);
				try {
					// The inner catch takes Dropbox and I/O failures, such as a missing file on
					// FileInputStream. The outer one takes anything else, such as a null entry in
					// paths. Either way the loop moves to the next path, and a later error
					// replaces an earlier one.
					inputStream = new FileInputStream(file);
					dropboxClient.files().uploadBuilder(remoteFolderPath + "/" + file_name).withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
				} catch (DbxException | IOException e) {
					exception = e;
				}

			} catch (Exception e) {
				exception = e;
			}
		}
	}

	public void cancelNotification() {
		try {
			NotificationManagerCompat.from(this).cancel(notificationId);
		} catch (Exception e) {

		}
	}

}
