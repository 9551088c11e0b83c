/*
 * Lists the items of one Box folder behind a progress dialog and passes the raw BoxItem list to
 * the file list view's showBoxFiles. The running flag is raised in onPreExecute and lowered in
 * onPostExecute or onCancelled, so callers can ask getRunning whether a load is under way before
 * starting another.
 */
package app.resource.activities.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.app.resource.activities.cloud.CloudFileListView;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.topdev.filemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Load the items in the Box folder.
 */
public class LoadItemsTask extends AsyncTask<Void, Void, List<BoxItem>> {

    private final Context context;
    private final BoxApiFolder folderApi;
    private final CloudFileListView listener;
    private final String folderId;
    /**
     * volatile so a read through getRunning from any thread sees the latest value written on the
     * UI thread.
     */
    private volatile boolean running = false;
    private ProgressDialog dialog;

    public LoadItemsTask(Context context, String folderId, BoxApiFolder api, CloudFileListView listener) {
        this.context = context;
        this.folderId = folderId;
        folderApi = api;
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
    protected List<BoxItem> doInBackground(Void... params) {
        List<BoxItem> items = new ArrayList<>();
        try {
            // Only the name and modification date fields are requested, so other fields of the
            // returned items may be absent.
            BoxIteratorItems list = folderApi.getItemsRequest(folderId).setFields("name", "modified_at")
                    .send();

            for (BoxItem item : list) {
                items.add(item);
            }

        } catch (BoxException e) {
            // A failed request yields null, which is passed on unchanged to showBoxFiles.
            return null;
        }
        return items;
    }

    public boolean getRunning() {
        return running;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
        running = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        running = true;

        showDialog();
    }

    @Override
    protected void onPostExecute(List<BoxItem> items) {
        super.onPostExecute(items);
        // Lowered before the listener runs, so a load started from inside showBoxFiles sees no
        // task running.
        running = false;
        dismissDialog();

        if (listener != null) listener.showBoxFiles(folderId, false, items);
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
