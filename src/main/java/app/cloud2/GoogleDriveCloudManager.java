/*
 * Manages a Google Drive account through a GoogleAccountCredential built in the constructor with
 * DRIVE_SCOPES, and every Drive task receives that credential. connect obtains the accounts
 * permission and then either reuses a saved account name or opens the chooser. onAccountPicked
 * takes the chooser's result, saves it and continues with verifySetup, which checks Play services.
 * Listings come from ListCache on back navigation or from a tracked FileListTask, other operations
 * start untracked tasks, and transfers go to CloudTransferManager. The saved account name lives in
 * SPUtils under GOOGLE_ACCOUNT_NAME, and signOut clears it.
 */
package app.cloud2;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.cloud.CloudTransferManager;
import app.cloud.drive.CopyFilesTask;
import app.cloud.drive.CreateFolderTask;
import app.cloud.drive.DeleteFilesTask;
import app.cloud.drive.FileListTask;
import app.cloud.drive.FolderListTask;
import app.cloud.drive.MoveFilesTask;
import app.cloud.drive.RenameDriveFileTask;
import app.cloud.util.AppSettings;
import app.cloud.util.FileUtils2;
import app.cloud.util.PermissionHelper;
import app.cache.store.ListCache;
import com.app.resource.activities.cloud.CloudAccountCallback;
import com.app.resource.activities.cloud.CloudFileListView;
import com.app.resource.activities.cloud.CloudFolderListener;
import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.controller.models.CloudFileUpload;
import com.app.resource.models.UserAccount;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.utils.MyUtils;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoogleDriveCloudManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private Context context;
    /**
     * Only the folder listing task is kept, so that cancelTask can stop it.
     */
    private FileListTask currentTask;
    private boolean isLoading;
    private GoogleAccountCredential credential;
    private CloudAccountCallback callback;
    private CloudFileListView folderView;
    /**
     * Full Drive access plus read-only metadata; both scopes are requested together when the
     * credential is built.
     */
    public static final String[] DRIVE_SCOPES = new String[]{
            DriveScopes.DRIVE, DriveScopes.DRIVE_METADATA_READONLY};
    private ListCache cacheHelper;

    public GoogleDriveCloudManager(Context context, CloudAccountCallback callback, CloudFileListView folderView, ListCache cacheHelper) {
        this.context = context;
        this.callback = callback;
        this.folderView = folderView;
        createCredential();
        this.cacheHelper = cacheHelper;
    }

    /**
     * These connection callbacks have empty bodies, so connection events change nothing here.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Shows Google's error dialog only when the Play services status is one the user can resolve;
     * otherwise nothing happens.
     */
    private void resolvePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this.context);
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showPlayServicesError(connectionStatusCode);
        }
    }

    /**
     * Checks run in order: missing Play services first, then a credential with no selected
     * account, which starts connect again.
     */
    private void verifySetup() {
        if (!isPlayServicesAvailable()) {
            resolvePlayServices();
        } else if (credential.getSelectedAccountName() == null) {
            connect();
        } else {
            MyUtils.noInternet();
        }
    }

    /**
     * Check that Google Play services APK is installed and up to date.
     *
     * @return true if Google Play Services is available and up to
     * date on this device; false otherwise.
     */
    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(context);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * The exponential backoff is used when fetching a token fails. An exception during creation
     * leaves credential as it was.
     */
    public void createCredential() {
        try {
            credential = GoogleAccountCredential.usingOAuth2(
                    context, Arrays.asList(DRIVE_SCOPES))
                    .setBackOff(new ExponentialBackOff());
        } catch (Exception ignored) {

        }
    }

    /**
     * Clears both the saved name and the credential's selection, so the next connect opens the
     * account chooser.
     */
    public void signOut() {
        SPUtils.getInstance().put("GOOGLE_ACCOUNT_NAME", "");
        credential.setSelectedAccountName(null);
    }

    public void reconnect() {
        connect();
    }

    public void cancelTask() {
        if (currentTask != null && currentTask.isRunning()) {
            currentTask.cancel(true);
        }
    }

    /**
     * Handles the chooser's result Intent. A non-empty account name is saved, selected on the
     * credential and followed by verifySetup, and the callback then receives a GOOGLE_DRIVE
     * account with the picked name as its email. Exceptions are swallowed.
     */
    public void onAccountPicked(Intent data) {
        if (data != null) {
            try {
                String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (email != null && !email.isEmpty()) {
                    SPUtils.getInstance().put("GOOGLE_ACCOUNT_NAME", email);
                    credential.setSelectedAccountName(email);
                    verifySetup();
                }
                if (callback != null) {
                    UserAccount account = new UserAccount("GOOGLE_DRIVE", "Google Drive", email);
                    callback.onAccountAdded(account);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Uploads are addressed by Drive folder id.
     */
    public void uploadFiles(String folderID, List<String> filePaths) {
        if (MyUtils.noInternet()) return;

        CloudFileUpload uploadParams = new CloudFileUpload();
        uploadParams.folder_id = folderID;
        uploadParams.paths = filePaths;
        uploadParams.type = "GOOGLE_DRIVE";
        CloudTransferManager.startUploadService(context, uploadParams);
    }

    public void moveItems(String folderID, List<File> files) {
        new MoveFilesTask(context, folderID, files, credential, folderView).execute();
    }

    public void renameItem(String fileID, String newTitle) {
        new RenameDriveFileTask(context, fileID, newTitle, credential, folderView).execute();
    }

    /**
     * Cache location built by FileUtils2 from the GOOGLE_DRIVE type, the file id and the name.
     */
    public String getDriveLocalPath(File file) {
        return FileUtils2.buildCachePath(context, "GOOGLE_DRIVE", file.getId(), file.getName());
    }

    /**
     * Includes the MIME type alongside id and name, and the file goes to the cache path from
     * getDriveLocalPath.
     */
    private void queueDownload(File file, String action_when_done) {
        if (MyUtils.noInternet()) return;

        CloudFileDownload downloadParams = new CloudFileDownload();
        downloadParams.file_id = file.getId();
        downloadParams.local_path = getDriveLocalPath(file);
        downloadParams.file_name = file.getName();
        downloadParams.mime_type = file.getMimeType();
        downloadParams.type = "GOOGLE_DRIVE";
        downloadParams.action_when_done = action_when_done;
        CloudTransferManager.startDownloadService(context, downloadParams);
    }

    /**
     * Returns true when a listing was shown or started, and false only when offline without a
     * cached back navigation. pageToken is handed to the task's execute.
     */
    public boolean openFolder(String folderID_driveFile, String pageToken, boolean fromBack) {
        if (fromBack && cacheHelper.contains(folderID_driveFile)) {
            folderView.showGoogleDriveFiles(folderID_driveFile, fromBack, cacheHelper.load(folderID_driveFile));
            return true;
        }

        if (MyUtils.noInternet()) return false;

        // The anonymous subclass clears isLoading after the base onPostExecute has handled the
        // files.
        currentTask = new FileListTask(context, folderID_driveFile, credential, folderView) {
            @Override
            protected void onPostExecute(List<File> files) {
                super.onPostExecute(files);
                isLoading = false;
            }
        };
        // This listing shows a progress dialog while it runs.
        currentTask.setShowProgressDialog(true);
        currentTask.execute(pageToken);
        return true;
    }

    /**
     * Batch download into the download folder through getLocalPath. Files whose names resolve
     * outside that folder are skipped, and one request wrapping the list is still started.
     */
    public void prepareDownloads(List<File> files) {
        if (MyUtils.noInternet()) return;

        List<CloudFileDownload> list = new ArrayList<>();
        for (File file : files) {
            String localPath = getLocalPath(file);
            if (localPath == null) continue;
            CloudFileDownload downloadParams = new CloudFileDownload();
            downloadParams.file_id = file.getId();
            downloadParams.local_path = localPath;
            downloadParams.file_name = file.getName();
            downloadParams.mime_type = file.getMimeType();
            downloadParams.type = "GOOGLE_DRIVE";
            downloadParams.action_when_done = "";
            list.add(downloadParams);
        }

        CloudFileDownload downloadParams = new CloudFileDownload();
        downloadParams.type = "GOOGLE_DRIVE";
        downloadParams.action_when_done = "";
        downloadParams.listFiles = list;
        CloudTransferManager.startDownloadService(context, downloadParams);
    }

    /**
     * Lists googleID for the listener rather than for folderView.
     */
    public void fetchFolder(String googleID, CloudFolderListener listener) {
        FolderListTask folderTask = new FolderListTask(context, googleID, credential, listener);
        folderTask.execute();
    }

    public void createFolder(String targetFolderID, String name) {
        new CreateFolderTask(context, targetFolderID, credential, folderView).execute(name);
    }

    /**
     * Copies take ids, while moves and deletes take File objects.
     */
    public void copyItems(String folderID, List<String> fileIDs) {
        new CopyFilesTask(context, folderID, fileIDs, credential, folderView).execute();
    }

    public void deleteItems(List<File> files) {
        new DeleteFilesTask(context, files, credential, folderView).execute();
    }

    /**
     * Without the accounts permission, this only requests it and does nothing else. A saved
     * account name that is still on the device is reused and reported before verifySetup. With
     * no saved name, or one no longer on the device, the account chooser opens.
     */
    public void connect() {
        if (PermissionHelper.getInstance().hasAccountsPermission(context)) {
            String googleAccountName = SPUtils.getInstance().getString("GOOGLE_ACCOUNT_NAME", "");
            if (!googleAccountName.isEmpty()) {
                // setSelectedAccountName leaves the selection null when the name matches no
                // account on the device, which is what the next check detects.
                credential.setSelectedAccountName(googleAccountName);
                if (credential.getSelectedAccountName() == null) {
                    ((Activity) context).startActivityForResult(credential.newChooseAccountIntent(), 1000);
                    // The chooser's result is expected back with request code 1000.
                    return;
                }
                if (callback != null) {
                    // The saved name fills both the display name and the email field.
                    UserAccount account = new UserAccount("GOOGLE_DRIVE", googleAccountName, googleAccountName);
                    callback.onAccountAdded(account);
                }
                verifySetup();
            } else {
                ((Activity) context).startActivityForResult(credential.newChooseAccountIntent(), 1000);
            }
        } else {
            // Nothing else runs here after the permission request.
            PermissionHelper.getInstance().requestAccountsPermission(context);
        }
    }

    /**
     * Request code 1006 identifies this dialog's result, and the context must be an Activity for
     * the cast.
     */
    private void showPlayServicesError(int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Activity activity = (Activity) context;
        Dialog dialog = apiAvailability.getErrorDialog(activity, connectionStatusCode, 1006);
        dialog.show();
    }

    public void downloadFile(File fileItem, String action_when_done) {
        queueDownload(fileItem, action_when_done);
    }

    /**
     * Unlike getDriveLocalPath, this points into the user's download folder and returns null when
     * the name would resolve outside it.
     */
    public String getLocalPath(File file) {
        String downloadFolderPath = AppSettings.getDownloadPath(context);
        return buildDownloadPath(downloadFolderPath, file.getName());
    }

    /**
     * The joined path is returned only when its canonical form is strictly below the canonical
     * folder. For /sdcard/Download and a.txt the result is /sdcard/Download/a.txt. For ../a.txt or
     * . the result is null, and an IOException also yields null.
     */
    private static String buildDownloadPath(String folderPath, String name) {
        String folderPrefix = folderPath.endsWith("/") ? folderPath : folderPath + "/";
        String path = folderPrefix + name;
        try {
            String base = new java.io.File(folderPrefix).getCanonicalPath();
            String target = new java.io.File(path).getCanonicalPath();
            String prefix = base.endsWith(java.io.File.separator) ? base : base + java.io.File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length() ? path : null;
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
