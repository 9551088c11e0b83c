/*
 * Deletes each path of a FileDelete job on the IntentService worker thread, sending start,
 * per-entry progress and finish through FileActionBroadcasts and showing notification 666999 until
 * onDestroy removes it. After the loop it picks one message by outcome and toasts it on the main
 * thread. On success it also releases the cache and sends an app-local refresh broadcast carrying
 * the list. Bookmark rows are removed for every listed entry, whether or not its delete worked.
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

import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileDelete;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.services.FileActionBroadcasts;
import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.Serializable;

/**
 * Deletes every listed path in one pass. The outcome goes to the receiver after each request, and
 * database rows are cleared afterwards.
 */
public class DeleteFilesService extends IntentService {

    private Context context = this;
    private FileDelete fileDelete;
    private ResultReceiver receiver;
    private long totalSize;
    private long processedSize;
    private FileOperations fileOperations;
    private OperationResult result;
    /**
     * Built when the service object is created on the main thread, so posted toasts run there.
     */
    private Handler handler = new Handler();

    public DeleteFilesService() {
        super("DeleteFilesService");
    }

    /**
     * Code 0 only for a successful result; a failed delete or a request without a job leaves
     * result null or failed and sends 1.
     */
    private void sendResult() {
        if (receiver != null) {
            Bundle bundle = new Bundle();
            int resultCode = 1;

            if (result != null && result.isSuccess()) {
                resultCode = 0;
            }

            bundle.putString("INPUT_PATH", fileDelete.path);
            bundle.putSerializable("FILE_DELETE", fileDelete);
            receiver.send(resultCode, bundle);
        }
    }

    private void deleteFromDatabase() {
        // Delete data in database
        BaseApplication.getInstance().getHelper().removeBookMarks(fileDelete.listFileInfo);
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
        fileDelete = (FileDelete) bundle.getSerializable("FILE_DELETE");
        receiver = bundle.getParcelable("com.topdev.filemanager.RECEIVER");

        if (fileDelete != null) {
            FileNotifications.showDeleteProgress(context, 666999, fileDelete.path, 0);
            fileOperations = new FileOperations();
            // Starts at 1 so the percentage divide never divides by zero, even for an empty list.
            totalSize = 1L;
            processedSize = 0L;
            for (FileInfo fileInfo : fileDelete.listFileInfo) {
                totalSize += FileOperations.getPathSize(fileInfo.getPath());
            }
            FileActionBroadcasts.sendStart(context, 2);

            int totalSuccess = 0;
            boolean recycleBinDelete = false;
            for (int i = 0; i < fileDelete.listFileInfo.size(); i++) {
                String path = fileDelete.listFileInfo.get(i).getPath();
                // Any single entry with this suffix makes the whole job report the recycle bin
                // message.
                if (path.endsWith(".recyclebin_toh_2")) {
                    recycleBinDelete = true;
                }
                // The percentage covers only entries before this one, so the first update shows 0.
                FileActionBroadcasts.sendUpdate(context, (100 * processedSize) / totalSize,
                        path);
                processedSize += FileOperations.getPathSize(path);

                OperationResult resultDelete = fileOperations.deleteFile(context, new File(path));

                if (resultDelete.isSuccess()) {
                    totalSuccess++;
                }
            }

            FileActionBroadcasts.sendFinish(context);

            // The recycle bin case is checked first and counts as success even if deletes failed.
            // Otherwise 0, 1 and several successes give the failed, one-item and with-count
            // messages in turn.
            if (recycleBinDelete) {
                result = new OperationResult(true, getString(R.string.message_recycle_bin_done));
            } else if (totalSuccess == 0) {
                result = new OperationResult(false, getString(R.string.message_delete_failed));
            } else if (totalSuccess == 1) {
                result = new OperationResult(true, getString(R.string.message_delete_success_one_item));
            } else {
                result = new OperationResult(true, getString(R.string.message_delete_success_with_count));
            }

            handler.post(new Runnable() {

                @Override
                public void run() {
                    ToastUtils.showShort(result.getMessage());
                }
            });

            if (result.isSuccess()) {
                CacheManager.releaseDefaultCache();
                Intent intent1 = new Intent("REFRESH_DATA_FRAGMENT");
                // The list is attached so receivers can see which entries were removed; the cast
                // requires its runtime type to be Serializable.
                intent1.putExtra("data", (Serializable) fileDelete.listFileInfo);
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
            }
            // Remove the deleted files from the database
            deleteFromDatabase();
        }
        // Runs even when the bundle held no job, so a waiting receiver still gets an answer.
        sendResult();
    }

    public void cancelNotification() {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat
                    .from(this);
            notificationManager.cancel(666999);
        } catch (Exception e) {
        }
    }
}
