/*
 * Uploads a local file to a Dropbox path in overwrite mode on a background thread, behind a
 * progress dialog that cannot be dismissed, and shows the outcome as a toast. DropboxFileHelper
 * takes the shared DbxClientV2 from DropboxClientProvider when it is built. If there is none, it
 * starts the link flow through CloudTransferManager and then reads the provider a second time. The
 * upload task receives that client, and TextEditorActivity uses this one task both to create files
 * and to update them.
 */
package com.app.resource.viewer.texteditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.cloud.CloudTransferManager;
import app.cloud.dropbox.DropboxClientProvider;
import com.app.resource.models.CloudActionMessageObject;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.topdev.filemanager.R;

import java.io.FileInputStream;
import java.io.IOException;

class DropboxFileHelper {
    DbxClientV2 dropboxClient;
    Activity activity;

    DropboxFileHelper(Activity activity) {
        this.activity = activity;
        connectDropbox();
    }

    private void connectDropbox() {
        dropboxClient = DropboxClientProvider.getClient();
        if (dropboxClient == null) {
            CloudTransferManager.getInstance().linkDropbox(activity);
            dropboxClient = DropboxClientProvider.getClient();
        }
    }

    /**
     * The arguments are the file name, the remote folder path and the local file path, and the
     * remote path is folder + "/" + name. For example, name notes.txt in folder /docs is uploaded
     * to /docs/notes.txt. Because the mode is OVERWRITE, the same call replaces a file that
     * already exists at that path.
     */
    static class DropboxUploadTask extends AsyncTask<String, Void, CloudActionMessageObject> {
        Activity activity;
        ProgressDialog progressDialog;
        private DbxClientV2 dropboxClient;

        DropboxUploadTask(Activity activity, DbxClientV2 dropboxClient) {
            this.activity = activity;
            this.dropboxClient = dropboxClient;
        }


        @Override
        protected CloudActionMessageObject doInBackground(String... strings) {
            String fname = strings[0];
            String path = strings[1];
            String filePath = strings[2];


            CloudActionMessageObject actionMessageObject = new CloudActionMessageObject();
            FileMetadata fileMetadata;
            // try-with-resources closes the local stream whether the upload finishes or throws.
            try (FileInputStream stream = new FileInputStream(filePath)) {
                fileMetadata = dropboxClient.files().uploadBuilder(path + "/" + fname)
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(stream);
            } catch (DbxException | IOException e) {
                // Connectivity is checked only after a failure, to choose between the
                // network-not-found and save-failed messages. Every failure returns early with
                // success false.
                if (!NetworkUtils.isConnected()) {
                    actionMessageObject.success(false).message(activity.getString(R.string.txt_network_not_found));
                } else {
                    actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
                }
                return actionMessageObject;
            }

            // On success, the id comes from the uploaded file's metadata; the caller uses it to
            // build the id-based cache path.
            if (fileMetadata != null) {
                actionMessageObject.success(true).message(activity.getString(R.string.message_save_file_success))
                        .id(fileMetadata.getId());
            } else {
                actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
            }

            return actionMessageObject;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.message_saving_file));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(CloudActionMessageObject cloudActionMessageObject) {
            super.onPostExecute(cloudActionMessageObject);
            progressDialog.dismiss();

            ToastUtils.showShort(cloudActionMessageObject.getMessage());
        }
    }
}
