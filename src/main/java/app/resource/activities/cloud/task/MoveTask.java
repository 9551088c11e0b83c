/*
 * Moves a batch of Box items into a destination folder on a background thread while a progress
 * dialog is shown. onPreExecute zeroes the moved and failed counters and shows the dialog, and
 * doInBackground sends one move request per item. onPostExecute dismisses the dialog, toasts a
 * summary from the counters and switches the list view back to list mode, while a cancelled task
 * only dismisses the dialog.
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
 * Async task to move item to a destination folder.
 */
public class MoveTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final BoxApiFolder folderApi;
    private final BoxApiFile fileApi;
    private final CloudFileListView listener;
    private String destId;
    private List<BoxItem> items;
    private ProgressDialog dialog;

    private int movedCount;
    /**
     * Written on the background thread and read only in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private int failCount;

    public MoveTask(Context context, String destId, List<BoxItem> items,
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
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.message_moving));
            // Back-dismissing the dialog hides it but does not cancel the move, as no cancel
            // listener is set.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected Void doInBackground(String... params) {

        for (BoxItem item : items) {
            try {
                // Folders use the folder endpoint; every other item is moved as a file.
                if (item instanceof BoxFolder) {
                    folderApi.getMoveRequest(item.getId(), destId).send();
                } else {
                    fileApi.getMoveRequest(item.getId(), destId).send();
                }
                // Each item is tried separately, so one failure does not stop the rest: moving
                // four items where one fails reports 3 moved and 1 failed.
                movedCount++;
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
        movedCount = 0;
        failCount = 0;

        showDialog();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        dismissDialog();

        ToastUtils.showShort(TransferMessages.getMoveResultMessage(context, movedCount, failCount));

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
