/*
 * Fetches the children of one Box folder and hands only the subfolders, converted to
 * FileCloudInfo, to a folder listener. The listener's showLoading is called before the request and
 * showFolders after it, both with the same folder id, so the listener can match the answer to the
 * request.
 */
package app.resource.activities.cloud.task;

import android.content.Context;
import android.os.AsyncTask;

import com.app.resource.activities.cloud.CloudFolderListener;
import com.app.resource.controller.models.FileCloudInfo;
import com.app.resource.models.actionfile.FileInfo;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task to load folder list
 */
public class LoadFoldersTask extends AsyncTask<Void, Void, List<BoxItem>> {

    private final BoxApiFolder folderApi;
    private final CloudFolderListener listener;
    private final String folderId;

    /**
     * The context argument is not kept. The listener must be non-null because onPreExecute calls
     * it without a check.
     */
    public LoadFoldersTask(Context context, String folderId, BoxApiFolder boxApiFolder, CloudFolderListener listener) {
        this.folderId = folderId;
        folderApi = boxApiFolder;
        this.listener = listener;
    }

    @Override
    protected List<BoxItem> doInBackground(Void... params) {
        List<BoxItem> items = new ArrayList<>();
        try {
            BoxIteratorItems list = folderApi.getItemsRequest(folderId).send();
            for (BoxItem item : list) {
                items.add(item);
            }
        } catch (BoxException e) {
            // null, not an empty list, marks a failed request for onPostExecute.
            return null;
        }
        return items;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.showLoading(folderId);
    }

    @Override
    protected void onPostExecute(List<BoxItem> items) {
        super.onPostExecute(items);
        List<FileInfo> values = new ArrayList<>();
        // items is null when the request failed
        if (items != null) {
            for (BoxItem item : items) {
                if (item instanceof BoxFolder) {
                    FileCloudInfo info = new FileCloudInfo();
                    info.id = item.getId();
                    info.setName(item.getName());
                    try {
                        // A missing or unreadable modification date is swallowed, leaving
                        // modifyTime at whatever value FileCloudInfo starts with.
                        info.modifyTime = item.getModifiedAt().getTime();
                    } catch (Exception e) {
                    }
                    values.add(info);
                }
            }
        }
        // On failure values stays empty, so the listener gets the same empty list as for a folder
        // with no subfolders.
        if (listener != null) listener.showFolders(folderId, values);
    }
}
