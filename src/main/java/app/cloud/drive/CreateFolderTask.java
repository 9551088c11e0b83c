/*
 * Creates one folder with a given name inside a fixed parent Drive folder on a background thread,
 * then shows a success or failure toast. The constructor builds the Drive client, and
 * doInBackground sends a single create request and records any exception. onPostExecute picks the
 * message from that field and then tells the listener to go back to list mode.
 */
package app.cloud.drive;

import app.cloud.util.AppSettings;
import android.content.Context;
import android.os.AsyncTask;

import com.blankj.utilcode.util.ToastUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.app.resource.activities.cloud.CloudFileListView;
import com.topdev.filemanager.R;

import java.util.Arrays;

/**
 * Async task to create a folder in the currently selected Drive Folder
 */
public class CreateFolderTask extends AsyncTask<String, Void, Void> {
    private Drive drive = null;
    private String parentId = "";
    private String folderName = "";
    private CloudFileListView listener;

    /**
     * Written on the background thread and read in onPostExecute; null means the create request
     * succeeded.
     */
    private Exception exception;

    public CreateFolderTask(Context context, String parentId, GoogleAccountCredential credential, CloudFileListView listener) {
        this.listener = listener;
        this.parentId = parentId;

        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();

        drive = new Drive.Builder(httpTransport,
                jsonFactory, credential).setApplicationName(context.getString(R.string.app_name)).setRootUrl(AppSettings.getDriveRootUrl())
                .build();
    }

    @Override
    protected Void doInBackground(String... params) {
        // The folder name comes from the first execute argument, so execute must be given at least
        // one.
        folderName = params[0];
        File fileMetadata = new File();
        fileMetadata.setName(folderName);
        fileMetadata.setMimeType("application/vnd.google-apps.folder");
        // The parent id from the constructor decides where the new folder goes, and the folder
        // mime type makes Drive create a folder rather than an empty file.
        fileMetadata.setParents(Arrays.asList(parentId));

        try {
            // Only the id is asked for in the response, and the returned File is not used further.
            File file = drive.files().create(fileMetadata)
                    .setFields("id")
                    .execute();
        } catch (Exception e) {
            exception = e;
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Clears any earlier result before the request runs.
        exception = null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (exception == null) {
            ToastUtils.showShort(R.string.lbl_create_folder_success);
        } else {
            ToastUtils.showShort(R.string.message_create_folder_failed);
        }

        listener.setListMode(true);
    }
}
