/*
 * Packs the entries of one FileZip job into a single archive on the IntentService worker thread.
 * It collects the entries' paths, calls zipFiles with the archive path and toasts the returned
 * message on the main thread. On success it releases the cache and sends refresh broadcasts. The
 * receiver gets code 0 with the job whatever the outcome, and notification 888899 stays up until
 * onDestroy removes it.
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

import com.app.resource.models.actionfile.FileZip;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ZipFileService extends IntentService {

    private Context context = this;
    private FileZip fileZip;
    private ResultReceiver receiver;
    private FileOperations fileOperations;
    private Handler handler = new Handler();

    public ZipFileService() {
        super("ZipFileService");
    }

    /**
     * Always sends code 0, so success or failure is only visible through the toast and refresh
     * broadcast.
     */
    private void sendResult() {
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("FILE_ZIP", fileZip);
            receiver.send(0, bundle);
        }
    }

    public void cancelNotification() {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat
                    .from(this);
            notificationManager.cancel(888899);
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
        fileOperations = new FileOperations();
        fileZip = (FileZip) bundle.getSerializable("FILE_ZIP");
        receiver = bundle.getParcelable("com.topdev.filemanager.RECEIVER");

        if (fileZip != null) {
            FileNotifications.showZipProgress(context, 888899,
                    fileZip.pathSource, fileZip.pathZip, 0, false);
            // zipFiles takes plain paths, so the FileInfo entries are reduced to their paths in
            // list order.
            List<String> listFiles = new ArrayList<String>();
            for (int i = 0; i < fileZip.listFiles.size(); i++) {
                listFiles.add(fileZip.listFiles.get(i).getPath());
            }
            // Blocks until the archive is written; no progress listener is set, so the
            // notification stays at 0.
            OperationResult resultZip = fileOperations.zipFiles(context, listFiles, fileZip.pathZip);

            if (resultZip.isSuccess()) {
                CacheManager.releaseDefaultCache();
                // Refresh file manager
                context.sendBroadcast(new Intent(
                        "REFRESH_DATA_FRAGMENT"));
            }

            // The toast must run on the main thread, so it goes through the handler built when the
            // service was created.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.showShort(resultZip.getMessage());
                }
            });

            if (resultZip.isSuccess()) {
                context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
            }

        }
        // Sent even when the bundle held no job, so a waiting receiver is still answered.
        sendResult();

    }

}
