/*
 * Deletes a list of Box folders and files on a background thread behind a progress dialog.
 * onPreExecute clears the error field and shows the dialog, and doInBackground issues one delete
 * request per item. onPostExecute dismisses the dialog, toasts success or failure from the error
 * field and always switches the list view back to list mode.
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

import java.util.List;

/**
 * Async task to delete folder and file.
 */
public class DeleteTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final BoxApiFolder folderApi;
    private final BoxApiFile fileApi;
    private final CloudFileListView listener;
    private List<BoxItem> items;
    private Exception error;
    private ProgressDialog dialog;

    public DeleteTask(Context context, BoxApiFolder folderApi, BoxApiFile fileApi,
            List<BoxItem> items, CloudFileListView listener) {
        this.context = context;
        this.folderApi = folderApi;
        this.fileApi = fileApi;
        this.items = items;
        this.listener = listener;
    }

    private void showDialog() {
        try {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.lbl_loading_data));
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // One try block wraps the whole loop, so the first BoxException stops the remaining
            // deletes: with items A, B, C and B failing, A is deleted, C is never attempted and
            // the failure toast is shown.
            for (BoxItem item : items) {
                if (item instanceof BoxFolder) {
                    folderApi.getDeleteRequest(item.getId()).send();
                } else if (item instanceof BoxFile) {
                    fileApi.getDeleteRequest(item.getId()).send();
                }
            }
        } catch (BoxException e) {
            error = e;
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
        error = null;
        showDialog();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        dismissDialog();
        if (error == null) {
            ToastUtils.showShort(R.string.txt_delete_success);
        } else {
            ToastUtils.showShort(R.string.message_delete_failed);
        }

        // The refresh runs in both outcomes, so items removed before a failure also drop out of
        // the list.
        if (listener != null) listener.setListMode(true);
    }

    public void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing())
                    dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
        }
    }
}
