/*
 * Downloads a OneDrive file, or each file of a list, by reading its URL in 1 KB blocks into the
 * local path on the IntentService worker thread, with progress notifications. onHandleIntent reads
 * the CloudFileDownload and ResultReceiver from the intent extras and then runs either a single
 * downloadOne or processFileList; the outcome reaches the receiver through reportResult or
 * finishAndNotify. The cancel and network receivers share cancelled, the streams and
 * downloadedFile with the worker thread: they stop the read loop by setting the flag and closing
 * the streams, then delete the partial file.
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

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import app.cloud.CloudTransferManager;
import app.cloud.FileDownloadListener;
import app.cloud.util.MediaStoreHelper;
import app.cloud.util.FileNotifications;
import app.cache.store.CacheManager;

import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.observer.ObserverService;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.android.utils.MyUtils;
import com.topdev.filemanager.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CancellationException;

public class DownloadOneDriveFileService extends IntentService {

    private CloudFileDownload download;
    private FileDownloadListener listener;

    private File downloadedFile;

    private OutputStream outputStream;
    private InputStream inputStream;
    private Context context;
    private ResultReceiver resultReceiver;
    private volatile boolean cancelled = false;

    /**
     * Size of listFiles, or 1 for a single download; processFileList compares processedCount
     * against it.
     */
    private int fileCount;
    private int processedCount = 0;
    private int successCount = 0;

    private Exception error;

    public DownloadOneDriveFileService() {
        super("DownloadOneDriveFileService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Counters and error are reset per intent; processFileList itself does not reset
        // processedCount.
        processedCount = 0;
        successCount = 0;
        error = null;
        // finishAndNotify unregisters the receivers, so they are registered again here for each
        // intent. Unregistering first keeps them from being registered twice, and the exception
        // thrown for a receiver that is not registered is caught.
        unregisterReceivers();
        registerReceivers();
        if (intent != null && intent.getExtras() != null) {
            download = (CloudFileDownload) intent.getExtras().getSerializable("CLOUD_FILE_DOWNLOAD");
            resultReceiver = intent.getExtras().getParcelable("com.topdev.filemanager.RECEIVER");
        }

        if (download != null) {
            if (download.listFiles != null) fileCount = download.listFiles.size();
            else {
                fileCount = 1;
            }

            // Without a connection, reportResult sends code 1 and nothing is downloaded.
            if (MyUtils.noInternet()) {
                reportResult(null);
                this.stopSelf();
                return;
            }

            listener = download.downloadFileCallBack;

            FileNotifications.showDownloadProgress(context, 2, download, 0);
            if (download.listFiles == null) {
                downloadedFile = downloadOne(download);
                if (downloadedFile != null) {
                    // An empty action_when_done means the file is added to the media store
                    // immediately instead of sending the done broadcast.
                    if ("".equals(download.action_when_done)) {
                        MediaStoreHelper.addToMediaStore(this, downloadedFile.getPath());
                    }
                }
                // The download is requeued at the head of the queue whenever the connection is
                // down after the attempt, whether or not it succeeded.
                if (!NetworkUtils.isConnected()) {
                    CloudTransferManager.getInstance().queueDownloadFirst(context, download);
                }
                reportResult(downloadedFile);
                if (downloadedFile != null) {
                    sendDoneBroadcast();
                    if (listener != null) {
                        listener.onFileDownloaded(downloadedFile);
                    }
                }
            } else {
                processFileList();
                // A cancelled list was already reported by cancelDownload through finishAndNotify.
                if (!cancelled) {
                    finishAndNotify();
                }
            }
        } else {
            reportResult(null);
            this.stopSelf();
        }
    }

    /**
     * Unregisters the receivers before reporting, so later cancel or disconnect broadcasts no
     * longer reach this intent. It sends code 0, or code 1 with the error message.
     */
    private void finishAndNotify() {
        cancelNotification();

        unregisterReceivers();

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
    }

    /**
     * Downloads the items in order and stops at cancellation. Each success goes to the media store
     * whatever action_when_done holds. The done broadcast fires once processedCount reaches
     * fileCount, failures included.
     */
    private void processFileList() {
        if (download.listFiles != null && !download.listFiles.isEmpty()) {

            for (CloudFileDownload model : download.listFiles) {
                if (cancelled) {
                    break;
                }
                File file = downloadOne(model);
                processedCount++;
                if (file != null) {
                    successCount++;
                    MediaStoreHelper.addToMediaStore(this, model.local_path);
                }
                if (processedCount == fileCount) {
                    sendDoneBroadcast();
                }

            }
        }
    }

    /**
     * Tells the listener with a CancellationException, aborts the transfer and stops the service.
     */
    BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onError(new CancellationException(context.getString(R.string.lbl_cancel_download)));
            }

            cancelDownload();
            DownloadOneDriveFileService.this.stopSelf();
        }
    };

    /**
     * Only NETWORK_DISCONNECT broadcasts requeue the download at the head of the queue and cancel
     * it.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("NETWORK_DISCONNECT")) {
                    CloudTransferManager.getInstance().queueDownloadFirst(context, download);
                    cancelDownload();
                    DownloadOneDriveFileService.this.stopSelf();
                }
            }

        }
    };

    /**
     * Setting cancelled ends the read loop at its next check, and closing the input stream also
     * makes a blocked read throw. Then the partial file is removed, the result is reported and the
     * cancel broadcast is sent.
     */
    private void cancelDownload() {
        cancelled = true;

        error = new Exception(context.getString(R.string.lbl_cancel_download));

        // xoa file chua download xong
        try {
            outputStream.flush();
            outputStream.close();
            this.inputStream.close();
        } catch (Exception ignore) {
        }

        cancelNotification();
        deleteFile(downloadedFile);

        finishAndNotify();

        sendCancelBroadcast();
    }


    /**
     * Like the done broadcast, it is sent only when action_when_done is non-empty.
     */
    private void sendCancelBroadcast() {
        if (!"".equals(download.action_when_done)) {
            Intent intent = new Intent();
            intent.setAction("CLOUD_FILE_DOWNLOAD_CANCEL");
            intent.putExtra("CLOUD_FILE_DOWNLOAD", download);
            sendBroadcast(intent);
        }
    }

    private void sendDoneBroadcast() {
        if (!"".equals(download.action_when_done)) {
            Intent intent = new Intent();
            intent.setAction("CLOUD_FILE_DOWNLOAD_DONE");
            intent.putExtra("CLOUD_FILE_DOWNLOAD", download);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.context = this;
        registerReceivers();

    }

    @Override
    public void onDestroy() {
        cancelNotification();
        unregisterReceivers();

        super.onDestroy();
    }

    /**
     * Connects once to read the content length, then opens a second stream from the URL for the
     * data. Percent is total*100/length; for example 512,000 of 2,048,000 bytes gives 25. The
     * notification updates only when the percent rises, so there are at most about 100 updates. An
     * unknown length of -1 gives negative percents, so no update is shown.
     */
    protected File downloadOne(CloudFileDownload download) {
        try {
            ObserverService.untrackPath(context, download.local_path);
            CacheManager.releaseDefaultCache();
            
            downloadedFile = new File(download.local_path);
            CloudTransferManager.getInstance().setCurrentDownload(download.local_path);

            URL url = new URL(download.file_url);
            URLConnection urlConnection = url.openConnection();
            urlConnection.connect();

            // get the total size of the file
            int lenghtOfFile = urlConnection.getContentLength();

            inputStream = new BufferedInputStream(url.openStream(), 8192);
            outputStream = new FileOutputStream(downloadedFile);

            byte[] data = new byte[1024];
            long total = 0;
            int percentTemp = 0;
            int count;
            while ((count = inputStream.read(data)) != -1) {
                // The block just read is dropped once cancellation is seen.
                if (cancelled) {
                    break;
                }

                total += count;
                int percent = (int) (total * 100 / lenghtOfFile);
                if (percent > percentTemp) {
                    percentTemp = percent;
                    FileNotifications.showDownloadProgress(context, 2, download, percent);
                }

                outputStream.write(data, 0, count);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

            // A cancelled transfer deletes the partial file and returns null instead of the file.
            if (cancelled) {
                deleteFile(downloadedFile);
                sendCancelBroadcast();
                return null;
            } else {
                if (download.local_path.startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())) {
                    MediaStoreHelper.addToMediaStore(this, download.local_path);
                }

                return downloadedFile;
            }
        } catch (Exception e) {
            // Any failure, including a read on a stream that cancelDownload has closed, sets the
            // generic error, deletes the partial file and sends the cancel broadcast.
            error = new Exception(context.getString(R.string.lbl_can_not_download_this_file));
            deleteFile(downloadedFile);
            sendCancelBroadcast();
            return null;
        }
    }

    protected void registerReceivers() {
        try {
            /* Cancel download*/
            registerReceiver(cancelReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_CANCEL_DOWNLOAD_FILE"));
            registerReceiver(networkReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_UPDATE_DOWNLOAD_FILE"));
        } catch (Exception ignored) {
        }
    }

    protected void unregisterReceivers() {
        try {
            unregisterReceiver(cancelReceiver);
            unregisterReceiver(networkReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Code 1 whenever no file was produced. FILE_DOWNLOADED is put in the bundle even when the
     * file is null. Unlike finishAndNotify, no error message is attached.
     */
    private void reportResult(File file) {
        cancelNotification();

        if (resultReceiver != null) {
            Bundle bundle = new Bundle();
            // send result
            int resultCode = 0;
            if (file == null) {
                resultCode = 1;
            }

            bundle.putSerializable("CLOUD_FILE_DOWNLOAD", download);

            bundle.putSerializable("FILE_DOWNLOADED", file);

            resultReceiver.send(resultCode, bundle);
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
     * Id 2 matches the progress notifications shown during download.
     */
    public void cancelNotification() {
        try {
            NotificationManagerCompat.from(this).cancel(2);
        } catch (Exception e) {
        }
    }

}
