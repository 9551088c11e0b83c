/*
 * Copies or moves a job's list of files on the IntentService worker thread, one request at a time;
 * for the recycler_bin type it moves each entry to its own target path instead. onHandleIntent
 * reads the FileCopyMove job and receiver from the extras and sums the sizes. processFiles then
 * calls copyOrMove per entry, keeps bookmarks in step through updateFileMark and passes a summary
 * to showResult. FileOperations reports progress within a file through onProgress, which redraws
 * the notification. A cancel broadcast sets isCancelled, cancels the running FileOperations and
 * stops the service, and onDestroy then reports to any receiver still held.
 */
package com.app.resource.services.localfiles;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import app.files.util.FileOperations;
import app.cloud.util.OperationResult;
import app.cloud.util.FileNotifications;
import app.cache.store.CacheManager;

import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileCopyMove;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.observer.ObserverService;
import com.app.resource.services.FileActionBroadcasts;
import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one copy, move or restore job per intent on the IntentService worker thread. Progress goes
 * to notification 888888 and FileActionBroadcasts, and the summary goes to the receiver from onDestroy.
 */
public class CopyFileService extends IntentService implements FileOperations.ProgressListener2 {

    private Context context;
    private ResultReceiver receiver;
    private FileCopyMove fileCopyMove;
    /**
     * Sum of all entry sizes plus one, used as the divisor for the percentage sent with each
     * progress update.
     */
    private long totalSize;
    private long processedSize;
    private FileOperations fileOperations;
    private Handler handler;
    /**
     * Volatile because the cancel receiver sets it on the main thread while the worker thread
     * reads it after processFiles.
     */
    public volatile boolean isCancelled = false;

    public CopyFileService() {
        super("CopyFileService");
    }


    /**
     * Listens for the cancel action registered in onCreate; without a successful registration a
     * job cannot be cancelled.
     */
    BroadcastReceiver cancelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            isCancelled = true;
            if (fileOperations != null) {
                fileOperations.cancel();
            }
            // Ending the service leads to onDestroy, which sends the cancelled result because
            // receiver was not cleared.
            stopSelf();

        }
    };


    /**
     * Sends code 0 for a job that ran to the end, even if every entry failed, and code 1 with
     * CANCEL set when cancelled; the job itself is always attached.
     */
    private void sendResult() {
        if (receiver != null) {
            Bundle bundle = new Bundle();
            int resultCode = 0;
            if (isCancelled) {
                bundle.putBoolean("CANCEL", true);
                resultCode = 1;
            }
            bundle.putSerializable("FILE_COPY", fileCopyMove);

            receiver.send(resultCode, bundle);
        }
    }

    public void cancelNotification() {
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat
                    .from(this);
            notificationManager.cancel(888888);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        handler = new Handler();
        // A registration failure is swallowed and the job still runs, only without cancel support.
        try {
            context.registerReceiver(cancelReceiver, new IntentFilter(
                    "com.topdev.filemanager.RECEIVER_CANCEL_COPY_FILES"));
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Swallows the error thrown when the receiver was never registered.
        try {
            context.unregisterReceiver(cancelReceiver);
        } catch (Exception e) {
        }

        cancelNotification();
        // Only reaches a receiver for a cancelled job or one that never finished, since a
        // completed job clears receiver first.
        sendResult();

        // Update observer
        ObserverService.clearIgnoredPaths(context);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // With no extras there is no job to run, so the service stops without reporting.
        if (intent == null || intent.getExtras() == null) {
            stopSelf();
            return;
        }

        Bundle bundle = intent.getExtras();
        fileCopyMove = (FileCopyMove) bundle.getSerializable("FILE_COPY");
        receiver = bundle.getParcelable("com.topdev.filemanager.RECEIVER");
        if (fileCopyMove != null) {
            FileNotifications.showCopyProgress(context, 888888, fileCopyMove.from, fileCopyMove.to, 0, fileCopyMove.isMoveFiles, fileCopyMove.isRestoring);
            fileOperations = new FileOperations();
            fileOperations.setProgressListener(this);
            // Starting at 1 keeps the divisor above zero for an empty list or empty files.
            // Example: entries of 200 and 100 bytes give 301, so the second update shows 100 * 200
            // / 301 = 66.
            totalSize = 1L;
            processedSize = 0L;
            for (FileInfo fileInfo : fileCopyMove.listFiles) {
                totalSize += FileOperations.getPathSize(fileInfo.getPath());
            }
            // Runs synchronously; isCancelled is only meaningful once this returns.
            processFiles();
            // Each job reports to its own receiver; a cancelled job is reported from onDestroy.
            if (!isCancelled) {
                sendResult();
                // Cleared so onDestroy does not send a second result for the same job.
                receiver = null;
            }
        }

    }

    /**
     * Picks the operation by fileType. folder and favorite copy or move the whole entry into the
     * job's target, ignoring pathTarget. recycler_bin always moves to pathTarget, whatever
     * isMoveFiles says. Any other type copies or moves directories filtered by that type, and
     * plain files whole.
     */
    public OperationResult copyOrMove(File inputFile, String pathTarget) {
        OperationResult resultCopyMove = null;
        if (fileCopyMove.fileType.equalsIgnoreCase("folder")
                || fileCopyMove.fileType.equalsIgnoreCase("favorite")) {

            if (fileCopyMove.isMoveFiles) {
                resultCopyMove = fileOperations.moveFile(context, inputFile, fileCopyMove.to);
            } else {
                resultCopyMove = fileOperations.copyFile(context, inputFile, fileCopyMove.to);
            }
        } else if (fileCopyMove.fileType.equalsIgnoreCase("recycler_bin")) {
            resultCopyMove = fileOperations.moveFile(context, inputFile, pathTarget);
        } else {
            if (inputFile.isDirectory()) {
                if (fileCopyMove.isMoveFiles) {
                    resultCopyMove = fileOperations.moveFilesByType(context, inputFile.getAbsolutePath(), fileCopyMove.to, fileCopyMove.fileType);
                } else {
                    resultCopyMove = fileOperations.copyFilesByType(context, inputFile.getAbsolutePath(), fileCopyMove.to, fileCopyMove.fileType);
                }
            } else {
                if (fileCopyMove.isMoveFiles) {
                    resultCopyMove = fileOperations.moveFile(context, inputFile, fileCopyMove.to);
                } else {
                    Log.d("jdoe", "copy");
                    resultCopyMove = fileOperations.copyFile(context, inputFile, fileCopyMove.to);
                }
            }
        }

        return resultCopyMove;
    }

    /**
     * Builds the destination as the job's target folder plus the source name. Only a bookmarked
     * source in a move job has its bookmark id carried to the new path. For recycler_bin that
     * bookmark is then removed.
     */
    private void updateFileMark(File inputFile) {
        // Keep the mark of a moved file
        String filePath = fileCopyMove.to + "/" + inputFile.getName();
        FileInfo fileInfo = FileOperations.toFileInfo(new File(filePath), context);
        List<FileInfo> listFileInfoDel = new ArrayList<FileInfo>();
        if (BaseApplication.getInstance().getHelper().isBookMarked(inputFile.getAbsolutePath()) && fileCopyMove.isMoveFiles) {
            fileInfo.idFileMark = BaseApplication.getInstance().getHelper().getBookMarkId(inputFile.getAbsolutePath());
            BaseApplication.getInstance().getHelper().updateBookMark(fileInfo);
            if (fileCopyMove.fileType.equalsIgnoreCase("recycler_bin")) {
                listFileInfoDel.add(fileInfo);
                BaseApplication.getInstance().getHelper().removeBookMarks(listFileInfoDel);
            }
        }
    }

    /**
     * The start broadcast code differs for restore, move and copy; restore wins even when
     * isMoveFiles is set.
     */
    public void processFiles() {
        if (fileCopyMove.isRestoring) {
            FileActionBroadcasts.sendStart(context, 5);
        } else {
            FileActionBroadcasts.sendStart(context, fileCopyMove.isMoveFiles ? 1 : 0);
        }

        int totalSuccess = 0;
        int totalFail = 0;
        List<FileInfo> listMoved = new ArrayList<FileInfo>();

        for (int i = 0; i < fileCopyMove.listFiles.size(); i++) {
            String path = fileCopyMove.listFiles.get(i).getPath();
            File inputFile = new File(path);

            // Sent before this entry's size is added, so each update shows the work done before
            // the entry and the first one shows 0.
            FileActionBroadcasts.sendUpdate(context, (100 * processedSize) / totalSize, path);
            processedSize += FileOperations.getPathSize(path);

            // recycler_bin jobs read listPathTarget at the same index, so that list must be at
            // least as long as listFiles.
            if ((fileCopyMove.fileType.equalsIgnoreCase("recycler_bin")
                    ? copyOrMove(inputFile, fileCopyMove.listPathTarget.get(i))
                    : copyOrMove(inputFile, fileCopyMove.to)).isSuccess()) {
                totalSuccess++;
                // Collected so recycle bin bookmarks can be removed for successful entries only.
                listMoved.add(fileCopyMove.listFiles.get(i));
                // Database favorite
                updateFileMark(inputFile);
            } else {
                totalFail++;
            }
        }

        FileActionBroadcasts.sendFinish(context);

        OperationResult resultCopyMove;

        // Example: a move with 3 successes and 1 failure yields the move success text, 3 and the
        // plural label, then a new line with the move failed text, 1 and the singular label.
        if (totalSuccess > 0) {
            StringBuilder sb = new StringBuilder();
            if (fileCopyMove.isMoveFiles) {
                sb.append(getString(R.string.message_move_success));
            } else {
                sb.append(getString(R.string.txt_copy_success));
            }

            sb.append(" ");
            sb.append(totalSuccess);
            sb.append(" ");
            sb.append(totalSuccess > 1 ? getString(R.string.lbl_files) : getString(R.string.lbl_file));

            if (totalFail > 0) {
                sb.append("\n");
                if (fileCopyMove.isMoveFiles) {
                    sb.append(getString(R.string.message_move_failed));
                } else {
                    sb.append(getString(R.string.message_copy_failed));
                }

                sb.append(" ");
                sb.append(totalFail);
                sb.append(" ");
                sb.append(totalFail > 1 ? getString(R.string.lbl_files) : getString(R.string.lbl_file));

            }
            resultCopyMove = new OperationResult(true, sb.toString().trim());
        } else {
            // Reached when nothing succeeded, including an empty list, and gives a failed result
            // with no counts.
            resultCopyMove = new OperationResult(false, fileCopyMove.isMoveFiles ? getString(R.string.message_move_failed) : getString(R.string.message_copy_failed));
        }
        // Removes the records of the listed files that were moved successfully.
        if (fileCopyMove.fileType.equalsIgnoreCase("recycler_bin")) {
            // Delete data in database after delete recycle file
            BaseApplication.getInstance().getHelper().removeBookMarks(listMoved);
        }

        showResult(resultCopyMove);

    }

    /**
     * The toast is posted to the handler built in onCreate, on the main thread, because this
     * method runs on the worker thread.
     */
    public void showResult(final OperationResult resultCopyMove) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                ToastUtils.showShort(resultCopyMove.getMessage());
            }
        });
        // Only a successful summary drops the cache and asks the file lists to refresh.
        if (resultCopyMove.isSuccess()) {
            CacheManager.releaseDefaultCache();
            context.sendBroadcast(new Intent("REFRESH_DATA_FRAGMENT"));
        }
    }

    /**
     * Called by FileOperations during a copy or move and redraws the same notification with the
     * given percentage.
     */
    @Override
    public void onProgress(int progess) {
        FileNotifications.showCopyProgress(context, 888888, fileCopyMove.from, fileCopyMove.to, progess, fileCopyMove.isMoveFiles, fileCopyMove.isRestoring);
    }

}
