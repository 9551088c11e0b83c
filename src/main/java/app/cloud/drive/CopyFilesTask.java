/*
 * Copies a list of Google Drive items into one target folder on a background thread, showing a
 * progress dialog while it runs and a toast with success and failure counts afterwards. Each id
 * first goes through a direct server-side copy. When that throws, the item's metadata is fetched
 * and, if it is a folder, copyFolder rebuilds it by creating a new folder and recursing through
 * its children with copyFile and copyFolder. successCount and failCount are shared by all of these
 * calls, so nested files also add to them.
 */
package app.cloud.drive;

import app.cloud.util.AppSettings;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.cloud.util.TransferMessages;

import com.blankj.utilcode.util.ToastUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.app.resource.activities.cloud.CloudFileListView;
import com.topdev.filemanager.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Async task to copy files and folders into a selected Drive Folder
 */
public class CopyFilesTask extends AsyncTask<String, Void, Void> {
    private Context context;
    private Drive drive = null;

    private String targetFolderId;
    private List<String> fileIds;
    private CloudFileListView listener;

    /**
     * Touched only by the background copy methods and read in onPostExecute after doInBackground
     * returns; reset to zero in onPreExecute.
     */
    private int successCount;
    private int failCount;

    private ProgressDialog progressDialog;

    /**
     * Builds one Drive client from the account credential and the configured root URL; every copy,
     * get, create and list call of this task reuses it.
     */
    public CopyFilesTask(Context context, String targetFolderId, List<String> fileIds, GoogleAccountCredential credential, CloudFileListView listener) {
        this.context = context;
        this.listener = listener;
        this.targetFolderId = targetFolderId;
        this.fileIds = fileIds;

        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();

        drive = new Drive.Builder(httpTransport,
                jsonFactory, credential).setApplicationName(context.getString(R.string.app_name)).setRootUrl(AppSettings.getDriveRootUrl())
                .build();
    }

    @Override
    protected Void doInBackground(String... params) {
        // Items are copied one after another, and a failure in one does not stop the rest, because
        // copyFile catches its own errors.
        for (String fileId : fileIds) {
            copyFile(fileId, targetFolderId);
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        successCount = 0;
        failCount = 0;
        // If the dialog cannot be shown, the exception is dropped and copying still goes ahead.
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.txt_copying));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * The second argument is used as the destination parent folder id, not as a title.
     */
    private void copyFile(String originFileId, String copyTitle) {
        File copiedFile = new File();
        copiedFile.setParents(Collections.singletonList(copyTitle));
        try {
            // For plain files this is the whole job: one copy request and one success count.
            copiedFile = drive.files().copy(originFileId, copiedFile).execute();
            successCount++;
        } catch (Exception e) {
            // Folders can't be copied directly, so copy them item by item, into the same parent.
            // A file whose copy failed counts as a failure.
            try {
                // A second request reads the item's mime type to decide whether the failed copy
                // was a folder.
                File origin = drive.files().get(originFileId).execute();
                if (!"application/vnd.google-apps.folder".equals(origin.getMimeType())) {
                    failCount++;
                    return;
                }
                // Errors inside copyFolder are rethrown, so a failed folder counts as a failure.
                copyFolder(origin, copyTitle);
                // Counted only after all children are processed, so a folder holding two files
                // that copy fine adds 3 to successCount: 2 from the nested copyFile calls and 1
                // here.
                successCount++;
            } catch (Exception e1) {
                failCount++;
            }
        }
    }

    /**
     * Creates a folder with the same name under targetFolderId, then copies each child of the
     * source folder into it. A child folder recurses straight into copyFolder, so a create or list
     * error at any depth is wrapped and rethrown up to the top-level copyFile. A child file that
     * fails only adds to failCount. Copies already made stay in place.
     */
    private void copyFolder(File folderId, String targetFolderId) {
        try {
            File copiedFolder = new File();
            copiedFolder.setName(folderId.getName());
            copiedFolder.setMimeType("application/vnd.google-apps.folder");
            copiedFolder.setParents(Arrays.asList(targetFolderId));
            copiedFolder = drive.files().create(copiedFolder)
                    .setFields("id")
                    .execute();

            // Only this one page, of at most 1000 non-trashed children, is copied.
            FileList result = drive.files().list()
                    .setSpaces("drive")
                    .setFields("kind, nextPageToken, files(mimeType, id, kind, name, webViewLink, modifiedTime, thumbnailLink, parents)")
                    .setQ(String.format("'%s' in parents and trashed=false", folderId.getId()))
                    .setPageSize(1000)
                    .execute();
            List<File> files = result.getFiles();
            for (File file : files) {
                // Any mime type containing "google-apps.folder" is recreated as a folder; every
                // other child goes through the normal copy request.
                if (file.getMimeType().contains("google-apps.folder")) {
                    copyFolder(file, copiedFolder.getId());
                } else {
                    copyFile(file.getId(), copiedFolder.getId());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Reports the totals; for example, two top-level files copied and one failed gives 2 and
        // 1.
        ToastUtils.showShort(TransferMessages.getCopyResultMessage(context, successCount, failCount));
        progressDialog.dismiss();
        listener.setListMode(true);
    }
}
