/*
 * Copies a list of Dropbox paths into one destination folder on a background thread, with one
 * copyV2 call per path, while a progress dialog is shown. onPreExecute resets the counters and
 * opens the dialog. doInBackground counts successes and failures without stopping at an error.
 * onPostExecute closes the dialog, shows a toast built from both counts, and then reports to the
 * callback. The strings passed to execute are ignored; the paths come from the constructor.
 */
package app.cloud.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.cloud.util.FileUtils;
import app.cloud.util.TransferMessages;

import com.blankj.utilcode.util.ToastUtils;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.topdev.filemanager.R;

import java.util.List;

/**
 * Async task to copy files or folders
 */
public class DropboxCopyTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final DbxClientV2 client;
    private final DropboxCopyCallback callback;
    private ProgressDialog progressDialog;
    private List<String> paths;
    private String destFolder;
    /**
     * Keeps only the last DbxException seen; if it is non-null, the callback gets onError even
     * when other copies succeeded.
     */
    private Exception error;
    /**
     * Reset in onPreExecute, increased on the worker thread, and read in onPostExecute, which
     * AsyncTask runs after doInBackground has returned.
     */
    private int successCount, failureCount;

    public DropboxCopyTask(Context context, String destFolder, List<String> paths, DbxClientV2 dbxClient, DropboxCopyCallback callback) {
        this.context = context;
        this.destFolder = destFolder;
        this.paths = paths;
        client = dbxClient;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... objects) {
        // Paths are copied one after another in list order. With an empty list, no request is
        // made, and onPostExecute reports zero successes, zero failures and onSuccess.
        for (String path : paths) {
            try {
                // The target is destFolder plus the source's file name: /Photos/a.jpg copied into
                // /Backup becomes /Backup/a.jpg, and with an empty destFolder (the Dropbox root)
                // it becomes /a.jpg.
                client.files().copyV2(path, destFolder + "/" + FileUtils.getFileNameSafe(path));
                successCount++;
            } catch (DbxException e) {
                failureCount++;
                error = e;
                // simple continue on next file
            }
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissProgress();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        successCount = 0;
        failureCount = 0;
        showProgress();
    }

    @Override
    protected void onPostExecute(Void any) {
        super.onPostExecute(any);
        dismissProgress();
        // With three copies done and one failed, both numbers reach the message builder, and the
        // toast appears before the callback learns the outcome.
        ToastUtils.showShort(TransferMessages.getCopyResultMessage(context, successCount, failureCount));
        if (null != error) {
            callback.onError(error);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * Public so the owner can close the dialog itself. Calling it again does nothing, because the
     * field is cleared, and any exception from dismissing is swallowed.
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
            // no-op
        }
    }

    private void showProgress() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.txt_copying));
            // Cancelling the dialog with back only closes the dialog; the copy keeps running and
            // still reports in onPostExecute.
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            // no-op
        }
    }

    public interface DropboxCopyCallback {
        void onSuccess();

        void onError(Exception e);
    }
}
