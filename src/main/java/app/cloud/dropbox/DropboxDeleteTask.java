/*
 * Deletes every path passed to execute on a background thread behind a progress dialog, then
 * closes the dialog, tells the callback and shows a toast. Deletion stops at the first
 * DbxException. Paths before it are already removed, later ones are never tried, and the callback
 * gets that one error.
 */
package app.cloud.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.blankj.utilcode.util.ToastUtils;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.topdev.filemanager.R;

/**
 * Async task to delete files or folders
 */
public class DropboxDeleteTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final DbxClientV2 client;
    private final DropboxDeleteCallback callback;
    private ProgressDialog progressDialog;
    private Exception error;

    public DropboxDeleteTask(Context context, DbxClientV2 dbxClient, DropboxDeleteCallback callback) {
        this.context = context;
        client = dbxClient;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            // Paths are deleted in the order given; executing with no arguments deletes nothing
            // and reports onSuccess.
            for (String s: strings) {
                client.files().delete(s);
            }
        } catch (DbxException e) {
            // The loop sits inside the try block, so this catch ends the whole batch rather than
            // skipping one path.
            error = e;
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        // After cancel, AsyncTask runs this instead of onPostExecute, so the callback and toast
        // are skipped and only the dialog is closed.
        super.onCancelled();
        dismissProgress();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        dismissProgress();
        // The callback gets the exception first, then the failure toast is shown.
        if (null != error) {
            callback.onError(error);
            ToastUtils.showShort(R.string.message_delete_failed);
        } else {
            callback.onSuccess();
            ToastUtils.showShort(R.string.txt_delete_success);
        }
    }

    /**
     * Clearing the field after dismissing means a second call finds nothing to close; exceptions
     * are swallowed.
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

    /**
     * Back only closes the dialog; the deletions continue.
     */
    private void showProgress() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.message_file_deleting));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            // no-op
        }
    }

    public interface DropboxDeleteCallback {
        void onSuccess();

        void onError(Exception e);
    }
}
