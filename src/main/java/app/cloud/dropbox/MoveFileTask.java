/*
 * Moves or renames one Dropbox path on a background thread behind a progress dialog, then calls
 * the MoveListener and shows a rename result toast. The DbxException from the move call is held in
 * a field, so onPostExecute, on the UI thread, can choose between onError and onSuccess.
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
 * An {@link AsyncTask} to move (rename) a file on Dropbox in the background.
 */
public class MoveFileTask extends AsyncTask<String, Void, Void> {
    public interface MoveListener {
        void onSuccess();

        void onError(Exception e);
    }

    private final Context context;
    private final DbxClientV2 client;
    private MoveListener listener;
    /**
     * Holds only a DbxException; null after doInBackground means the move succeeded.
     */
    private Exception exception;

    private ProgressDialog progressDialog;

    public MoveFileTask(Context context, DbxClientV2 client, MoveListener listener) {
        this.context = context;
        this.client = client;
        this.listener = listener;
    }

    private void showProgress() {
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.message_creating_folder));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    protected Void doInBackground(String... params) {
        // Only a DbxException from the move is stored here; onPostExecute turns it into onError.
        try {
            // Move from the first path to the second
            String fromPath = params[0];
            String toPath = params[1];
            // The return value is not used; success is judged only by the absence of an exception.
            client.files().move(fromPath, toPath);

        } catch (DbxException e) {
            exception = e;
        }
        return null;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgress();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The dialog is closed before the listener runs, and the listener must not be null.
        dismissProgress();
        if (exception != null) {
            listener.onError(exception);
            ToastUtils.showShort(R.string.message_rename_failed);
        } else {
            listener.onSuccess();
            ToastUtils.showShort(R.string.message_rename_success);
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
