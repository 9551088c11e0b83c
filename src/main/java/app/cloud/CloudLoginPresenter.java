/*
 * Routes each cloud-account action to one of four managers chosen by the type string
 * "GOOGLE_DRIVE", "DROPBOX", "ONE_DRIVE" or "BOX". The constructor builds all four managers on a
 * thread-pool background task and shows a non-cancelable progress dialog until that task ends.
 * Until then the manager fields are null. onResume and onRequestPermissionsResult check for null,
 * while the other entry points call the manager directly. Login, sign-out before a sync, activity
 * results and permission results are each forwarded to the matching manager, and types that match
 * no branch are ignored.
 */
package app.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.cloud2.BoxCloudManager;
import app.cloud2.DropboxCloudManager;
import app.cloud2.GoogleDriveCloudManager;
import app.cloud2.OneDriveManager;

import app.cloud.util.FileUtils2;
import app.cache.store.CacheRegistry;

import com.app.resource.activities.cloud.CloudAccountCallback;
import com.app.resource.activities.cloud.CloudFileListView;
import com.app.resource.controller.onedrive.DefaultCallback;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.utils.MyUtils;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.topdev.filemanager.R;

public class CloudLoginPresenter implements CloudLoginView {
    private Context context;
    private CloudAccountCallback callback;
    private DropboxCloudManager dropboxHelper;
    private GoogleDriveCloudManager googleDriveHelper;
    private OneDriveManager oneDriveHelper;
    private BoxCloudManager boxHelper;

    private CloudFileListView cloudActivity;

    /**
     * Passed on to the OneDrive and Box logout calls. This class never calls onSuccess or
     * onFailure itself.
     */
    public interface SyncCallback {
        void onSuccess();
        void onFailure();
    }
    /**
     * At most one dialog is tracked. showProgress creates it and hideProgress dismisses it and
     * sets the field back to null.
     */
    private ProgressDialog progressDialog;

    public CloudLoginPresenter(Context context, CloudAccountCallback callback, CloudFileListView cloudActivity) {
        this.context = context;
        this.callback = callback;
        this.cloudActivity =cloudActivity;
        initHelpers();
    }

    /**
     * executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it
     * behind other AsyncTasks on the default serial executor. onPreExecute and onPostExecute run
     * on the main thread, so the dialog is shown and dismissed there.
     */
    private void initHelpers() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... strings) {
                // Each manager gets the same context, account callback and file-list view, with
                // null as the fourth argument.
                googleDriveHelper = new GoogleDriveCloudManager(context, callback, cloudActivity, null);
                dropboxHelper = new DropboxCloudManager(context, callback, cloudActivity, null);
                oneDriveHelper = new OneDriveManager(context, callback, cloudActivity, null);
                boxHelper = new BoxCloudManager(context, callback, cloudActivity, null);
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(context.getString(R.string.lbl_please_wait));
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                hideProgress();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The cache for the type is released before any branch is checked, so even an unmatched type
     * has its cache dropped. Google Drive and Dropbox sign out without using syncCallback. Only
     * the OneDrive and Box paths pass it on.
     */
    @Override
    public void startSync(String type, SyncCallback syncCallback) {
        CacheRegistry.releaseCache(type);
        if (type.equals("GOOGLE_DRIVE")) {
            googleDriveHelper.signOut();
        }
        if (type.equals("DROPBOX")) {
            dropboxHelper.logout();
        }
        if (type.equals("ONE_DRIVE")) {
            // Without a client, build one first and log out once it is ready
            if (oneDriveHelper.getClient() == null) {
                oneDriveHelper.login(createSyncCallback(syncCallback));
            }else {
                oneDriveHelper.logout(syncCallback);
            }
        }
        if (type.equals("BOX")) {
            boxHelper.logout(syncCallback);
        }
    }

    /**
     * Does nothing at all when MyUtils.noInternet() reports no connection. Otherwise exactly one
     * branch runs for a known type.
     */
    @Override
    public void login(String type) {
        if (!MyUtils.noInternet()) {
            if (type.equals("GOOGLE_DRIVE")) {
                    googleDriveHelper.reconnect();
            }
            if (type.equals("DROPBOX")) {
                dropboxHelper.startOAuth();
            }
            if (type.equals("ONE_DRIVE")) {
                oneDriveHelper.refreshAccount();
            }
            if (type.equals("BOX")) {
                boxHelper.login();
            }
        }
    }

    /**
     * Only Google Drive uses activity results here. The returned Intent is handed to
     * onAccountPicked, and other types are ignored.
     */
    @Override
    public void onActivityResult(String type, Intent data) {
        if (type.equals("GOOGLE_DRIVE")) {
            googleDriveHelper.onAccountPicked(data);
        }
    }

    /**
     * Used only by the OneDrive path of startSync when there is no client yet. After a successful
     * login it dismisses FileUtils2's dialog and then logs out with the caller's callback. On
     * failure it also runs the default failure handling and shows a toast, and syncCallback is
     * never told.
     */
    private ICallback<Void> createSyncCallback(final CloudLoginPresenter.SyncCallback syncCallback) {
        return new DefaultCallback<Void>(context) {
            @Override
            public void success(Void v) {
                FileUtils2.dismissProgressDialog();

                oneDriveHelper.logout(syncCallback);
            }

            @Override
            public void failure(ClientException ex) {
                super.failure(ex);
                FileUtils2.dismissProgressDialog();
                ToastUtils.showShort(R.string.lbl_synchronize_failed);
            }
        };
    }

    /**
     * Runs on every resume, not only after a Dropbox login was started. The null check covers the
     * time before the background task has built the managers.
     */
    @Override
    public void onResume() {
        if (dropboxHelper != null) {
            dropboxHelper.finishAuth();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1010 is handled. The permissions and grant results are not inspected,
        // so connect runs whatever the user chose.
        switch (requestCode) {
            case 1010:
                if (googleDriveHelper != null) {
                    googleDriveHelper.connect();
                }
                break;
        }
    }

    /**
     * If a dialog is already showing, the call does nothing and its message is not replaced. The
     * dialog is non-cancelable, so the user cannot close it while the managers are being built.
     */
    private void showProgress(String message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Clearing the field lets the next showProgress create a new dialog.
            progressDialog = null;
        }
    }
}
