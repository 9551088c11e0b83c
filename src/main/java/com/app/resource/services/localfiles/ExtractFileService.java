/*
 * Unzips one archive per request on the IntentService worker thread. It reads the FileExtract job
 * and receiver from the extras, shows notification 888889 and runs extractZip from source to
 * target. The result is toasted on the main thread; on success the cache is released and an
 * app-local refresh broadcast carries the target path. The receiver gets code 0 with the job
 * whatever the outcome, and onDestroy removes the notification.
 */
package com.app.resource.services.localfiles;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.core.app.NotificationManagerCompat;

import app.files.util.FileOperations;
import app.cloud.util.OperationResult;
import app.cloud.util.FileNotifications;
import app.cache.store.CacheManager;

import com.app.resource.models.actionfile.FileExtract;
import com.blankj.utilcode.util.ToastUtils;

public class ExtractFileService extends IntentService {

    private Context context = this;
    private FileExtract fileExtract;
    private ResultReceiver receiver;
    private FileOperations fileOperations;
    private Handler handler = new Handler();

    public ExtractFileService() {
        super("ExtractFileService");
    }

    /**
     * Always sends code 0, so the receiver must read the job or wait for the refresh broadcast to
     * learn more.
     */
    private void sendResult() {
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("FILE_EXTRACT",
                    fileExtract);
            receiver.send(0, bundle);
        }

    }

    public void cancelNotification() {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat
                    .from(this);
            notificationManager.cancel(888889);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        cancelNotification();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            stopSelf();
            return;
        }

        Bundle bundle = intent.getExtras();
        fileExtract = (FileExtract) bundle
                .getSerializable("FILE_EXTRACT");
        receiver = bundle.getParcelable("com.topdev.filemanager.RECEIVER");

        if (fileExtract != null) {
            fileOperations = new FileOperations();
            FileNotifications.showZipProgress(context, 888889,
                    fileExtract.pathExtractSource, fileExtract.pathExtractTarget, 0, true);
            // Blocks until extraction ends; no progress listener is set, so the notification stays
            // at its starting percentage.
            final OperationResult resultExtract = fileOperations.extractZip(context, fileExtract.pathExtractSource,
                    fileExtract.pathExtractTarget);

            // Posted through the handler made at construction on the main thread, since this
            // method runs on the worker thread.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.showShort(resultExtract.getMessage());
                }
            });

            if (resultExtract.isSuccess()) {
                CacheManager.releaseDefaultCache();
                // Refresh file manager
                Intent intent1 = new Intent("REFRESH_DATA_FRAGMENT");
                intent1.putExtra("FILE_EXTRACT",
                        fileExtract.pathExtractTarget);
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
            }
        }
        // Sent even when the bundle held no job, so a waiting receiver is still answered.
        sendResult();

    }

}
