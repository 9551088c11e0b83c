/*
 * Loads one page of the non-trashed children of a Drive folder and hands them to a
 * CloudFileListView. onPreExecute can show a loading dialog, marks the task as running and arms a
 * TimeoutTimer whose callback cancels the task if it is still running. A query error is stored and
 * turned into cancel(true). Results reach the listener through onPostExecute, while errors and
 * timeouts go through onCancelled, which sends an empty list flagged true. The running flag is
 * volatile because the timer callback reads it.
 */
package app.cloud.drive;

import app.cloud.util.AppSettings;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.cloud.util.FileUtils2;
import app.timer.TimeoutTimer;

import com.app.resource.activities.cloud.CloudFileListView;
import com.blankj.utilcode.util.ToastUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.topdev.filemanager.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Async task to get the files and folders inside a Google Drive folder
 * and pass the result to the listener.
 */
public class FileListTask extends AsyncTask<String, Void, List<File>> {
    private Drive drive = null;
    private Exception exception = null;

    private String folderId = "";
    private String pageToken = "";

    /**
     * True from onPreExecute until onPostExecute or onCancelled runs; isRunning exposes it.
     */
    private volatile boolean running = false;
    private Context context;
    private CloudFileListView listener;
    private FileList lastFileList;
    private ProgressDialog progressDialog;
    /**
     * Must be set before execute, since onPreExecute reads it only once.
     */
    private volatile boolean showProgressDialog = true;
    // Cancels the task if it is still running when the timer fires
    private TimeoutTimer debouncer = new TimeoutTimer(new Runnable() {
        @Override
        public void run() {
            if (running) {
                cancel(true);
            }
        }
    });

    /**
     * Protected, so only classes in this package or subclasses can create it.
     */
    protected FileListTask(Context context, String folderId, GoogleAccountCredential credential, CloudFileListView listener) {
        this.context = context;
        this.folderId = folderId;
        this.listener = listener;

        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();

        drive = new Drive.Builder(httpTransport,
                jsonFactory, credential)
                .setApplicationName(context.getString(R.string.app_name)).setRootUrl(AppSettings.getDriveRootUrl())
                .build();
    }

    private void showLoadingDialog() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.lbl_loading_data));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {

        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * AsyncTask calls this instead of onPostExecute after cancel, whether the cancel came from a
     * query error or from the timer. A GooglePlayServicesAvailabilityIOException is ignored. A
     * UserRecoverableAuthIOException starts the consent screen for a result with request code
     * 1007, which needs context to be an Activity. Any other error is toasted with its message, or
     * an empty string if it has none. A timeout leaves exception null, so only the empty list is
     * sent.
     */
    @Override
    protected void onCancelled() {
        running = false;
        dismissProgress();
        if (exception != null) {
            if (!(exception instanceof GooglePlayServicesAvailabilityIOException)) {
                if (exception instanceof UserRecoverableAuthIOException) {
                    if (context != null) {
                        FileUtils2.showProgressDialog(context, true, context.getString(R.string.lbl_authenticating));
                        Intent intent = ((UserRecoverableAuthIOException) exception).getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(intent, 1007);
                    }
                } else {
                    String msg = (exception.getMessage() == null) ? "" : exception.getMessage();
                    ToastUtils.showShort(msg);
                }
            }
        }

        if (listener != null) {
            listener.showGoogleDriveFiles(folderId, true, new ArrayList<File>());
        }
    }

    @Override
    protected void onPreExecute() {
        if (showProgressDialog) {
            showLoadingDialog();
        }
        // Set before the timer is scheduled, so a timer callback that fires early still sees the
        // task as running.
        running = true;
        exception = null;
        debouncer.schedule();
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    @Override
    protected List<File> doInBackground(String... params) {
        try {
            pageToken = params[0];
            return queryFiles(pageToken);
        } catch (Exception e) {
            exception = e;
            // Cancelling here makes AsyncTask send the stored exception to onCancelled rather than
            // onPostExecute.
            cancel(true);
            return null;
        }
    }

    /**
     * Retrieve a page of Files.
     *
     * @param pageToken the page token for the next page of files to display.
     * @return A list of File objects.
     */
    private List<File> queryFiles(String pageToken) throws IOException {
        // Asks for at most 1000 items in one page; the field list includes size, and the query
        // puts folderId between single quotes.
        lastFileList = drive.files().list()
                .setSpaces("drive")
                .setFields("kind, nextPageToken, files(mimeType, id, kind, name, size, webViewLink, modifiedTime, thumbnailLink, parents)")
                .setQ(String.format("'%s' in parents and trashed=false", folderId))
                .setPageSize(1000)
                .setPageToken(pageToken)
                .execute();
        return lastFileList.getFiles();
    }

    @Override
    protected void onPostExecute(List<File> result) {
        // The timer is cancelled first so that it cannot cancel a task that has already delivered
        // its result.
        debouncer.cancel();
        dismissProgress();
        running = false;
        if (lastFileList != null) {
            String nextPageToken = lastFileList.getNextPageToken();
        }
        // A null result or a stored exception means no list is passed on from here.
        if (result != null && listener != null && exception == null) {
            listener.showGoogleDriveFiles(folderId, false, result);
        }
    }

    /**
     * Can be called more than once: clearing the field makes later calls do nothing, and any error
     * while dismissing is ignored.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                progressDialog = null;
            }
        } catch (Exception e) {

        }
    }
}
