/*
 * Deletes a list of Drive files on a background thread behind a progress dialog, then shows one
 * success or failure toast and returns the listener to list mode. A single exception field carries
 * the outcome from doInBackground to onPostExecute.
 */
package app.cloud.drive;

import app.cloud.util.AppSettings;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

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
 * Async task to delete files from Google Drive
 */
public class DeleteFilesTask extends AsyncTask<String, Void, Void> {
    private Context context;
    private Drive drive = null;

    private List<File> files;
    private CloudFileListView listener;

    /**
     * Holds the first delete error only; null after doInBackground means every file was deleted.
     */
    private Exception exception;

    private ProgressDialog progressDialog;

    public DeleteFilesTask(Context context, List<File> files, GoogleAccountCredential credential, CloudFileListView listener) {
        this.context = context;
        this.listener = listener;

        this.files = files;

        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();

        // Same client setup as the other Drive tasks: the credential plus the configured root URL.
        drive = new Drive.Builder(httpTransport,
                jsonFactory, credential).setApplicationName(context.getString(R.string.app_name)).setRootUrl(AppSettings.getDriveRootUrl())
                .build();
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // The try wraps the whole loop, so the first failed delete stops the rest. With three
            // files and a failure on the second, the first is gone, the third is never tried, and
            // the failure toast is shown. Drive's files.delete removes a file permanently instead
            // of moving it to the trash.
            for (File file : files) {
                drive.files().delete(file.getId()).execute();
            }
        } catch (Exception e) {
            exception = e;
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        exception = null;

        // Dialog errors are ignored so that the deletion still runs.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.message_file_deleting));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (exception == null) {
            ToastUtils.showShort(R.string.txt_delete_success);
        } else {
            ToastUtils.showShort(R.string.message_delete_failed);
        }

        progressDialog.dismiss();
        listener.setListMode(true);
    }
}
