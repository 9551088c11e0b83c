/*
 * Lists one Dropbox folder on a background thread behind a progress dialog and passes the raw
 * ListFolderResult, with files and folders, to the callback. The folder is the first string passed
 * to execute. A loading flag is set in onPreExecute and cleared in onPostExecute or onCancelled,
 * so isLoading tells callers whether a load is in progress.
 */
package app.cloud.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;
import com.topdev.filemanager.R;

/**
 * Async task to LoadFolder data
 */
public class DropboxLoadFolderTask extends AsyncTask<String, Void, ListFolderResult> {

    private final Context context;
    private final DbxClientV2 client;
    private final DropboxLoadFolderCallback callback;
    private Exception error;
    private ProgressDialog progressDialog;
    /**
     * volatile so that a read from a thread other than the UI thread sees the latest value.
     */
    private volatile boolean loading = false;

    public DropboxLoadFolderTask(Context context, DbxClientV2 dbxClient, DropboxLoadFolderCallback callback) {
        this.context = context;
        client = dbxClient;
        this.callback = callback;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    protected ListFolderResult doInBackground(String... strings) {
        try {
            // Get files and folder metadata of the given folder
            ListFolderResult result = client.files().listFolder(strings[0]);
            return result;
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // After cancel, AsyncTask skips onPostExecute, so this is the only place that closes the
        // dialog and clears the flag, and the callback is not called.
        dismissProgress();
        loading = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loading = true;
        showProgress();
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);
        // The flag is cleared before the callback runs, so a callback that checks isLoading sees
        // false.
        loading = false;
        dismissProgress();
        if (null != error) {
            callback.onError(error);
        } else {
            // result is non-null here, because doInBackground returns null only after setting
            // error.
            callback.onResult(result);

        }
    }

    /**
     * Clears the field after dismissing, so repeated calls do nothing; exceptions are swallowed.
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
            progressDialog.setMessage(context.getString(R.string.lbl_loading_data));
            // Back only closes the dialog; the request keeps running and still reaches the
            // callback.
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            // no-op
        }
    }

    public interface DropboxLoadFolderCallback {
        void onResult(ListFolderResult result);

        void onError(Exception e);
    }
}
