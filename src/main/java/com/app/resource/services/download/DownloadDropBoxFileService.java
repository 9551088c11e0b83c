/*
 * Downloads one Dropbox file or a list of them to local paths inside an IntentService, and reports
 * the outcome through a ResultReceiver, broadcasts limited to this package and an optional
 * listener. onCreate gets the shared Dropbox client, linking the account once if none exists, and
 * registers cancel and update receivers. onHandleIntent checks the request and connectivity, then
 * sends a single file to downloadFile or a list through downloadFiles. The receivers run on the
 * main thread while the download blocks on the worker thread, so they share the volatile cancelled
 * flag and the outputStream, downloadedFile and error fields. Both notify methods also send the
 * cancel broadcast whenever error is set.
 */
package com.app.resource.services.download;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import androidx.core.content.ContextCompat;

import app.cloud.FileDownloadListener;
import app.cloud.CloudTransferManager;
import app.cloud.dropbox.DropboxClientProvider;
import app.cloud.util.MediaStoreHelper;
import app.cloud.util.FileNotifications;
import app.cache.store.CacheManager;

import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.observer.ObserverService;
import com.blankj.utilcode.util.NetworkUtils;
import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.utils.MyUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CancellationException;

public class DownloadDropBoxFileService extends IntentService {
    private DbxClientV2 dropboxClient;
    private ResultReceiver resultReceiver;
    private Context appContext;
    private CloudFileDownload cloudFileDownload;
    private FileDownloadListener downloadCallback;
    private File downloadedFile;
    /**
     * Set by a failed or cancelled download and read by both notify methods, which turn it into
     * code 1 and a cancel broadcast.
     */
    private Exception error;
    private int fileCount;
    private int processedCount = 0;
    private int successCount = 0;
    /**
     * Reset to -1 before each file, so the first callback with a known size below 100 percent
     * updates the notification.
     */
    private int lastProgress;
    /**
     * Stream into downloadedFile, kept in a field so cancelDownload can flush and close it from
     * the main thread.
     */
    private OutputStream outputStream;

    /**
     * Written by the receivers on the main thread and read on the worker thread after the blocking
     * download, hence volatile.
     */
    private volatile boolean cancelled = false;

    public DownloadDropBoxFileService() {
        super("DownloadDropBoxFileService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        // getClient can return null; one link attempt is made, and if the client is still null,
        // every downloadFile call fails with the generic message.
        dropboxClient = DropboxClientProvider.getClient();
        if (dropboxClient == null) {
            CloudTransferManager.getInstance().linkDropbox(appContext);
            dropboxClient = DropboxClientProvider.getClient();
        }

        registerReceivers();
    }

    @Override
    public void onDestroy() {
        cancelNotification();
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reset per intent because queued intents run one after another using the same fields.
        processedCount = 0;
        successCount = 0;
        error = null;
        // Without extras, cloudFileDownload and resultReceiver keep any values an earlier intent
        // left in them.
        if (intent != null && intent.getExtras() != null) {
            cloudFileDownload = (CloudFileDownload) intent.getExtras().getSerializable("CLOUD_FILE_DOWNLOAD");
            resultReceiver = intent.getExtras().getParcelable("com.topdev.filemanager.RECEIVER");
        }
        if (cloudFileDownload != null) {
            if (cloudFileDownload.listFiles != null) {
                fileCount = cloudFileDownload.listFiles.size();
            } else {
                fileCount = 1;
            }
        } else {
            // A missing request, like a missing connection below, gives result code 1 with no
            // file, and the service stops itself.
            notifyReceiverWithFile(null);
            stopSelf();
            return;
        }

        if (MyUtils.noInternet()) {
            notifyReceiverWithFile(null);
            stopSelf();
            return;
        }

        downloadCallback = cloudFileDownload.downloadFileCallBack;
        // Starts the notification at -1, the same value the progress listener uses when fileSize
        // is 0.
        FileNotifications.showDownloadProgress(appContext, 2, cloudFileDownload, -1);

        // Download one file
        if (cloudFileDownload.listFiles == null) {
            // For a plain download (empty action_when_done), the request's local_path is added to
            // the media store once a file is returned.
            downloadedFile = downloadFile(cloudFileDownload);
            if ((downloadedFile != null) && ("".equals(cloudFileDownload.action_when_done))) {
                // add downloaded file to media store
                MediaStoreHelper.addToMediaStore(appContext, cloudFileDownload.local_path);
            }

            // Re-queues the request when NetworkUtils.isConnected() returns false, whether or not this download
            // succeeded.
            if (!NetworkUtils.isConnected()) {
                CloudTransferManager.getInstance().queueDownload(appContext, cloudFileDownload);
            }
            // Sends result code 1 when the download returned null. FILE_DOWNLOADED is put even
            // then, as null. A cancelled download skips this because cancelDownload has already
            // notified the receiver.
            if (!cancelled) {
                notifyReceiverWithFile(downloadedFile);
            }

            // Only a returned file triggers the done broadcast and the listener callback.
            if (downloadedFile != null) {
                broadcastDone();
                if (downloadCallback != null) {
                    downloadCallback.onFileDownloaded(downloadedFile);
                }
            }
        } else {
            // Start download multiple files
            downloadFiles();
            // A list gets one summary result, and a failure in any entry leaves error set, so the
            // summary is code 1.
            if (!cancelled) {
                notifyReceiver();
            }
        }
    }

    /**
     * Downloads the entries in order and checks cancelled before each one; a failed entry does not
     * stop the loop.
     */
    private void downloadFiles() {
        if (cloudFileDownload.listFiles != null && !cloudFileDownload.listFiles.isEmpty()) {
            for (CloudFileDownload download : cloudFileDownload.listFiles) {
                if (cancelled) {
                    break;
                }
                // Start download
                File fileDownloaded = downloadFile(download);
                // Counted whether or not the entry succeeded, so a failed last entry still
                // completes the count for the done broadcast.
                processedCount++;
                if (fileDownloaded != null) {
                    successCount++;
                    if (("".equals(cloudFileDownload.action_when_done))) {
                        // add download file to media store
                        MediaStoreHelper.addToMediaStore(this, download.local_path);
                    }
                }
                // Broadcast if all of selected files are done
                if (processedCount == fileCount) {
                    broadcastDone();
                }
            }
        }
    }

    // Downloads single file
    protected File downloadFile(CloudFileDownload file) {
        // Without a client, the call fails at once with the generic message and leaves the local
        // file alone.
        if (dropboxClient == null) {
            error = new Exception(appContext.getString(R.string.lbl_can_not_download_this_file));
            return null;
        }
        try {
            ObserverService.untrackPath(appContext, file.local_path);
            CacheManager.releaseDefaultCache();
            downloadedFile = new File(file.local_path);
            CloudTransferManager.getInstance().setCurrentDownload(file.local_path);
            // FileOutputStream creates local_path or truncates it, so an existing file is
            // overwritten.
            outputStream = new FileOutputStream(downloadedFile);
            // path_lower together with rev selects the exact remote revision to fetch.
            DbxDownloader dbxDownloader = dropboxClient.files().download(file.path_lower, file.rev);
            lastProgress = -1;
            dbxDownloader.download(outputStream, (progression) -> {
                int progress = -1;
                // progression is bytes written so far. For example, 300 of a 1200-byte file gives
                // 30000 / 1200 = 25. A fileSize of 0 leaves -1 and avoids dividing by zero.
                if (file.fileSize != 0)
                    progress = (int) (((progression * 100) / file.fileSize));

                // Repeats and 100 are skipped; the notification always shows the parent request,
                // even while a list entry downloads.
                if (progress != lastProgress && progress != 100) {
                    lastProgress = progress;
                    FileNotifications.showDownloadProgress(appContext, 2, cloudFileDownload, progress);
                }
            });
            // Closed before the cancel check, so the handle is released before the file may be
            // deleted.
            outputStream.flush();
            outputStream.close();
            // A cancel seen after the download returns removes the file and returns null, so the
            // caller skips its success handling.
            if (cancelled) {
                deleteLocalFile(downloadedFile);
                broadcastCancel();
                return null;
            }
            // Files under the public Downloads directory are registered with the media store.
            if (file.local_path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())) {
                // add downloaded file to media store
                MediaStoreHelper.addToMediaStore(this, file.local_path);
            }
            return downloadedFile;
        } catch (DbxException | IOException ex) {
            // Only Dropbox and IO failures are caught here, and the whole request is re-queued
            // when NetworkUtils.isConnected() returns false.
            if (!NetworkUtils.isConnected())
                CloudTransferManager.getInstance().queueDownload(appContext, cloudFileDownload);
            // Replaces any earlier error; the exception detail is dropped and the receiver sees
            // only this message.
            error = new Exception(appContext.getString(R.string.lbl_can_not_download_this_file));
            deleteLocalFile(downloadedFile);
        }
        return null;
    }

    /**
     * Passes a CancellationException to the listener, cancels the download and stops the service.
     */
    BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (downloadCallback != null) {
                downloadCallback.onError(new CancellationException(context.getString(R.string.lbl_cancel_download)));
            }
            cancelDownload();
            stopSelf();
        }
    };

    /**
     * Reacts to two extras, which are checked independently, so one broadcast can trigger both
     * actions.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                if (bundle.containsKey("NETWORK_DISCONNECT")) {
                    // Re-queue the download when the network disconnects
                    CloudTransferManager.getInstance().queueDownload(context, cloudFileDownload);
                    cancelDownload();
                    stopSelf();
                }
                // Only refreshes the notification with progress -1; the running download is not
                // affected.
                if (bundle.containsKey("CLOUD_FILE_DOWNLOAD_ADDED")) {
                    FileNotifications.showDownloadProgress(appContext, 2, cloudFileDownload, -1);
                }
            }
        }
    };

    /**
     * Sets cancelled first for the worker thread. Then, because error holds the cancel message,
     * notifyReceiver sends code 1, and onHandleIntent skips its own result.
     */
    private void cancelDownload() {
        cancelled = true;
        error = new Exception(appContext.getString(R.string.lbl_cancel_download));
        try {
            outputStream.flush();
            outputStream.close();
        } catch (Exception ex) {
            // no handler
        }
        cancelNotification();
        deleteLocalFile(downloadedFile);
        notifyReceiver();
        broadcastCancel();
    }

    private void broadcastCancel() {
        if (!"".equals(cloudFileDownload.action_when_done)) {
            Intent intent = new Intent();
            intent.setAction("CLOUD_FILE_DOWNLOAD_CANCEL");
            intent.setPackage(getPackageName());
            intent.putExtra("CLOUD_FILE_DOWNLOAD", cloudFileDownload);
            sendBroadcast(intent);
        }
    }

    private void broadcastDone() {
        if (!"".equals(cloudFileDownload.action_when_done)) {
            Intent intent = new Intent();
            intent.setAction("CLOUD_FILE_DOWNLOAD_DONE");
            intent.setPackage(getPackageName());
            intent.putExtra("CLOUD_FILE_DOWNLOAD", cloudFileDownload);
            sendBroadcast(intent);
        }
    }

    protected void registerReceivers() {
        try {
            IntentFilter filter = new IntentFilter("com.topdev.filemanager.RECEIVER_CANCEL_DOWNLOAD_FILE");
            this.registerReceiver(cancelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            filter = new IntentFilter("com.topdev.filemanager.RECEIVER_UPDATE_DOWNLOAD_FILE");
            this.registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            // no handler
        }
    }

    protected void unregisterReceivers() {
        try {
            unregisterReceiver(cancelReceiver);
            unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            // no handler
        }
    }

    /**
     * Besides the receiver result, a set error also sends the cancel broadcast, so failed requests
     * that have an action_when_done are reported as cancelled.
     */
    private void notifyReceiver() {
        cancelNotification();
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            int code = 0;
            if (error != null) {
                code = 1;
                bundle.putString("MSG_UP_DOWN_CLOUD_ERROR", error.getMessage());
            }
            bundle.putSerializable("CLOUD_FILE_DOWNLOAD", cloudFileDownload);
            resultReceiver.send(code, bundle);
        }
        if (error != null) {
            broadcastCancel();
        }
    }

    /**
     * FILE_DOWNLOADED is always put, as null on failure. The code follows localFile, while the
     * cancel broadcast follows error.
     */
    private void notifyReceiverWithFile(File localFile) {
        cancelNotification();
        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            int code = 0;
            if (localFile == null) {
                code = 1;
            }
            bundle.putSerializable("CLOUD_FILE_DOWNLOAD", cloudFileDownload);
            bundle.putSerializable("FILE_DOWNLOADED", localFile);
            resultReceiver.send(code, bundle);
        }
        if (error != null) {
            broadcastCancel();
        }
    }

    /**
     * Releases the default cache only when a file existed and was actually deleted.
     */
    private void deleteLocalFile(File file) {
        if (file != null && file.exists() && file.delete()) {
            CacheManager.releaseDefaultCache();
        }
    }

    /**
     * Removes notification id 2, which all progress updates in this service use; failures are
     * swallowed.
     */
    public void cancelNotification() {
        try {
            //  Remove notification
            androidx.core.app.NotificationManagerCompat.from(this).cancel(2);
        } catch (Exception e) {
            // no handler
        }
    }
}
