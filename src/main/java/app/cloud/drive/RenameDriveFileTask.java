/*
 * Renames a Google Drive file off the main thread and reports the outcome. The constructor builds
 * a Drive client from the given account credential and a root URL taken from app settings.
 * onPreExecute shows a progress dialog, doInBackground sends the rename, and onPostExecute closes
 * the dialog, shows a success or failure toast and switches the listener back to list mode.
 */
package app.cloud.drive;

import app.cloud.util.AppSettings;
import android.app.ProgressDialog;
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

public class RenameDriveFileTask extends AsyncTask<String, Void, Void> {
    private Drive driveService = null;
    private Exception exception;
    private CloudFileListView listener;
    private Context context;
    private String fileId,newName;
    private ProgressDialog progressDialog;
    public RenameDriveFileTask(Context context, String id,String name,
                               GoogleAccountCredential credential, CloudFileListView listener) {
        this.context = context;
        this.listener = listener;
        fileId=id;
        newName=name;
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        driveService = new Drive.Builder(
                transport, jsonFactory, credential)
                .setApplicationName(context.getString(R.string.app_name)).setRootUrl(AppSettings.getDriveRootUrl())
                .build();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Reset before work starts, because onPostExecute picks its toast only from whether this
        // is still null.
        exception = null;
        try {
            progressDialog=new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.message_processing));
            progressDialog.setCancelable(true);
            progressDialog.show();
        } catch (Exception ignored) {

        }
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            // The request body carries only the new name, so the update changes that one metadata
            // field and leaves content and other fields as they are.
            File file=new File();
            file.setName(newName);
            File updatedFile = driveService.files().update(fileId, file).execute();
        } catch (Exception e) {
            // Any failure, from the network or the API, is stored rather than thrown so
            // onPostExecute can report it on the UI thread.
            exception = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        progressDialog.dismiss();
        if (exception==null){
            ToastUtils.showShort(R.string.message_rename_success);
        }else {
            ToastUtils.showShort(R.string.message_rename_failed);
        }
        // Runs whether or not the rename succeeded.
        listener.setListMode(true);
    }

}
