/*
 * Downloads one Google Drive file, or each file of a list, to its local path on the IntentService
 * worker thread, through a Drive client built from the OAuth2 credential that onCreate prepares.
 * onHandleIntent reads the CloudFileDownload and ResultReceiver from the intent extras, then runs
 * either processFileList or a single downloadOne. Both paths end in finishAndNotify or
 * reportResult, which send a result code to the receiver and a cancel broadcast when error is set.
 * The fields downloadedFile, outputStream, cancelled and error are shared between the worker
 * thread and the two broadcast receivers, which cancel by closing the stream and deleting the
 * partial file.
 */
package com.app.resource.services.download;

import app.cloud.util.AppSettings;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import app.cloud.CloudTransferManager;
import app.cloud.FileDownloadListener;
import app.cloud2.GoogleDriveCloudManager;
import app.cloud.util.MediaStoreHelper;
import app.cloud.util.FileNotifications;
import app.cache.store.CacheManager;

import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.observer.ObserverService;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.utils.MyUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CancellationException;

public class DownloadGoogleFileService extends IntentService {

    private Drive drive;
    private GoogleAccountCredential credential;
    private FileDownloadListener listener;
    private ResultReceiver resultReceiver;
    private CloudFileDownload download;
    /**
     * Size of listFiles, or 1 for a single download; processFileList compares processedCount
     * against it to find the last item.
     */
    private int fileCount;
    private Context context;

    private File downloadedFile;

    private OutputStream outputStream;
    /**
     * Volatile because the receivers set it on the main thread while the worker thread reads it
     * between files and before reporting.
     */
    private volatile boolean cancelled = false;
    /**
     * Last failure message; when set, it makes the result code 1 and triggers a cancel broadcast
     * in finishAndNotify and reportResult.
     */
    private Exception error;

    private int processedCount = 0;
    private int successCount = 0;

    public DownloadGoogleFileService() {
        super("DownloadGoogleFileService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Reset so a failure left over from an earlier intent is not reported for this one.
        error = null;
        if (intent == null || intent.getExtras() == null) {
            reportResult(null);
            this.stopSelf();
            return;
        } else {
            download = (CloudFileDownload) intent.getExtras().getSerializable("CLOUD_FILE_DOWNLOAD");
            // For example, a list of 3 files gives 3, and a single file gives 1.
            if (download != null && download.listFiles != null) fileCount = download.listFiles.size();
            else {
                fileCount = 1;
            }
            resultReceiver = intent.getExtras().getParcelable("com.topdev.filemanager.RECEIVER");
        }
        
        // Without a connection nothing is attempted; for a single download reportResult sends
        // result code 1.
        if (MyUtils.noInternet()){
            reportResult(null);
            this.stopSelf();
            return;
        }

        listener = download.downloadFileCallBack;

        // Passes -1 before any chunk has arrived; later updates pass the downloader's 0–100
        // percent.
        FileNotifications.showDownloadProgress(context, 2, download, -1);

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // The client is rebuilt for each intent from the credential set in onCreate and the
        // configured root URL.
        drive =
                new Drive.Builder(
                        transport, jsonFactory, credential)
                        .setApplicationName(context.getString(R.string.app_name)).setRootUrl(AppSettings.getDriveRootUrl())
                        .build();

        if (download.listFiles != null) {
            processFileList();
            // After a cancellation, cancelDownload has already run finishAndNotify, so reporting
            // again is skipped.
            if (!cancelled) {
                finishAndNotify();
            }
        } else {
            downloadedFile = downloadOne(download);

            if (downloadedFile != null){
                // An empty action_when_done means the file is registered with the media store,
                // posted 500 ms later on the main looper, instead of sending the done broadcast.
                if ("".equals(download.action_when_done)) {
                    String path = downloadedFile.getAbsolutePath();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(() -> MediaStoreHelper.addToMediaStore(context, path), 500);
                }
            }
            
            // This requeues the same download at the head of the queue whenever NetworkUtils.isConnected() is false,
            // whether or not downloadOne succeeded.
            if (!NetworkUtils.isConnected()) {
                CloudTransferManager.getInstance().queueDownloadFirst(context, download);
            }

            // A cancelled download was already reported through cancelDownload.
            if (!cancelled) {
                reportResult(downloadedFile);
            }
            if (downloadedFile != null) {
                sendDoneBroadcast();
                if (listener != null) {
                    listener.onFileDownloaded(downloadedFile);
                }
            }
        }
    }

    /**
     * Reports the outcome of a list download: code 0, or code 1 with the error message; no
     * FILE_DOWNLOADED extra is sent for lists.
     */
    private void finishAndNotify() {
        cancelNotification();

        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            // send result
            int resultCode = 0;
            if (error != null) {
                bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", error.getMessage());
                resultCode = 1;
            }
            bundle.putSerializable("CLOUD_FILE_DOWNLOAD", download);
            resultReceiver.send(resultCode, bundle);
        }

        if (error != null) {
            sendCancelBroadcast();
        }
    }

    /**
     * Downloads the items one after another and stops at the first check that finds cancelled set.
     * Failed items still count as processed, so the done broadcast fires after the last item, for
     * example after the third of 3, even if some items failed. A cancelled loop breaks before
     * reaching that count, so no done broadcast is sent.
     */
    private void processFileList() {
        if (download.listFiles != null && !download.listFiles.isEmpty()) {
            processedCount = 0;
            for (CloudFileDownload model : download.listFiles) {
                if (cancelled) {
                    break;
                }
                File file = downloadOne(model);
                processedCount++;
                if (file != null) {
                    successCount++;
                    if ("".equals(download.action_when_done)) {
                        String path = file.getAbsolutePath();
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(() -> MediaStoreHelper.addToMediaStore(context, path), 500);
                    }
                }
                if (processedCount == fileCount) {
                    sendDoneBroadcast();
                }
            }
        }
    }

    /**
     * Cấp quyền truy cập
     */
    private void initCredential() {
        try {
            credential = GoogleAccountCredential.usingOAuth2(
                    this, Arrays.asList(GoogleDriveCloudManager.DRIVE_SCOPES))
                    .setBackOff(new ExponentialBackOff());
            String mail = SPUtils.getInstance().getString("GOOGLE_ACCOUNT_NAME", "");
            credential.setSelectedAccountName(mail);
        } catch (Exception ignored) {
        }
    }

    /**
     * On a cancel request, tells the listener with a CancellationException, aborts the running
     * transfer and stops the service.
     */
    BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onError(new CancellationException(context.getString(R.string.lbl_cancel_download)));
            }
            cancelDownload();
            DownloadGoogleFileService.this.stopSelf();
        }
    };

    /**
     * Acts only on broadcasts carrying NETWORK_DISCONNECT: it puts the download back at the head
     * of the queue and then cancels it.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null &&
                    intent.getExtras().containsKey("NETWORK_DISCONNECT")) {
                CloudTransferManager.getInstance().queueDownloadFirst(context, download);
                cancelDownload();
                DownloadGoogleFileService.this.stopSelf();
            }

        }
    };

    /**
     * Sets cancelled first so the worker skips its own reporting. Closing the stream makes the
     * running executeMediaAndDownloadTo fail with an IOException, which downloadOne catches;
     * because cancelled is already true, that catch leaves this cancellation error in place.
     */
    private void cancelDownload() {
        cancelled = true;
        error = new Exception(context.getString(R.string.lbl_cancel_download));
        // xoa file chua download xong
        try {
            outputStream.flush();
            outputStream.close();
        } catch (Exception ignore) {
        }

        deleteFile(downloadedFile);

        finishAndNotify();
    }

    /**
     * Sent whenever it is called, whatever the value of action_when_done.
     */
    private void sendCancelBroadcast() {
        Intent intent = new Intent();
        intent.setAction("CLOUD_FILE_DOWNLOAD_CANCEL");
        intent.putExtra("CLOUD_FILE_DOWNLOAD", download);
        sendBroadcast(intent);
    }

    /**
     * Only downloads with a non-empty action_when_done announce completion; the others go to the
     * media store instead.
     */
    private void sendDoneBroadcast() {
        if (!"".equals(download.action_when_done)) {
            Intent intent = new Intent();
            intent.setAction("CLOUD_FILE_DOWNLOAD_DONE");
            intent.putExtra("CLOUD_FILE_DOWNLOAD", download);
            sendBroadcast(intent);
        }
    }


    /**
     * The credential and receivers must exist before the first intent is handled, because
     * onHandleIntent uses the credential and cancellation relies on the receivers.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        initCredential();
        registerReceivers();
    }

    /**
     * Closes any stream still open when the service stops.
     */
    @Override
    public void onDestroy() {
        cancelNotification();

        unregisterReceivers();
        try {
            outputStream.flush();
            outputStream.close();
        } catch (Exception ignore) {
        }

        super.onDestroy();
    }

    /**
     * Points the shared downloadedFile and outputStream at this item so cancelDownload can reach
     * them. It then streams the Drive media into the file and returns the file, or null on any
     * failure.
     */
    private File downloadOne(CloudFileDownload download) {
        try {
            ObserverService.untrackPath(context, download.local_path);
            CacheManager.releaseDefaultCache();
            
            downloadedFile = new File(download.local_path);
            CloudTransferManager.getInstance().setCurrentDownload(download.local_path);
            outputStream = new FileOutputStream(downloadedFile);

            Drive.Files.Get request = drive.files().get(download.file_id);
            MediaHttpDownloader downloader = request.getMediaHttpDownloader();
            // Progress is the downloader's fraction times 100, truncated; for example 0.456
            // becomes 45. Media is fetched in chunks of 1,000,000 bytes.
            downloader.setProgressListener(downloader1 -> {
                switch (downloader1.getDownloadState()) {
                    case MEDIA_IN_PROGRESS:
                        int percent = (int) (downloader1.getProgress() * 100);
                        FileNotifications.showDownloadProgress(context, 2, download, percent);
                        break;
                    default:
                }
            }).setChunkSize(1000000);

            request.executeMediaAndDownloadTo(outputStream);
            outputStream.flush();
            outputStream.close();

            // Files under the public Downloads directory are added to the media store right away.
            if (download.local_path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())) {
                MediaStoreHelper.addToMediaStore(this, download.local_path);
            }

            return downloadedFile;
        } catch (Exception e) {
            try {
                // An HTTP error adds the server's status message to the error, deletes the partial
                // file and sends a cancel broadcast, even after a cancellation.
                if (e instanceof HttpResponseException) {
                    String message = ((HttpResponseException) e).getStatusMessage();
                    error = new Exception(context.getString(R.string.lbl_can_not_download_this_file) + "\n" + message);

                    deleteFile(downloadedFile);
                    sendCancelBroadcast();
                } else {
                    // After a cancellation this failure comes from the closed stream, and
                    // cancelDownload has already set the error and deleted the file.
                    if (!cancelled) {
                        error = new Exception(context.getString(R.string.lbl_can_not_download_this_file));
                        deleteFile(downloadedFile);
                        sendCancelBroadcast();
                    }

                }
            } catch (Exception ignored) {
            }

            return null;
        }
    }

    protected void unregisterReceivers() {
        try {
            unregisterReceiver(cancelReceiver);
            unregisterReceiver(networkReceiver);
        } catch (Exception ignored) {
        }
    }

    protected void registerReceivers() {
        try {
            registerReceiver(cancelReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_CANCEL_DOWNLOAD_FILE"));
            registerReceiver(networkReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_UPDATE_DOWNLOAD_FILE"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Result code 1 only when a single download produced no file; list downloads get 0 here. The
     * error message is attached only in that failure case, and FILE_DOWNLOADED only when a file
     * exists.
     */
    private void reportResult(File file) {
        cancelNotification();

        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            // send result
            int resultCode = 0;
            if (file == null && download.listFiles == null) {
                resultCode = 1;
                if (error != null) {
                    bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", error.getMessage());
                }
            }
            bundle.putSerializable("CLOUD_FILE_DOWNLOAD", download);
            if (file != null) {
                bundle.putSerializable("FILE_DOWNLOADED", file);
            }
            resultReceiver.send(resultCode, bundle);
        }

        if (error != null) {
            sendCancelBroadcast();
        }
    }

    /**
     * The cache is released only when the delete succeeds.
     */
    private void deleteFile(File file) {
        if (file != null && file.exists()) {
            if (file.delete()) {
                CacheManager.releaseDefaultCache();
            }
        }
    }

    /**
     * Id 2 is the same id the progress notifications use.
     */
    public void cancelNotification() {
        try {
            NotificationManagerCompat.from(this).cancel(2);
        } catch (Exception e) {
        }
    }

}
