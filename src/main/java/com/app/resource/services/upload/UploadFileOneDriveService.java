/*
 * Uploads a list of local files one after another to a OneDrive folder from the IntentService
 * worker thread, and reports the outcome through a ResultReceiver. onHandleIntent reads the
 * CloudFileUpload job, checks the client and the network, registers the cancel and disconnect
 * receivers, starts uploadNextFile, and then waits until inProgress turns false. Each file is sent
 * on an AsyncTask. Its progress callback updates one notification, and its success or failure
 * calls onFileFinished, which advances currentIndex and then either starts the next file or clears
 * inProgress. The fields are shared by the worker thread, the AsyncTask threads and the receivers.
 * finish, run from onDestroy, sends the result code, the error message and the job.
 */
package com.app.resource.services.upload;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.core.app.NotificationManagerCompat;

import app.cloud.CloudTransferManager;
import app.cloud.ResultListener;
import app.cloud.util.FileNotifications;
import app.cloud.util.FileUtils;

import com.app.resource.controller.models.CloudFileUpload;
import com.blankj.utilcode.util.NetworkUtils;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.QueryOption;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;

public class UploadFileOneDriveService extends IntentService {

    private Context appContext;
    /**
     * Both flags are written from several threads, hence volatile. inProgress holds the wait loop
     * in onHandleIntent open. cancelled stops progress updates and stops onFileFinished from
     * moving on.
     */
    private volatile boolean inProgress, cancelled;
    private String parentItemId;

    private ResultReceiver resultReceiver;
    /**
     * This is a fixed id, so every progress update replaces the same notification and
     * cancelNotification removes it.
     */
    private int notificationId = 2222;
    /**
     * Holds the highest percentage shown so far. It is reset to 0 only at the start of each job in
     * onHandleIntent.
     */
    private int lastProgress = 0;
    /**
     * Holds the last error recorded, and a later one overwrites an earlier one. When it is
     * non-null, finish sends result code 1 with its message.
     */
    private Exception error = null;
    private ResultListener uploadCallback;

    /**
     * Index into cloudFileUpload.paths of the file being sent. onFileFinished increments it before
     * comparing it with the list size.
     */
    private int currentIndex = 0;
    private CloudFileUpload cloudFileUpload;
    private IOneDriveClient oneDriveClient;
    /**
     * The upload callback fires only when this count equals the number of paths.
     */
    private int successCount = 0;

    public UploadFileOneDriveService() {
        super("UploadFileOneDriveService");
        cancelled = false;
        inProgress = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned in onCreate rather than the constructor, because the service's context is
        // attached only after construction.
        appContext = this;
    }

    @Override
    public void onDestroy() {
        // finish runs before super.onDestroy, so the notification is removed, the receivers are
        // dropped and the result is sent whenever the service stops, including after the early
        // stopSelf calls.
        finish();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            cloudFileUpload = (CloudFileUpload) bundle.getSerializable("CLOUD_FILE_UPLOAD");
            resultReceiver = bundle.getParcelable("com.topdev.filemanager.RECEIVER");
            oneDriveClient = CloudTransferManager.getInstance().getOneDriveClient();
            // Without a client nothing can be sent. resultReceiver is already set at this point,
            // so finish can report this error when the service is destroyed.
            if (oneDriveClient == null) {
                error = new RuntimeException(appContext.getString(R.string.txt_upload_failed));
                stopSelf();
                return;
            }
            if (!NetworkUtils.isConnected()) {
                error = new RuntimeException(appContext.getString(R.string.txt_network_not_found));
                stopSelf();
                return;
            }
            // Receivers are registered only after both checks pass. The early exits above leave
            // none registered, and unregisterReceivers tolerates that.
            registerReceivers();
            parentItemId = cloudFileUpload.item_id;
            uploadCallback = cloudFileUpload.uploadFileCallBack;
            FileNotifications.showUploadProgress(appContext, notificationId, cloudFileUpload, 0);
            currentIndex = 0;
            successCount = 0;
            lastProgress = 0;
            // With null or empty paths, inProgress stays false, so the loop below ends at once and
            // no upload starts.
            if (cloudFileUpload.paths != null && !cloudFileUpload.paths.isEmpty()) {
                inProgress = true;
                uploadNextFile();
            }
            // Keeps the worker thread inside onHandleIntent while the AsyncTask uploads run.
            // onFileFinished clears the flag after the last file, and so do cancelUpload and the
            // disconnect receiver.
            while (inProgress) {
                // do nothing
            }
            // When NetworkUtils.isConnected() is false after the wait, the whole CloudFileUpload goes back
            // through queueUploadFirst, including files already sent.
            if (!NetworkUtils.isConnected()) {
                CloudTransferManager.getInstance().queueUploadFirst(appContext, cloudFileUpload);
            }
        } else {
            error = new RuntimeException(appContext.getString(R.string.txt_upload_failed));
            stopSelf();
        }
    }

    /**
     * Each file gets a fresh callback. Success counts the file and failure stores the error, and
     * both then go through onFileFinished, so one failed file does not stop the rest.
     */
    private IProgressCallback<Item> createProgressCallback() {
        return new IProgressCallback<Item>() {
            @Override
            public void success(Item oneDriveItem) {
                successCount++;
                onFileFinished();
            }

            @Override
            public void failure(ClientException ex) {
                error = ex;
                onFileFinished();
            }

            @Override
            public void progress(final long current, final long max) {
                if (cancelled) {
                    return;
                }
                // When max is 0 the file counts as complete. For example, current 3,200,000 of max
                // 6,400,000 gives 320,000,000 / 6,400,000 = 50. The long product is computed
                // before the division and the int cast.
                int progress = 100;
                if (max != 0) {
                    progress = (int) (current * 100 / max);
                }
                // only notify on updated value
                if (progress > lastProgress) {
                    lastProgress = progress;
                    updateProgress(lastProgress);
                }
            }
        };
    }

    private void finish() {
        cancelNotification();

        unregisterReceivers();

        // resultReceiver is null when the intent had no extras, and then nothing is sent.
        // Otherwise code 0 means no error and code 1 carries the message under
        // MSG_UP_DOWN_CLOUD_ERROR, and the job object goes back in both cases.
        if (resultReceiver != null) {
            Bundle resultBundle = new Bundle();
            int resultCode = 0;
            if (error != null) {
                resultCode = 1;
                resultBundle.putString("MSG_UP_DOWN_CLOUD_ERROR", error.getMessage());
            }

            resultBundle.putSerializable("CLOUD_FILE_UPLOAD", cloudFileUpload);
            resultReceiver.send(resultCode, resultBundle);
        }
    }


    private void cancelUpload() {
        // cancelled is set before inProgress is cleared, so callbacks still arriving from the
        // running upload neither update the notification nor start another file.
        cancelled = true;
        error = new RuntimeException(appContext.getString(R.string.lbl_cancel_download));
        inProgress = false;
        stopSelf();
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
            // Only update broadcasts carrying the NETWORK_DISCONNECT extra act. The job is put
            // back at the front of the queue through queueUploadFirst before the service fails
            // with the network-not-found message.
            if (intent.getExtras() != null && intent.getExtras().containsKey("NETWORK_DISCONNECT")) {
                CloudTransferManager.getInstance().queueUploadFirst(context, cloudFileUpload);
                error = new RuntimeException(appContext.getString(R.string.txt_network_not_found));
                inProgress = false;
                stopSelf();
            }
        }
    };

    protected void registerReceivers() {
        try {
            // Dropping any earlier registration first keeps a second intent from registering the
            // same receiver twice. Registration failures are swallowed.
            unregisterReceivers();
            registerReceiver(cancelReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_CANCEL_UPLOAD_FILE"));
            registerReceiver(updateReceiver, new IntentFilter("com.topdev.filemanager.RECEIVER_UPDATE_UPLOAD_FILE"));
        } catch (Exception ignore) {

        }
    }

    protected void unregisterReceivers() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Each call has its own try, so a failure on the first does not skip the
        // second.
        try {
            unregisterReceiver(cancelReceiver);
        } catch (Exception ex) {

        }
        try {
            unregisterReceiver(updateReceiver);
        } catch (Exception ex) {

        }
    }

    protected void uploadNextFile() {
        // This can be called from the worker thread or from a callback thread of the previous
        // upload. In both cases the network work runs inside the AsyncTask below.
        if (cloudFileUpload.paths == null || cloudFileUpload.paths.size() == 0) {
            return;
        }
        long startTime = System.currentTimeMillis();
        String filePath = cloudFileUpload.paths.get(currentIndex);
        // file_name is set on the shared job, so the notification and the remote child name both
        // use the current file's name.
        cloudFileUpload.file_name = FileUtils.getFileName(filePath);
        final File file = new File(filePath);
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // A file under 50 * 1024 * 1024 = 52,428,800 bytes is read fully into memory
                    // and sent with a single PUT of the item content. Larger files use a chunked
                    // upload session.
                    if (file.length() < 50 * 1024 * 1024) {
                        oneDriveClient.getDrive().getItems(parentItemId).getChildren().byId(cloudFileUpload.file_name).getContent()
                                .buildRequest().put(FileUtils.readFileBytes(filePath), createProgressCallback());
                    } else {
                        // Asks OneDrive to fail the upload instead of renaming or replacing it
                        // when an item with this name already exists in the parent folder.
                        QueryOption nameConflictOption = new QueryOption("@name.conflictBehavior", "fail");
                        try {
                            // The session is created for the child named file_name under
                            // parentItemId, and the file is streamed in chunks of 640 * 1024 =
                            // 655,360 bytes.
                            oneDriveClient.getDrive().getItems(parentItemId)
                                    .getChildren().byId(cloudFileUpload.file_name).getCreateSession(new ChunkedUploadSessionDescriptor())
                                    .buildRequest().post()
                                    .createUploadProvider(oneDriveClient,
                                            new FileInputStream(file),
                                            (int) file.length(),
                                            Item.class)
                                    .upload(Collections.singletonList(nameConflictOption), createProgressCallback(), 640 * 1024, 5);
                        } catch (Exception e) {
                            // Failures while creating the session or opening the stream are
                            // handled like a failure callback: the error is recorded and the next
                            // file is tried.
                            error = e;
                            onFileFinished();
                        }
                    }
                    return null;
                }
            }.execute();

        } catch (Exception e) {
            error = e;
            onFileFinished();
        }
    }

    /*
    When file upload finishes or fails with an error
     */
    void onFileFinished() {
        // currentIndex is incremented first, so equality with the size means every file has been
        // handled. For example, with 3 paths the third callback raises the index to 3 and ends the
        // job.
        currentIndex++;
        if (currentIndex == cloudFileUpload.paths.size()) {
            // cancelUpload has already cleared inProgress, so a cancelled job ends here without
            // the result callback.
            if (cancelled) {
                return;
            }
            inProgress = false;
            // The callback fires only if every file succeeded. With 3 paths and 2 successes it is
            // skipped, and the stored error still reaches the receiver through finish.
            if (uploadCallback != null && !cancelled && successCount == cloudFileUpload.paths.size()) {
                uploadCallback.onResult(getString(R.string.txt_upload_success));
            }
        } else if (!cancelled) {
            uploadNextFile();
        }
    }

    private void updateProgress(int progress) {
        FileNotifications.showUploadProgress(appContext, notificationId, cloudFileUpload, progress);
    }

    public void cancelNotification() {
        try {
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(this);
            notificationManager.cancel(notificationId);
        } catch (Exception ignore) {
        }
    }
}
