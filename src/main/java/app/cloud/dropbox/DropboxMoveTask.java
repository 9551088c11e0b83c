/*
 * Moves a list of Dropbox paths into one destination folder as a single server-side batch job,
 * behind a progress dialog. doInBackground builds one RelocationPath per source and launches
 * moveBatch. It then polls moveBatchCheck every 100 ms until the job is no longer in progress, and
 * records an error if the job failed. onPostExecute closes the dialog, informs the callback and
 * shows a toast; onCancelled only closes the dialog. The strings passed to execute are ignored.
 */
package app.cloud.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.cloud.util.FileUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.RelocationBatchLaunch;
import com.dropbox.core.v2.files.RelocationPath;
import com.topdev.filemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task to move files or folders
 */
public class DropboxMoveTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final DbxClientV2 client;
    private final DropboxMoveCallback callback;
    private ProgressDialog progressDialog;
    private List<String> paths;
    private String destFolder;
    /**
     * Holds either a DbxException, an InterruptedException, or a plain Exception made for a failed
     * job.
     */
    private Exception error;

    public DropboxMoveTask(Context context, String destFolder, List<String> paths, DbxClientV2 dbxClient, DropboxMoveCallback callback) {
        this.context = context;
        this.destFolder = destFolder;
        this.paths = paths;
        client = dbxClient;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... objects) {

        try {

            List<RelocationPath> relocationPaths = new ArrayList<>();
            for (String path: paths) {
                // Each source keeps its file name: /Inbox/a.pdf moved into /Archive becomes
                // /Archive/a.pdf.
                relocationPaths.add(new RelocationPath(path, destFolder + "/" + FileUtils.getFileNameSafe(path)));
            }

            RelocationBatchLaunch launch = client.files().moveBatch(relocationPaths);
            // moveBatchCheck is polled with this job id.
            String asynJobId = launch.getAsyncJobIdValue();

            // poll until the batch job has finished
            do {
                // The sleep comes before the first check, so even a job that finishes at once
                // takes at least 100 ms. The loop ends only when a check reports the job is no
                // longer in progress, or when a request throws or the sleep is interrupted.
                Thread.sleep(100);
            } while (client.files().moveBatchCheck(asynJobId).isInProgress());

            // A separate moveBatchCheck request reads the final state; a job that is neither in
            // progress nor failed counts as a success.
            if (client.files().moveBatchCheck(asynJobId).isFailed()) {
                // The failure becomes a plain Exception with the localized move-failed text, so
                // callers get no detail for each entry.
                error = new Exception(context.getString(R.string.message_move_failed));
            }

        } catch (DbxException e) {
            error = e;
        } catch (InterruptedException e) {
            // An interruption, such as from cancel(true), ends the polling; a cancelled task runs
            // onCancelled rather than onPostExecute, so this error does not reach the callback.
            error = e;
            e.printStackTrace();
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
        showProgress();
    }

    @Override
    protected void onPostExecute(Void any) {
        super.onPostExecute(any);
        dismissProgress();
        // In both branches the callback runs first, then the matching toast is shown.
        if (null != error) {
            callback.onError(error);
            ToastUtils.showShort(R.string.message_move_failed);
        } else {
            callback.onSuccess();
            ToastUtils.showShort(R.string.message_move_success);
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
            progressDialog.setMessage(context.getString(R.string.message_moving));
            // Back only closes the dialog; the batch job and the polling go on.
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {
            // no-op
        }
    }

    public interface DropboxMoveCallback {
        void onSuccess();

        void onError(Exception e);
    }
}
