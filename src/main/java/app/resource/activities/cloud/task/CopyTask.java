/*
 * Copies a batch of Box items into one destination folder on a background thread, with a progress
 * dialog shown meanwhile. onPreExecute resets the success and failure counters and shows the
 * dialog on the UI thread. doInBackground sends one copy request per item, and onPostExecute
 * dismisses the dialog, toasts a summary built from the two counters and switches the list view
 * back to list mode. A cancelled task only dismisses the dialog, so no summary or refresh happens.
 */
package app.resource.activities.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.cloud.util.TransferMessages;

import com.app.resource.activities.cloud.CloudFileListView;
import com.blankj.utilcode.util.ToastUtils;
import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.topdev.filemanager.R;

import java.util.List;

/**
 * Async task to copy item to a destination folder.
 */
public class CopyTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final BoxApiFolder folderApi;
    private final BoxApiFile fileApi;
    private final CloudFileListView listener;
    private String destId;
    private List<BoxItem> items;
    private int successCount;
    private int failCount;

    private ProgressDialog dialog;

    public CopyTask(Context context, String destId, List<BoxItem> items,
                    BoxApiFolder folderApi, BoxApiFile fileApi, CloudFileListView listener) {
        this.context = context;
        this.folderApi = folderApi;
        this.fileApi = fileApi;
        this.listener = listener;
        this.destId = destId;
        this.items = items;
    }

    private void showDialog() {
        try {
            // Any exception while building or showing the dialog is swallowed so the copy still
            // runs; dismissDialog copes with a dialog that was created but never shown.
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.txt_copying));
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        for (BoxItem item : items) {
            try {
                // Folders and files go to different endpoints, and anything that is not a
                // BoxFolder is sent as a file copy.
                if (item instanceof BoxFolder) {
                    folderApi.getCopyRequest(item.getId(), destId).send();
                } else {
                    fileApi.getCopyRequest(item.getId(), destId).send();
                }
                // Each item is tried separately and a failure moves on to the next, so with three
                // items where the second fails the toast reports 2 copied and 1 failed.
                successCount++;
            } catch (BoxException e) {
                failCount++;
            }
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
        successCount = 0;
        failCount = 0;
        showDialog();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        dismissDialog();
        ToastUtils.showShort(TransferMessages.getCopyResultMessage(context, successCount, failCount));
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
