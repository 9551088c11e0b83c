/*
 * Uploads a local file to Box, either as a new file in a folder or as a new version of an existing
 * file, and reports the outcome in a short toast. Building a BoxFileHelper configures Box through
 * CloudTransferManager and creates the BoxApiFile that callers hand to the two tasks; the tasks
 * keep no session of their own. Each task shows a progress dialog on the UI thread, makes the
 * network call in doInBackground and dismisses the dialog in onPostExecute before the toast. Both
 * tasks read their three string arguments by position, so callers must keep that order.
 */
package com.app.resource.viewer.texteditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.cloud.CloudTransferManager;
import com.app.resource.models.CloudActionMessageObject;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;
import com.topdev.filemanager.R;

import java.io.File;

class BoxFileHelper {

    Activity activity;

    BoxApiFile boxApi;

    BoxFileHelper(Activity activity) {
        this.activity = activity;
        setupBoxApi();
    }

    /**
     * configureBox is called before the session is built from the activity, and the resulting
     * boxApi is what TextEditorActivity passes to both the upload and the update task.
     */
    private void setupBoxApi() {
        CloudTransferManager.getInstance().configureBox();
        final BoxSession session = new BoxSession(activity);
        boxApi = new BoxApiFile(session);
    }

    /**
     * Creates a new file in a Box folder. Its arguments are the file name, the parent folder id
     * and the local path. On success, the result carries the new file's id, which the caller needs
     * in order to switch into edit mode.
     */
    static class BoxUploadTask extends AsyncTask<String, Void, CloudActionMessageObject> {
        Activity activity;
        ProgressDialog progressDialog;
        private BoxApiFile boxApi;

        BoxUploadTask (Activity activity, BoxApiFile boxApi) {
            this.activity = activity;
            this.boxApi = boxApi;
        }

        @Override
        protected CloudActionMessageObject doInBackground(String... strings) {
            CloudActionMessageObject actionMessageObject = new CloudActionMessageObject();
            String fileName = strings[0];
            String id = strings[1];
            String path = strings[2];

            // Returns early with the network-not-found message when NetworkUtils.isConnected() is false, without trying
            // the upload.
            if (!NetworkUtils.isConnected()) {
                return actionMessageObject.success(false).message(activity.getString(R.string.txt_network_not_found));
            }
            try {
                // The request times out after 10000 ms. A null result and any BoxException both
                // produce success false with the same save-failed message, so the caller cannot
                // tell them apart.
                BoxFile file = boxApi.getUploadRequest(new File(path), id).setFileName(fileName).setTimeOut(10000).send();


                if (file != null) {
                    actionMessageObject.success(true)
                            .message(activity.getString(R.string.message_save_file_success))
                            .id(file.getId());


                } else {
                    actionMessageObject.success(false)
                            .message(activity.getString(R.string.message_save_to_file_failed));
                }
            } catch (BoxException e) {
                actionMessageObject.success(false)
                        .message(activity.getString(R.string.message_save_to_file_failed));
            }
            return actionMessageObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // The dialog cannot be dismissed by the user while the upload runs. onPostExecute
            // relies on progressDialog having been set here.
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

    /**
     * Uploads the local file as a new version of an existing Box file. Its arguments are the file
     * name, the file id and the local path.
     */
    static class BoxUpdateTask extends AsyncTask<String, Void, CloudActionMessageObject> {
        Activity activity;
        ProgressDialog progressDialog;
        private BoxApiFile boxApi;

        BoxUpdateTask(Activity activity, BoxApiFile boxApi) {
            this.activity = activity;
            this.boxApi = boxApi;
        }

        @Override
        protected CloudActionMessageObject doInBackground(String... strings) {
            String fileName = strings[0];
            String fileId = strings[1];
            String path = strings[2];


            CloudActionMessageObject actionMessageObject = new CloudActionMessageObject();
            if (!NetworkUtils.isConnected()) {
                return actionMessageObject.success(false).message(activity.getString(R.string.txt_network_not_found));
            }

            try {
                // The version request targets the existing id, so on success the id stored in the
                // result is the one passed in rather than one read from the response.
                BoxFile resultFile = boxApi.getUploadNewVersionRequest(new File(path), fileId).setTimeOut(10000).send();
                if (resultFile != null) {
                    actionMessageObject.id(fileId).success(true).message(activity.getString(R.string.message_save_file_success));
                } else {
                    actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
                }
            } catch (BoxException e) {
                actionMessageObject.success(false).message(activity.getString(R.string.message_save_to_file_failed));
            }

            return actionMessageObject;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.message_saving_file));
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(CloudActionMessageObject cloudActionMessageObject) {
            super.onPostExecute(cloudActionMessageObject);
            progressDialog.dismiss();

            // The toast shows whichever message doInBackground chose: network-not-found,
            // save-success or save-failed.
            ToastUtils.showShort(cloudActionMessageObject.getMessage());
        }
    }
}
