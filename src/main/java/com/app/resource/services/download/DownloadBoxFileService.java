/*
 * Downloads one Box file or a list of Box files to local paths inside an IntentService, and
 * reports the outcome through a ResultReceiver, broadcasts limited to this package and an optional
 * listener. onCreate builds the Box file API from a new session and registers receivers for cancel
 * and update broadcasts. onHandleIntent reads the CloudFileDownload request and checks
 * connectivity, then sends a single file to downloadFile or a list through downloadFiles. The
 * receivers run on the main thread while downloadFile blocks on the worker thread, so they share
 * the volatile cancelled flag and the downloadedFile and error fields. Notification id 2 shows
 * progress, and both notify methods cancel it before sending a result.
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
import app.cloud.util.MediaStoreHelper;
import app.cloud.util.FileNotifications;
import app.cache.store.CacheManager;

import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.observer.ObserverService;
import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.models.BoxDownload;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequest;
import com.google.android.utils.MyUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CancellationException;

public class DownloadBoxFileService extends IntentService {
    private BoxApiFile boxApiFile;
    private ResultReceiver resultReceiver;
    private Context appContext;
    private CloudFileDownload cloudFileDownload;
    private FileDownloadListener downloadCallback;
    private File downloadedFile;
    /**
     * Set when a download fails or is cancelled; notifyReceiver turns a non-null value into result
     * code 1 and passes its message on.
     */
    private Exception error = null;
    /**
     * The list size, or 1 when listFiles is null; downloadFiles compares processedCount against it
     * to decide when to send the done broadcast.
     */
    private int fileCount;
    private int processedCount = 0;
    private int successCount = 0;
    /**
     * Highest percent shown so far; the progress listener updates the notification only when a new
     * percent is larger.
     */
    private int lastProgress = 0;
    private FileOutputStream outputStream;
    /**
     * Written by the receivers on the main thread and read by the download code on the worker
     * thread, hence volatile.
     */
    private volatile boolean cancelled = false;

    public DownloadBoxFileService() {
        super("DownloadBoxFileService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        CloudTransferManager.getInstance().configureBox();
        BoxSession boxSession = new BoxSession(appContext);
        boxApiFile = new BoxApiFile(boxSession);

        // Registered once per service instance, so cancel and network-disconnect broadcasts arrive
        // while onHandleIntent is running.
        registerReceivers();
    }

    @Override
    public void onDestroy() {
        // Clears the progress notification and drops both receivers; unregister failures are
        // swallowed.
        cancelNotification();
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reset per intent because an IntentService handles queued intents one after another using
        // the same fields.
        error = null;
        processedCount = 0;
        // When the intent has no extras, cloudFileDownload and resultReceiver keep whatever values
        // an earlier intent left in them.
        if (intent != null && intent.getExtras() != null) {
            cloudFileDownload = (CloudFileDownload) intent.getExtras().getSerializable("CLOUD_FILE_DOWNLOAD");
            resultReceiver = intent.getExtras().getParcelable("com.topdev.filemanager.RECEIVER");
        }
        if (cloudFileDownload != null) {
            List<CloudFileDownload> fileDownloads = cloudFileDownload.listFiles;
            if (fileDownloads != null) {
                fileCount = cloudFileDownload.listFiles.size();
            } else {
                fileCount = 1;
            }
        } else {
            // A missing request, like a missing connection below, is reported as result code 1
            // with no file, and the service then stops itself.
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
        // Shows the notification at 0 percent for the whole request before any bytes arrive.
        FileNotifications.showDownloadProgress(appContext, 2, cloudFileDownload, 0);

        // Download one file
        if (cloudFileDownload.listFiles == null) {
            downloadedFile = downloadFile(cloudFileDownload);
            // An empty action_when_done marks a plain download, which is added to the media store;
            // a non-empty value instead gets the done and cancel broadcasts.
            if ((downloadedFile != null) && ("".equals(cloudFileDownload.action_when_done))) {
                MediaStoreHelper.addToMediaStore(this, downloadedFile.getPath());
            }

            // If the connection dropped during the download, the whole request is queued again,
            // even when a file was returned.
            if (MyUtils.noInternet()) {
                CloudTransferManager.getInstance().queueDownload(appContext, cloudFileDownload);
            }
            // Sends result code 1 and no FILE_DOWNLOADED extra when the download returned null.
            // A cancelled download skips this because cancelDownload has already notified the
            // receiver.
            if (!cancelled) {
                notifyReceiverWithFile(downloadedFile);
            }

            // Only a returned file triggers the done broadcast and the listener; failures are
            // reported only through the receiver.
            if (downloadedFile != null) {
                broadcastDone();
                if (downloadCallback != null) {
                    downloadCallback.onFileDownloaded(downloadedFile);
                }
            }
        } else {
            // The list gets one summary result; error is not cleared between entries, so one
            // failed entry makes the summary code 1.
            downloadFiles();
            if (!cancelled) {
                notifyReceiver();
            }
        }
    }

    /**
     * Downloads the entries in order and stops before the next entry once cancelled; a failed
     * entry is still counted and does not stop the loop.
     */
    private void downloadFiles() {
        if (cloudFileDownload.listFiles != null && !cloudFileDownload.listFiles.isEmpty()) {
            for (CloudFileDownload file : cloudFileDownload.listFiles) {
                if (cancelled) {
                    break;
                }
                File fileDownloaded = downloadFile(file);
                processedCount++;
                if (fileDownloaded != null) {
                    successCount++;
                    if (("".equals(cloudFileDownload.action_when_done))) {
                        MediaStoreHelper.addToMediaStore(this, fileDownloaded.getPath());
                    }
                    MediaStoreHelper.addToMediaStore(this, file.local_path);
                }
                // This equality holds only after every entry has been attempted, so the done
                // broadcast goes out at most once per request.
                if (processedCount == fileCount) {
                    broadcastDone();
                }
            }
        }
    }

    // Downloads single file
    protected File downloadFile(CloudFileDownload file) {
        // Returns the local file when send() yields a download object and no cancel arrived. Any
        // exception records a generic message, deletes the partial file and returns null.
        try {
            ObserverService.untrackPath(appContext, file.local_path);
            CacheManager.releaseDefaultCache();
            // Kept in a field so cancelDownload, running on the main thread, can delete the file
            // that is being written.
            downloadedFile = new File(file.local_path);
            CloudTransferManager.getInstance().setCurrentDownload(file.local_path);
            if (!downloadedFile.exists()) {
                downloadedFile.createNewFile();
            }
            BoxDownload boxDownload = boxApiFile.getDownloadRequest(downloadedFile, file.file_id)
                    .setProgressListener((numBytes, totalBytes) -> {
                        // Integer percent, for example 1000 of 2500 bytes gives 100000 / 2500 = 40.
                        final int progress = (int) (numBytes * 100 / totalBytes);
                        // Percentages that are equal or lower are skipped, and so is every update
                        // after a cancel.
                        if (progress > lastProgress && !cancelled) {
                            lastProgress = progress;
                            FileNotifications.showDownloadProgress(appContext, 2, file, progress);
                        }
                    }).setContentType(BoxRequest.ContentTypes.URL_ENCODED).send();
            // A cancel that arrives while send() is blocking is acted on only after send()
            // returns. The partial file is removed, and null tells the caller to skip its success
            // handling.
            if (cancelled) {
                deleteFile(downloadedFile);
                broadcastCancel();
                return null;
            }
            if (boxDownload != null && !cancelled) {
                // Files saved under the public Downloads directory are registered with the media
                // store.
                if (file.local_path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())) {
                    MediaStoreHelper.addToMediaStore(this, file.local_path);
                }
                return downloadedFile;
            }
        } catch (Exception ex) {
            // The caught exception is dropped; the receiver gets only this localized message.
            error = new Exception(appContext.getString(R.string.lbl_can_not_download_this_file));
            deleteFile(downloadedFile);
        }
        return null;
    }

    /**
     * Handles the in-app cancel action. It passes a CancellationException to the listener, marks
     * the download cancelled, notifies the receiver, then stops the service.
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

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                // Only extras containing NETWORK_DISCONNECT are acted on; other update broadcasts
                // are ignored.
                if (bundle.containsKey("NETWORK_DISCONNECT")) {
                    // Re-queue the download when the network disconnects
                    CloudTransferManager.getInstance().queueDownload(context, cloudFileDownload);
                    cancelDownload();
                    stopSelf();
                }
            }
        }
    };

    /**
     * Sets cancelled first so the worker thread's checks see it. Then, because error now holds the
     * cancel message, notifyReceiver sends code 1, and onHandleIntent skips its own result.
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
        deleteFile(downloadedFile);
        notifyReceiver();
        broadcastCancel();
    }

    /**
     * Only requests with a non-empty action_when_done get this broadcast, and setPackage limits
     * delivery to this app.
     */
    private void broadcastCancel() {
        if (!"".equals(cloudFileDownload.action_when_done)) {
            Intent intent = new Intent();
            intent.setAction("CLOUD_FILE_DOWNLOAD_CANCEL");
            intent.setPackage(getPackageName());
            intent.putExtra("CLOUD_FILE_DOWNLOAD", cloudFileDownload);
            sendBroadcast(intent);
        }
    }

    /**
     * Uses the same action_when_done rule as broadcastCancel, for completion.
     */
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
            // Both receivers are registered as not exported, so other apps cannot reach them;
            // registration failures are ignored.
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
     * Sends code 0 with only the request, or code 1 with the stored error message under
     * MSG_UP_DOWN_CLOUD_ERROR.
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
    }

    /**
     * The code depends only on localFile, not on error: null gives code 1, and a file gives code 0
     * with the file under FILE_DOWNLOADED.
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
            if (localFile != null) {
                bundle.putSerializable("FILE_DOWNLOADED", localFile);
            }
            resultReceiver.send(code, bundle);
        }
    }

    /**
     * Releases the default cache only when a file existed and was actually deleted.
     */
    private void deleteFile(File file) {
        if (file != null && file.exists() && file.delete()) {
            CacheManager.releaseDefaultCache();
        }
    }

    /**
     * Removes notification id 2, the id every progress update in this service uses.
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
