/*
 * Moves a list of Drive files into one target folder on a background thread, behind a progress
 * dialog, then toasts how many moves succeeded and how many failed. Each move is a metadata update
 * that adds the target as a parent and removes the file's first listed parent. The per-file
 * counters are reset in onPreExecute and read in onPostExecute.
 */
package app.cloud.drive;

import app.cloud.util.AppSettings;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.cloud.util.TransferMessages;

import com.blankj.utilcode.util.ToastUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.app.resource.activities.cloud.CloudFileListView;
import com.topdev.filemanager.R;

import java.util.List;

/**
 * Async task to move files into a selected Drive Folder
 */
public class MoveFilesTask extends AsyncTask<String, Void, Void> {
    private Context context;
    private Drive drive = null;

    private String targetFolderId;
    private List<File> files;
    private CloudFileListView listener;

    private int successCount;
    private int failCount;

    public MoveFilesTask(Context context, String targetFolderId, List<File> files, GoogleAccountCredential credential, CloudFileListView listener) {
        this.context = context;
        this.listener = listener;
        this.targetFolderId = targetFolderId;

        this.files = files;

        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();

        drive = new Drive.Builder(httpTransport,
                jsonFactory, credential)
                .setApplicationName(context.getString(R.string.app_name)).setRootUrl(AppSettings.getDriveRootUrl())
                .build();
    }

    @Override
    protected Void doInBackground(String... params) {
        // Each file has its own try, so one failure does not stop the rest.
        for (File file : files) {
            try {
                File blankFile = new File();
                // An empty File body means nothing changes except the parents. Only the first
                // listed parent is removed, so a file with more parents keeps the others.
                drive.files().update(file.getId(), blankFile)
                        .setAddParents(targetFolderId)
                        .setRemoveParents(file.getParents().get(0))
                        .execute();
                successCount++;
            } catch (Exception e) {
                // A null or empty parent list throws inside the try and lands here. For example,
                // three files where one has no parents gives 2 successes and 1 failure.
                failCount++;
            }
        }

        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        successCount = 0;
        failCount = 0;
        // Dialog errors are swallowed so that the move still starts.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.message_moving));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Declared after the methods, but onPreExecute and onPostExecute use it like the other fields.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The dialog is closed before the result toast and the listener call.
        progressDialog.dismiss();
        ToastUtils.showShort(TransferMessages.getMoveResultMessage(context, successCount, failCount));
        listener.setListMode(true);
    }
}
