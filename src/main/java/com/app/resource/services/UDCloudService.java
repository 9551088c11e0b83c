/*
 * Keeps cloud downloads and uploads running as a foreground service, while the queue and the
 * current transfer live in the CloudTransferManager singleton. A start intent adds an item and
 * asks the manager to start the next transfer, passing the matching result receiver. When a result
 * arrives, the receiver reports it to the manager, stops the service once the manager is idle, and
 * starts the next transfer if the network is up. A connectivity receiver restarts both queues on
 * reconnect or broadcasts disconnect notices, and a second receiver opens a local file on request.
 */
package com.app.resource.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.cloud.CloudTransferManager;
import app.cloud.util.FileNotifications;
import app.cloud.util.FileUtils2;
import app.cache.store.CacheManager;

import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.controller.models.CloudFileUpload;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.topdev.filemanager.R;

import java.io.File;

public class UDCloudService extends Service {
    private Context context;
    /**
     * Both receivers are created once in onCreate on the main thread, so transfer results are
     * handled there; the same instances are handed to the manager on every start.
     */
    private DownloadResultReceiver downloadReceiver;
    private UploadResultReceiver uploadReceiver;

    public class DownloadResultReceiver extends ResultReceiver {

        DownloadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            CloudTransferManager.getInstance().onDownloadFinished(context, resultCode, resultData);
            CloudTransferManager.getInstance().clearCurrentDownload();
            // The idle check comes after the current download is cleared and before the next
            // start, so an idle manager stops the service first.
            finishIfDone();
            // Without a network no next download is started here; connectivityReceiver starts it
            // when the connection returns.
            if (NetworkUtils.isConnected()) {
                CloudTransferManager.getInstance().startNextDownload(context, downloadReceiver);
            }
        }
    }

    public class UploadResultReceiver extends ResultReceiver {

        UploadResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            CloudTransferManager.getInstance().onUploadFinished(context, resultCode, resultData);
            // Same order as for downloads: report the result, check for idle, then start the next
            // upload only when connected.
            finishIfDone();
            if (NetworkUtils.isConnected()) {
                CloudTransferManager.getInstance().startNextUpload(context, uploadReceiver);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        FileNotifications.createChannel(this, "Action_File", getString(R.string.app_name), getString(R.string.message_action_file));
        // The manager gets this service as its context before any receiver or start command uses
        // it.
        CloudTransferManager.getInstance().setContext(context);
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadResultReceiver(new Handler());
        }
        if (uploadReceiver == null) {
            uploadReceiver = new UploadResultReceiver(new Handler());
        }
        try {
            // On API 33 and above the open-file receiver is registered as not exported, so only
            // broadcasts from this app reach it; older releases take no flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(fileOpenReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_OPEN_FILE"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(fileOpenReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_OPEN_FILE"));
            }
            // Any registration failure is swallowed, and the service goes on without that
            // receiver.
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception ex) {

        }

        // A download left over from a previous run is discarded
        if (CloudTransferManager.getInstance().hasCurrentDownload()) {
            // Cancels the notification with that fixed id, deletes the partly downloaded file,
            // releases the default cache only if the delete succeeded, clears the record and stops
            // the service. An empty path leaves the record in place but still stops the service.
            NotificationManagerCompat.from(this).cancel(2);
            String currentPath = CloudTransferManager.getInstance().getCurrentDownload();
            if (!currentPath.isEmpty()) {
                File file = new File(currentPath);
                if (file.delete()) {
                    CacheManager.releaseDefaultCache();
                }
                CloudTransferManager.getInstance().clearCurrentDownload();
            }
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(fileOpenReceiver);
            unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Enters the foreground on every start command on all API levels, before the extras are
        // read.
        startForeground(1, createNotification());
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            // The DOWNLOAD_FILE key only selects the action, while the item is read from
            // CLOUD_FILE_DOWNLOAD, so senders must put both; uploads work the same way. The two
            // checks are independent, so one intent can queue both a download and an upload.
            if (bundle.containsKey("DOWNLOAD_FILE")) {
                CloudFileDownload cloudFileDownload = (CloudFileDownload) bundle.getSerializable("CLOUD_FILE_DOWNLOAD");
                CloudTransferManager.getInstance().queueDownload(context, cloudFileDownload);
                CloudTransferManager.getInstance().startNextDownload(context, downloadReceiver);
            }
            if (bundle.containsKey("UPLOAD_FILE")) {
                CloudFileUpload cloudFileUpload = (CloudFileUpload) bundle.getSerializable("CLOUD_FILE_UPLOAD");
                CloudTransferManager.getInstance().queueUpload(context, cloudFileUpload);
                CloudTransferManager.getInstance().startNextUpload(context, uploadReceiver);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private BroadcastReceiver fileOpenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Needs a FILE_PATH extra. A path to a missing file shows a short toast, and any
            // exception while opening is ignored.
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("FILE_PATH")) {
                try {
                    String filePath = intent.getExtras().getString("FILE_PATH");
                    File file = new File(filePath);
                    if (file.exists()) {
                        FileUtils2.openFileWithApp(file, UDCloudService.this.context, false);
                    } else {
                        ToastUtils.showShort(R.string.lbl_file_does_not_exist);
                    }
                } catch (Exception ignored) {

                }
            }
        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // NetworkUtils decides the state, not the intent: when connected, both queues resume
            // with this service's context and receivers; otherwise both disconnect notices are
            // sent.
            if (NetworkUtils.isConnected()) {
                CloudTransferManager.getInstance().startNextDownload(UDCloudService.this.context, downloadReceiver);
                CloudTransferManager.getInstance().startNextUpload(UDCloudService.this.context, uploadReceiver);
            } else {
                notifyDownloadDisconnected(UDCloudService.this.context);
                notifyUploadDisconnected(UDCloudService.this.context);
            }
        }
    };

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    private void finishIfDone() {
        // When the manager reports idle, the service releases the default cache, sends
        // REFRESH_DATA_FRAGMENT, leaves the foreground and removes its notification, then stops.
        if (CloudTransferManager.getInstance().isIdle()) {
            CacheManager.releaseDefaultCache();
            sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
            stopForeground(true);
            stopSelf();
        }
    }

    private Notification createNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Action_File");
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.message_action_file));
        return builder.build();
    }

    private void notifyDownloadDisconnected(Context context) {
        // Carries NETWORK_DISCONNECT as both key and value; the upload version below differs only
        // in its action.
        Intent intent = new Intent("com.topdev.filemanager.RECEIVER_UPDATE_DOWNLOAD_FILE");
        intent.putExtra("NETWORK_DISCONNECT", "NETWORK_DISCONNECT");
        context.sendBroadcast(intent);
    }

    private void notifyUploadDisconnected(Context context) {
        Intent intent = new Intent("com.topdev.filemanager.RECEIVER_UPDATE_UPLOAD_FILE");
        intent.putExtra("NETWORK_DISCONNECT", "NETWORK_DISCONNECT");
        context.sendBroadcast(intent);
    }
}
