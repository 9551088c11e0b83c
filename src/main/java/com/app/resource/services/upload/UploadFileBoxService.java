/*
 * Uploads one picked file or a list of local paths to a Box folder from a queued IntentService,
 * showing progress in a notification and reporting the outcome through a ResultReceiver.
 * onHandleIntent reads the CloudFileUpload and receiver from the intent extras and checks the
 * network. It then registers the cancel and update receivers and runs uploadPaths or uploadFile.
 * Failures are stored in the shared exception field rather than thrown. When the service is
 * destroyed, finishUpload turns that field into the result code and bundle, clears the
 * notification and unregisters the receivers.
 */
package com.app.resource.services.upload;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.core.app.NotificationManagerCompat;

import app.cloud.CloudTransferManager;
import app.cloud.ResultListener;
import app.cloud.dropbox.FilePathResolver;
import app.cloud.util.FileNotifications;
import app.cloud.util.FileUtils2;

import com.app.resource.controller.models.CloudFileUpload;
import com.blankj.utilcode.util.NetworkUtils;
import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadFileBoxService extends IntentService {

	private BoxApiFile boxApiFile;
	private Context appContext;
	private String folderId = "";
	private CloudFileUpload cloudFileUpload;
	private Uri uri;
	private int notificationId = 4444;
	private ResultReceiver resultReceiver;
	/**
	 * Highest percentage drawn so far; the progress callback redraws the notification only when a
	 * new value is larger than this.
	 */
	private int lastProgress = 0;
	/**
	 * Written by the cancel broadcast on the main thread and read in the Box progress callback
	 * during send on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Last stored failure; null means success when finishUpload reports. Each intent with extras
	 * clears it, so an error from an earlier intent is not reported for a later one.
	 */
	private Exception exception;

	public UploadFileBoxService() {
		super("UploadFileBoxService");
	}

	/**
	 * Runs from onDestroy, so one result goes out per service lifetime, to the receiver taken from
	 * the latest intent. The CloudFileUpload is returned in both cases, carrying the file_name set
	 * during the upload.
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
	 * Stores a cancellation error so finishUpload reports code 1, and stops the service; the
	 * cancelled flag then makes the progress callback ignore further byte counts.
	 */
	private void cancelUpload() {
		cancelled = true;
		exception = new RuntimeException(appContext.getString(R.string.lbl_cancel_download));
		stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.appContext = this;
		// The Box setup through CloudTransferManager runs before the session is made from this
		// context; the one BoxApiFile built here serves every intent this service instance
		// handles.
		CloudTransferManager.getInstance().configureBox();
		BoxSession session = new BoxSession(appContext);
		boxApiFile = new BoxApiFile(session);
	}

	@Override
	public void onDestroy() {
		finishUpload();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Without extras there is no CloudFileUpload to work on, so a generic upload-failed error
		// is stored and the service stops before any receiver is registered.
		if (intent.getExtras() != null) {
			exception = null;
			this.cloudFileUpload = (CloudFileUpload) intent.getExtras().getSerializable("CLOUD_FILE_UPLOAD");
			resultReceiver = intent.getExtras().getParcelable("com.topdev.filemanager.RECEIVER");
		} else {
			exception = new RuntimeException(appContext.getString(R.string.txt_upload_failed));
			stopSelf();
			return;
		}

		if (!NetworkUtils.isConnected()) {
			exception = new RuntimeException(appContext.getString(R.string.txt_network_not_found));
			stopSelf();
			return;
		}

		// Registered only once both checks pass, so cancel and disconnect broadcasts reach this
		// instance while an upload is under way.
		registerReceivers();

		this.folderId = cloudFileUpload.folder_id;
		ResultListener resultListener = cloudFileUpload.uploadFileCallBack;
		FileNotifications.showUploadProgress(appContext, notificationId, cloudFileUpload, 0);

		// A non-null paths list means local files sent one by one; otherwise uri holds the single
		// URI to resolve into a File.
		if (cloudFileUpload.paths != null) {
			uploadPaths();
		} else {
			this.uri = Uri.parse(cloudFileUpload.uri);
			uploadFile();
		}

		// This is checked again after the attempt. If NetworkUtils.isConnected() is now false, the same upload is put
		// at the head of the queue.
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
			// Only a broadcast carrying NETWORK_DISCONNECT is acted on: the upload is queued again
			// at the front, a network error is stored and the service stops.
			if (intent.getExtras() != null && intent.getExtras().containsKey("NETWORK_DISCONNECT")) {
				CloudTransferManager.getInstance().queueUploadFirst(context, cloudFileUpload);
				exception = new RuntimeException(appContext.getString(R.string.txt_network_not_found));
				stopSelf();
			}
		}
	};

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, as
	 * after an early return in onHandleIntent, so each call has its own catch and a failure on the
	 * first still lets the second run.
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

	protected void uploadFile() {

		try {
			File file = null;
			// From KitKat on, FilePathResolver is tried first for a direct File; when it gives
			// null, or on older versions, FileUtils2 copies the URI content into a File.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				file = FilePathResolver.getFile(appContext, uri);
				if (file == null) {
					file = FileUtils2.copyUriToFile(appContext, uri);
				}
			} else {
				file = FileUtils2.copyUriToFile(appContext, uri);
			}

			// With no file the error is stored and nothing is sent; the notification stays until
			// finishUpload cancels it.
			if (file == null) {
				exception = new FileNotFoundException(appContext.getString(R.string.lbl_file_not_found));
				return;
			}

			String file_name = file.getName();
			cloudFileUpload.file_name = file_name;
			updateNotification(0);
			BoxRequestsFile.UploadFile uploadFileRequest = boxApiFile.getUploadRequest(file, folderId);
			uploadFileRequest.setFileName(file_name).setProgressListener(new ProgressListener() {
				@Override
				public void onProgressChanged(long numBytes, long totalBytes) {
					if (cancelled) {
						return;
					}
					// The percentage is computed in long before the cast, so large byte counts
					// don't overflow int; for example 3,000,000 of 12,000,000 bytes gives 25,
					// drawn only if 25 exceeds lastProgress.
					int currProgress = (int) ((numBytes * 100) / totalBytes);
					if (currProgress > lastProgress) {
						lastProgress = currProgress;
						updateNotification(lastProgress);
					}
				}
			}).send();
		} catch (Exception e) {
			exception = e;
		}

	}

	protected void uploadPaths() {
		updateNotification(0);
		// Each path is sent on its own with no progress listener, so the notification stays at 0.
		// A failure is stored and the loop goes on, so a later error replaces an earlier one and
		// only the last reaches finishUpload.
		for (String path : cloudFileUpload.paths) {
			try {
				File file = new File(path);
				String file_name = file.getName();
				cloudFileUpload.file_name = file_name;
				boxApiFile.getUploadRequest(file, folderId).setFileName(file_name).send();
			} catch (Exception e) {
				exception = e;
			}
		}
	}

	/**
	 * Unregistering first keeps one registration per receiver when the service handles several
	 * intents in a row.
	 */
	protected void registerReceivers() {
		try {
			unregisterReceivers();
			registerReceiver(cancelReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_CANCEL_UPLOAD_FILE"));
			registerReceiver(updateReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_UPDATE_UPLOAD_FILE"));
		} catch (Exception e) {

		}
	}

	private void updateNotification(int progress) {
		FileNotifications.showUploadProgress(appContext, notificationId, cloudFileUpload, progress);
	}

	public void cancelNotification() {
		try {
			NotificationManagerCompat.from(this).cancel(notificationId);
		} catch (Exception e) {

		}
	}
}
