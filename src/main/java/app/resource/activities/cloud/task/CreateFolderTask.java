/*
 * Creates one subfolder, named by the first execute argument, inside the folder given at
 * construction, with a progress dialog shown while the request runs. The outcome travels from
 * doInBackground to onPostExecute through the error field: null means the create request
 * succeeded, and only then is the list view refreshed.
 */
package app.resource.activities.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.app.resource.activities.cloud.CloudFileListView;
import com.blankj.utilcode.util.ToastUtils;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.topdev.filemanager.R;

public class CreateFolderTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final BoxApiFolder folderApi;
    private final String folderId;
    private final CloudFileListView listener;
    private ProgressDialog dialog;
    private BoxException error;

    public CreateFolderTask(Context context, String folderId, BoxApiFolder folderApi, CloudFileListView listener) {
        this.context = context;
        this.folderId = folderId;
        this.folderApi = folderApi;
        this.listener = listener;
    }

    private void showDialog() {
        try {
            // A dialog still on screen from an earlier call is dismissed before the field is
            // overwritten, so it is not left orphaned.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.message_creating_folder));
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        // execute must be passed at least one string; with none, this index throws.
        String name = params[0];
        try {
            folderApi.getCreateRequest(folderId, name).send();
        } catch (BoxException e) {
            // Kept for onPostExecute, which runs on the UI thread and picks the failure toast from
            // it.
            error = e;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDialog();
    }

    @Override
    protected void onPostExecute(Void result) {
        dismissDialog();

        if (error == null) {
            if (listener != null) listener.setListMode(true);
            ToastUtils.showShort(R.string.lbl_create_folder_success);
        } else {
            ToastUtils.showShort(R.string.message_create_folder_failed);
        }

    }

    public void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                // Clearing the field makes repeat calls do nothing.
                dialog = null;

            }
        } catch (Exception e) {
        }
    }
}
