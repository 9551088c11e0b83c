/*
 * Uploads one picked file or a list of local paths into a Google Drive folder from a queued
 * IntentService. onCreate builds an OAuth2 credential for the account name saved in SPUtils.
 * onHandleIntent reads the CloudFileUpload and ResultReceiver from the extras, checks the network
 * and builds a Drive client from that credential. It then registers the cancel and update
 * receivers and runs uploadPaths or uploadFile. Each upload creates a Drive file with the local
 * file name under parentFolderId. The upload methods keep the first error in the exception field,
 * and finishUpload reports it when the service is destroyed.
 */
package com.app.resource.services.upload;

import app.cloud.util.AppSettings;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import app.cloud2.GoogleDriveCloudManager;
import app.cloud.dropbox.FilePathResolver;
import app.cloud.util.FileNotifications;
import app.cloud.util.FileUtils;
import app.cloud.util.FileUtils2;

import com.app.resource.controller.models.CloudFileUpload;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;

public class UploadFileGoogleDriveService extends IntentService {

	private Drive driveService;
	/**
	 * Set once in initCredential and passed to every Drive client built in onHandleIntent.
	 */
	private GoogleAccountCredential credential;
	private Context appContext;
	private CloudFileUpload cloudFileUpload;
	private Uri uri;
	private int notificationId = 1111;
	/**
	 * Drive folder id taken from cloudFileUpload.folder_id; each uploaded file gets it as its only
	 * parent.
	 */
	private String parentFolderId = "";
	private ResultReceiver resultReceiver;
	private Exception exception;

	public UploadFileGoogleDriveService() {
		super("UploadFileGoogleDriveService");
	}

	/**
	 * Called from onDestroy, so one result goes to the receiver from the latest intent: code 1
	 * with the error message when exception is set, code 0 otherwise, with the CloudFileUpload in
	 * both cases.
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
	 * Asks for the scopes in GoogleDriveCloudManager.DRIVE_SCOPES with exponential backoff and
	 * selects the account stored under GOOGLE_ACCOUNT_NAME. Any exception is swallowed, so
	 * onCreate still completes.
	 */
	private void initCredential() {
		try {
			credential = GoogleAccountCredential.usingOAuth2(this, Arrays.asList(GoogleDriveCloudManager.DRIVE_SCOPES)).setBackOff(new ExponentialBackOff());
			String accountName = SPUtils.getInstance().getString("GOOGLE_ACCOUNT_NAME", "");
			credential.setSelectedAccountName(accountName);
		} catch (Exception e) {
		}

	}

	/**
	 * Only stores a cancellation error and stops the service; nothing here interrupts an execute
	 * call already running. Because the upload methods keep an error already set, this message is
	 * what finishUpload reports.
	 */
	private void cancelUpload() {
		exception = new RuntimeException(appContext.getString(R.string.lbl_cancel_download));
		stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.appContext = this;
		initCredential();
	}

	@Override
	public void onDestroy() {
		finishUpload();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Without extras there is no CloudFileUpload, so a generic upload-failed error is stored
		// and the service stops before any client or receiver exists.
		if (intent.getExtras() != null) {
			exception = null;
			this.cloudFileUpload = (CloudFileUpload) intent.getExtras().getSerializable("CLOUD_FILE_UPLOAD");
			resultReceiver = intent.getExtras().getParcelable("com.topdev.filemanager.RECEIVER");
		} else {
			exception = new RuntimeException(appContext.getString(R.string.txt_upload_failed));
			stopSelf();
			return;
		}

		// When NetworkUtils.isConnected() is false, nothing is uploaded, no Drive client is built and the receivers are
		// never registered.
		if (!NetworkUtils.isConnected()) {
			exception = new RuntimeException(appContext.getString(R.string.txt_network_not_found));
			stopSelf();
			return;
		}

		HttpTransport transport = AndroidHttp.newCompatibleTransport();
		JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
		// The Drive client is built for each intent, after the NetworkUtils.isConnected() check, from the credential
		// set up in onCreate.
		driveService = new Drive.Builder(transport, jsonFactory, credential).setApplicationName(appContext.getString(R.string.app_name)).setRootUrl(AppSettings.getDriveRootUrl()).build();

		// The early returns above skip this registration, which is why unregisterReceivers has to
		// tolerate receivers that were never registered.
		registerReceivers();

		this.parentFolderId = cloudFileUpload.folder_id;
		ResultListener resultListener = cloudFileUpload.uploadFileCallBack;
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
			if (intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();
				if (bundle.containsKey("NETWORK_DISCONNECT")) {
					CloudTransferManager.getInstance().queueUploadFirst(context, cloudFileUpload);
					exception = new RuntimeException(appContext.getString(R.string.txt_network_not_found));
					stopSelf();
				}
				// A CLOUD_FILE_UPLOAD_ADDED broadcast only redraws the notification, with -1 as in
				// every progress call in this service.
				if (bundle.containsKey("CLOUD_FILE_UPLOAD_ADDED")) {
					FileNotifications.showUploadProgress(appContext, notificationId, cloudFileUpload, -1);
				}
			}
		}
	};

	protected void registerReceivers() {
		try {
			unregisterReceivers();
			registerReceiver(cancelReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_CANCEL_UPLOAD_FILE"));
			registerReceiver(updateReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_UPDATE_UPLOAD_FILE"));
		} catch (Exception e) {

		}
	}

	/**
	 * unregisterReceiver throws for a receiver that is not registered, so each call has its own
	 * catch and a failure on the first still lets the second run.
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
		try {

			File file;
			// From KitKat on, FilePathResolver is tried first for a direct File; when it gives
			// null, or on older versions, FileUtils2 copies the URI content into a File.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				file = FilePathResolver.getFile(appContext, uri);
				if (file == null) {
					file = FileUtils2.copyUriToFile(appContext, uri);
				}
			} else {
				file = FileUtils2.copyUriToFile(appContext, uri);
			}

			if (file == null) {
				exception = new FileNotFoundException(appContext.getString(R.string.lbl_file_not_found));
				return;
			}

			// The MIME type comes from the content resolver for uri, not from the resolved File.
			// ContentResolver.getType returns null for a URI it has no type for, and that value
			// goes straight into FileContent.
			String mimeType = getMimeType();

			com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
			fileMetadata.setName(file.getName());

			cloudFileUpload.file_name = file.getName();
			FileNotifications.showUploadProgress(appContext, notificationId, cloudFileUpload, -1);

			// A single-element parent list places the new file directly inside parentFolderId.
			fileMetadata.setParents(Collections.singletonList(parentFolderId));
			FileContent mediaContent = new FileContent(mimeType, file);
			// files of 5 MB and more use a resumable upload
			if (file.length() < 5242880L) {
				com.google.api.services.drive.model.File driveFile = driveService.files().create(fileMetadata, mediaContent).execute();
			} else {
				com.google.api.services.drive.model.File driveFile = driveService.files().create(fileMetadata, mediaContent).set("uploadType", "resumable").execute();
			}
		} catch (Exception e) {
			// An error already stored, for instance by the cancel or disconnect broadcast, is
			// kept, so finishUpload reports that cause rather than a follow-on failure.
			if (exception == null) {
				exception = e;
			}
		}

	}

	protected void uploadPaths() {
		try {
			for (String path : cloudFileUpload.paths) {
				try {
					File file = new File(path);
					// Unlike uploadFile, the MIME type here is worked out from the path by
					// FileUtils.getMimeType.
					String mimeType = FileUtils.getMimeType(path);

					com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
					fileMetadata.setName(file.getName());

					cloudFileUpload.file_name = file.getName();
					FileNotifications.showUploadProgress(appContext, notificationId, cloudFileUpload, -1);

					fileMetadata.setParents(Collections.singletonList(parentFolderId));

					FileContent mediaContent = new FileContent(mimeType, file);
					// Same threshold as uploadFile: a 4,194,304-byte file goes through a plain
					// create, while a 6,291,456-byte file gets uploadType set to resumable.
					if (file.length() < 5242880L) {
						com.google.api.services.drive.model.File driveFile = driveService.files().create(fileMetadata, mediaContent).execute();
					} else {
						com.google.api.services.drive.model.File driveFile = driveService.files().create(fileMetadata, mediaContent).set("uploadType", "resumable").execute();
					}

				} catch (Exception e) {
					// A failed path keeps any earlier error and the loop moves on, so the first
					// failure among the paths is the one reported.
					if (exception == null) {
						exception = e;
					}
				}
			}

		} catch (Exception e) {
			if (exception == null) {
				exception = e;
			}
		}
	}

	/**
	 * Reads the uri field, so it only works after onHandleIntent has parsed uri for a single-file
	 * upload; the path list uses FileUtils instead.
	 */
	public String getMimeType() {
		ContentResolver cR = appContext.getContentResolver();
		String type = cR.getType(uri);
		return type;
	}

	public void cancelNotification() {
		try {
			NotificationManagerCompat.from(this).cancel(notificationId);
		} catch (Exception e) {

		}
	}

}
