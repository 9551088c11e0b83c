/*
 * Renames a single Box folder or file to the name passed as the first execute argument, behind a
 * progress dialog. doInBackground records any BoxException in the error field, and onPostExecute,
 * on the UI thread, reads it to choose the success or failure toast. The list view is refreshed
 * only after a successful rename.
 */
package app.resource.activities.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.app.resource.activities.cloud.CloudFileListView;
import com.blankj.utilcode.util.ToastUtils;
import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.topdev.filemanager.R;

public class RenameTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final BoxApiFolder folderApi;
    private final BoxApiFile fileApi;
    private final CloudFileListView listener;
    private BoxItem item;
    private BoxException error;
    private ProgressDialog dialog;

    public RenameTask(Context context, BoxItem item, BoxApiFolder folderApi, BoxApiFile fileApi, CloudFileListView listener) {
        this.context = context;
        this.folderApi = folderApi;
        this.fileApi = fileApi;
        this.item = item;
        this.listener = listener;
    }

    private void showDialog() {
        try {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.message_processing));
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        // execute must receive at least one string, or this index throws.
        String newName = params[0];
        try {
            if (item instanceof BoxFolder) {
                folderApi.getRenameRequest(item.getId(), newName).send();
            } else if (item instanceof BoxFile) {
                fileApi.getRenameRequest(item.getId(), newName).send();
            }
        } catch (BoxException e) {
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
        // Cleared before each run so the outcome reflects only this rename.
        error = null;
        showDialog();
    }

    @Override
    protected void onPostExecute(Void result) {
        dismissDialog();

        if (error == null) {
            ToastUtils.showShort(R.string.message_rename_success);
            if (listener != null) listener.setListMode(true);
        } else {
            ToastUtils.showShort(R.string.message_rename_failed);
        }
    }

    public void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                // Nulling the field means repeated calls from onCancelled, onPostExecute or
                // outside callers do nothing more.
                dialog = null;
            }
        } catch (Exception e) {
        }
    }
}
