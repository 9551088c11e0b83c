/*
 * Creates one Dropbox folder on a background thread behind a progress dialog. Back on the UI
 * thread, it closes the dialog, tells the callback the result and shows a success or failure
 * toast. The folder path is the first string passed to execute.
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
 * Async task to create a folder
 */
public class DropboxCreateFolderTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final DbxClientV2 client;
    private DropboxCreateFolderCallback callback;
    private ProgressDialog progressDialog;
    private Exception error;

    public DropboxCreateFolderTask(Context context, DbxClientV2 dbxClient, DropboxCreateFolderCallback callback) {
        this.context = context;
        client = dbxClient;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... strings) {
        try {
            // Create the folder at the given path
            client.files().createFolder(strings[0]);
        } catch (DbxException e) {
            // The DbxException is kept for onPostExecute, which runs on the UI thread and decides
            // between onError and onSuccess.
            error = e;
        }

        return null;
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
        if (null != error) {
            // In both branches, the callback runs before its toast is shown.
            callback.onError(error);
            ToastUtils.showShort(R.string.message_create_folder_failed);
        } else {
            callback.onSuccess();
            ToastUtils.showShort(R.string.lbl_create_folder_success);
        }
    }

    /**
     * Closes the dialog if one is open and clears the field, so later calls do nothing; exceptions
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
     * A failure to build or show the dialog is ignored, which leaves the field set or null but
     * does not stop the task.
     */
    private void showProgress() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.message_creating_folder));
            // Back only closes the dialog; the folder request still completes and reports.
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            // no-op
        }
    }

    public interface DropboxCreateFolderCallback {
        void onSuccess();

        void onError(Exception e);
    }
}
