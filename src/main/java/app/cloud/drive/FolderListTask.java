/*
 * Lists only the subfolders of one Drive folder and passes them to a CloudFolderListener as
 * FileInfo entries. onPreExecute tells the listener which folder is loading, and doInBackground
 * runs one list query from the first page. Results go to showFolders in onPostExecute. Any query
 * error is stored and turned into cancel(true), so onCancelled handles it and reports showError.
 */
package app.cloud.drive;

import app.cloud.util.AppSettings;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.cloud.util.FileUtils2;

import com.app.resource.activities.cloud.CloudFolderListener;
import com.app.resource.controller.models.FileCloudInfo;
import com.app.resource.models.actionfile.FileInfo;
import com.blankj.utilcode.util.ToastUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.topdev.filemanager.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Async task to get the folders inside a Google Drive folder
 * and pass the result to the listener.
 */
public class FolderListTask extends AsyncTask<String, Void, List<File>> {
    private Drive drive = null;
    private Exception exception = null;

    private String folderId = "";
    private String pageToken = "";

    private Context context;
    private CloudFolderListener listener;
    /**
     * The last page returned by the list call; set on the background thread and read in
     * onPostExecute.
     */
    private FileList lastFileList;

    public FolderListTask(Context context, String folderId, GoogleAccountCredential credential, CloudFolderListener listener) {
        this.context = context;
        this.folderId = folderId;
        this.listener = listener;

        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();

        drive = new Drive.Builder(httpTransport,
                jsonFactory, credential).setApplicationName(context.getString(R.string.app_name)).setRootUrl(AppSettings.getDriveRootUrl())
                .build();
    }

    @Override
    protected List<File> doInBackground(String... params) {

        try {
            // Always starts from the first page; the execute arguments are ignored.
            pageToken = "";

            return queryFolders(pageToken);

        } catch (Exception e) {
            exception = e;
            // Cancelling sends the stored exception to onCancelled instead of onPostExecute.
            cancel(true);
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        // A GooglePlayServicesAvailabilityIOException shows nothing. A
        // UserRecoverableAuthIOException launches the consent screen with request code 1007, so
        // context must be an Activity. Other errors are toasted with their message, or an empty
        // string if there is none.
        if (exception != null) {
            if (!(exception instanceof GooglePlayServicesAvailabilityIOException)) {
                if (exception instanceof UserRecoverableAuthIOException) {
                    if (context != null) {
                        FileUtils2.showProgressDialog(context, true, context.getString(R.string.lbl_authenticating));
                        Intent intent = ((UserRecoverableAuthIOException) exception).getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ((Activity) context).startActivityForResult(intent, 1007);
                    }
                } else {
                    String msg = (exception.getMessage() == null) ? "" : exception.getMessage();
                    ToastUtils.showShort(msg);
                }
            }
        }

        if (listener != null) {
            // Sent on every cancellation, with the fixed text "Cancel" whatever the cause.
            listener.showError(folderId, "Cancel");
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            // Lets the listener mark this folder as loading before the background query starts.
            listener.showLoading(folderId);
        }
    }

    /**
     * Retrieve a page of folders.
     *
     * @param pageToken the page token for the next page of folders to display.
     * @return A list of File objects.
     */
    private List<File> queryFolders(String pageToken) throws IOException {
        // The mime type filter makes Drive return folders only, at most 1000 of them in this
        // single page.
        lastFileList = drive.files().list()
                .setSpaces("drive")
                .setFields("kind, nextPageToken, files(mimeType, id, kind, name, webViewLink, modifiedTime, thumbnailLink, parents)")
                .setQ(String.format("'%s' in parents and trashed=false and mimeType='application/vnd.google-apps.folder'", folderId))
                .setPageSize(1000)
                .setPageToken(pageToken)
                .execute();
        return lastFileList.getFiles();
    }

    @Override
    protected void onPostExecute(List<File> result) {
        if (lastFileList != null) {
            String nextPageToken = lastFileList.getNextPageToken();
        }
        // Each Drive folder becomes a FileCloudInfo. isDirectory can be set to true without
        // checking, because the query returns only folders.
        if (result != null && listener != null) {
            List<FileInfo> localFileList = new ArrayList<>();
            for (File file : result) {
                FileCloudInfo fileCloudInfo = new FileCloudInfo();
                fileCloudInfo.id = file.getId();
                fileCloudInfo.setName(file.getName());
                fileCloudInfo.isDirectory = true;
                // modifiedTime is among the requested fields, and getValue gives milliseconds
                // since the epoch.
                fileCloudInfo.modifyTime = file.getModifiedTime().getValue();
                localFileList.add(fileCloudInfo);
            }

            // The folder id is passed back so that the listener can match the result to its
            // request.
            listener.showFolders(folderId, localFileList);
        }
    }
}
