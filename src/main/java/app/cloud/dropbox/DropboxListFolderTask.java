/*
 * Fetches the listing of one Dropbox folder on a background thread and passes only its subfolders
 * to a CloudFolderListener, as FileCloudInfo entries. The folder comes from the constructor;
 * strings passed to execute are ignored. The listener gets showLoading before the request, then
 * either showError or showFolders. Each of those calls carries the same path, so replies can be
 * matched to requests.
 */
package app.cloud.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import com.app.resource.activities.cloud.CloudFolderListener;
import com.app.resource.controller.models.FileCloudInfo;
import com.app.resource.models.actionfile.FileInfo;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Async task to LoadFolder data
 */
public class DropboxListFolderTask extends AsyncTask<String, Void, ListFolderResult> {

    /**
     * The folder requested, and also the key sent back with every listener call.
     */
    private String path;
    private final DbxClientV2 client;
    private final CloudFolderListener callback;
    private Exception error;

    public DropboxListFolderTask(Context context, String path, DbxClientV2 dbxClient, CloudFolderListener callback) {
        client = dbxClient;
        this.callback = callback;
        this.path = path;
    }

    @Override
    protected ListFolderResult doInBackground(String... strings) {
        try {
            // Get files and folder metadata of the folder at path
            ListFolderResult result = client.files().listFolder(this.path);
            return result;
        } catch (DbxException e) {
            // A null result always comes with a non-null error, so onPostExecute takes the error
            // branch and does not read the null result.
            error = e;
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        // Cancelling sends nothing to the listener after showLoading.
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (callback!= null) {
            // Runs on the UI thread before the worker starts, so the listener can show a loading
            // state for this path.
            callback.showLoading(path);
        }
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);
        if (null != error) {
            // Only the exception message reaches the listener, not the exception itself.
            callback.showError(this.path, error.getMessage());
        } else {
            List<FileInfo> folders = new ArrayList<>();

            // Files are skipped: entries a.txt, Docs and Pics produce two items, Docs and Pics, in
            // the server's order.
            for (Metadata metadata: result.getEntries()) {
                if (metadata instanceof FolderMetadata) {
                    FileCloudInfo fileInfo = new FileCloudInfo();
                    // The display path, for example /Docs, becomes the item id.
                    fileInfo.id = metadata.getPathDisplay();
                    // Set to -1 because FolderMetadata, unlike file metadata, carries no
                    // modification time.
                    fileInfo.modifyTime = -1;
                    fileInfo.setName(metadata.getName());
                    folders.add(fileInfo);
                }
            }
            callback.showFolders(this.path, folders);

        }
    }
}
