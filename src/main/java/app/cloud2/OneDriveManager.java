/*
 * Manages one OneDrive session for the file browser. It signs in through the OneDrive SDK, stores
 * the client in an AtomicReference that is also passed to CloudTransferManager, and loads the
 * account's display name. It opens folders either from a ListCache or online through
 * OneDriveListFilesTask into a CloudFileListView. The file operations first check isReady, which
 * needs a connection and a signed-in client. They then hand the work to task classes for each
 * operation, or to CloudTransferManager's upload and download services. Results reach the UI
 * through CloudAccountCallback and CloudFileListView rather than through return values.
 */
package app.cloud2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.cache.store.ListCache;
import app.cloud.CloudLoginPresenter;
import app.cloud.CloudTransferManager;
import app.cloud.util.AppSettings;
import app.cloud.util.FileUtils2;
import app.timer.TimeoutTimer;

import com.app.resource.activities.cloud.CloudAccountCallback;
import com.app.resource.activities.cloud.CloudFileListView;
import com.app.resource.activities.cloud.CloudFolderListener;
import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.controller.models.CloudFileUpload;
import com.app.resource.controller.onedrive.DefaultCallback;
import com.app.resource.controller.onedrive.OneDriveCopyListItemsTask;
import com.app.resource.controller.onedrive.OneDriveCreateFolderTask;
import com.app.resource.controller.onedrive.OneDriveDeleteListItemsTask;
import com.app.resource.controller.onedrive.OneDriveListFilesTask;
import com.app.resource.controller.onedrive.OneDriveListFoldersTask;
import com.app.resource.controller.onedrive.OneDriveMoveListItemsTask;
import com.app.resource.controller.onedrive.OneDriveRenameItemTask;
import com.app.resource.models.UserAccount;
import com.app.resource.models.onedrive.FileOneDrive;
import com.app.resource.models.onedrive.OneDriveInformation;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.google.android.utils.MyUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.Drive;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class OneDriveManager {

    private CloudFileListView fileView;
    private CloudAccountCallback listener;
    private Context context;

    private String accessToken;
    private String accountName;
    /**
     * Starts at the drive's root; it changes only when openFolder starts an online load, and is
     * the folder that connectAndLoadFolder reopens.
     */
    private String currentFolderPath = "root";
    /**
     * Kept so that cancelListFiles can stop the most recent online listing.
     */
    private OneDriveListFilesTask listFilesTask;
    /**
     * Folder listings keyed by path; openFolder reads it through contains and load, and this class
     * never writes to it.
     */
    ListCache folderHistory;
    /**
     * Set only while connectAndLoadFolder waits for a login; both of that login's callbacks cancel
     * it.
     */
    private TimeoutTimer reconnectHelper;

    public OneDriveManager(Context context, CloudAccountCallback callback, CloudFileListView fileView, ListCache folderHistory) {
        this.context = context;
        this.listener = callback;
        this.fileView = fileView;
        this.folderHistory = folderHistory;
    }

    /**
     * Holds the signed-in client: null before login and after a confirmed logout. After login, the
     * same reference object is passed to CloudTransferManager.
     */
    private final AtomicReference<IOneDriveClient> clientReference = new AtomicReference<>();

    /**
     * Supplies both a Microsoft account authenticator and an ADAL authenticator, so the SDK's
     * login can accept either personal or work accounts; SDK logging is set to Debug.
     */
    private IClientConfig createClientConfig() {
        final IClientConfig mClientConfig =
                DefaultClientConfig.createWithAuthenticators(new MSAAuthenticator() {
                    public String[] getScopes() {
                        return new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
                    }

                    public String getClientId() {
                        return "YOUR_ONEDRIVE_CLIENT_ID";
                    }

                }, new ADALAuthenticator() {
                    @Override
                    public String getClientId() {
                        return "YOUR_ONEDRIVE_CLIENT_ID";
                    }

                    @Override
                    protected String getRedirectUrl() {
                        return "https://localhost";
                    }
                });
        mClientConfig.getLogger().setLoggingLevel(LoggerLevel.Debug);
        return mClientConfig;
    }

    /**
     * Used by refreshAccount when starting the account request throws. After a new login it loads
     * the account info again; if that login fails, it tells the listener that no accounts remain.
     * Both paths close the progress dialog.
     */
    private DefaultCallback<Void> reconnectCallback = new DefaultCallback<Void>(context) {
        @Override
        public void success(Void aVoid) {
            loadAccountInfo();
            FileUtils2.dismissProgressDialog();
        }

        @Override
        public void failure(ClientException ex) {
            super.failure(ex);
            FileUtils2.dismissProgressDialog();
            if (listener != null) {
                listener.onAccountsEmpty();
            }
        }
    };

    public synchronized void login(final ICallback<Void> callback) {

        // login never closes this dialog; the ICallback passed in, such as either
        // reconnectCallback, closes it.
        FileUtils2.showProgressDialog(context, false, context.getString(R.string.lbl_please_wait));

        DefaultCallback<IOneDriveClient> oneDriveClientCallback = new DefaultCallback<IOneDriveClient>(context) {
            @Override
            public void success(final IOneDriveClient iOneDriveClient) {
                // The client is stored and shared before the context check, so the session is kept
                // even when the caller is not told.
                clientReference.set(iOneDriveClient);
                CloudTransferManager.getInstance().setOneDriveClient(clientReference);

                if (context == null) {
                    return;
                }
                callback.success(null);
            }

            @Override
            public void failure(ClientException ex) {
                callback.failure(ex);
            }
        };

        //create client
        new OneDriveClient.Builder()
                .fromConfig(createClientConfig())
                .loginAndBuildClient((Activity) context, oneDriveClientCallback);

    }

    private void loadAccountInfo() {

        // If no client exists, oneClient is null and getDrive below throws, which refreshAccount
        // catches and turns into a new login.
        final IOneDriveClient oneClient = getClient();

        DefaultCallback<Drive> callback = new DefaultCallback<Drive>(context) {
            @Override
            public void success(Drive drive) {
                FileUtils2.dismissProgressDialog();
                try {
                    JsonObject obj = drive.getRawObject();
                    // Gson maps the raw drive JSON onto OneDriveInformation; the owner, user and
                    // display name are each checked because any of them may be missing.
                    OneDriveInformation information = new Gson().fromJson(obj, OneDriveInformation.class);

                    if (information != null && information.owner != null && information.owner.user != null) {
                        accountName = information.owner.user.displayName;
                    }

                    // Falls back to the localized OneDrive label; a name from an earlier
                    // successful load is kept when this response has none.
                    if (accountName == null || accountName.isEmpty())
                        accountName = context.getString(R.string.txt_onedrive);

                    // keep more info
                    accessToken = oneClient.getAuthenticator().getAccountInfo().getAccessToken().intern();
                    // Any exception while reading the account info here skips onAccountAdded
                    // without notice.
                    UserAccount userAccount = new UserAccount("ONE_DRIVE", accountName, oneClient.getAuthenticator().getAccountInfo().getAccountType().name());

                    if (listener != null) {
                        listener.onAccountAdded(userAccount);
                    }

                } catch (Exception ex) {
                    // no save
                }
            }

            @Override
            public void failure(ClientException ex) {
                super.failure(ex);
                FileUtils2.dismissProgressDialog();
            }
        };

        // main request
        oneClient.getDrive().buildRequest().get(callback);
    }

    /**
     * Only an exception thrown while starting the request, such as when the client is null, leads
     * to a new login. A failure reported later through the request callback just closes the
     * dialog.
     */
    public void refreshAccount() {
        FileUtils2.showLoading(context, context.getString(R.string.lbl_please_wait));
        try {
            loadAccountInfo();
        } catch (Exception ex) {
            login(reconnectCallback);
        }
    }

    public void cancelListFiles() {
        FileUtils2.dismissProgressDialog();

        // Stops only a listing that is still running; the dialog is closed either way.
        if (listFilesTask != null && listFilesTask.isRunning()) {
            listFilesTask.cancel();
        }
    }

    /**
     * Every path ends in opening currentFolderPath. When NetworkUtils.isConnected() is false, or a client already
     * exists, it opens at once. Otherwise it opens after login succeeds or fails, which also
     * cancels the timer, or when the TimeoutTimer fires. Exceptions are swallowed.
     */
    public void connectAndLoadFolder() {
        // Shadows the field of the same name: here both outcomes of login reopen the current
        // folder, whether sign-in worked or not.
        DefaultCallback<Void> reconnectCallback = new DefaultCallback<Void>(context) {
            @Override
            public void success(Void aVoid) {
                reconnectHelper.cancel();
                FileUtils2.dismissProgressDialog();
                openFolder(currentFolderPath, true);
            }

            @Override
            public void failure(ClientException ex) {
                reconnectHelper.cancel();
                FileUtils2.dismissProgressDialog();
                openFolder(currentFolderPath, true);
            }
        };

        try {
            // When offline, the folder opens at once, and openFolder can still show it from
            // folderHistory.
            if (!NetworkUtils.isConnected()) {
                FileUtils2.dismissProgressDialog();
                openFolder(currentFolderPath, true);
            } else {
                if (getClient() == null) {
                    login(reconnectCallback);

                    // Covers a login that never calls back: when the timer fires, it closes the
                    // dialog and opens the folder with whatever client exists then.
                    reconnectHelper = new TimeoutTimer(new Runnable() {
                        @Override
                        public void run() {
                            FileUtils2.dismissProgressDialog();
                            openFolder(currentFolderPath, true);
                        }
                    });
                    reconnectHelper.schedule();
                } else {
                    openFolder(currentFolderPath, true);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the folder from the cache or starts loading it online.
     *
     * @return true if the folder was shown from the cache or loading was started
     */
    public boolean openFolder(String path, boolean sortByDate) {

        // The cache is checked only when sortByDate is true; with false, every call goes online.
        if (sortByDate && folderHistory.contains(path)) {
            // A cache hit leaves currentFolderPath and listFilesTask unchanged.
            fileView.showOneDriveFiles(path, null, sortByDate, folderHistory.load(path));
            return true;
        }

        if (!MyUtils.noInternet()) {
            // Only an online load moves currentFolderPath, so connectAndLoadFolder reopens the
            // last folder requested online.
            currentFolderPath = path;
            listFilesTask = new OneDriveListFilesTask(context, getClient(), fileView);
            listFilesTask.getListFile(path);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Offline, it returns false with no message; online but with no client, it shows a sync-failed
     * toast before returning false.
     */
    public boolean isReady() {
        if (MyUtils.noInternet()) {
            return false;
        } else if (getClient() == null) {
            ToastUtils.showShort(R.string.lbl_synchronize_failed);
            return false;
        }
        return true;
    }

    public synchronized IOneDriveClient getClient() {
        if (null == clientReference.get()) {
            return null;
        }
        return clientReference.get();
    }

    public void logout(final CloudLoginPresenter.SyncCallback callback) {
        // With no client, it returns at once and the callback is not called.
        if (null == clientReference.get()) {
            return;
        }

        FileUtils2.showLoading(context, context.getString(R.string.lbl_please_wait));

        clientReference.get().getAuthenticator().logout(new ICallback<Void>() {
            @Override
            public void success(Void aVoid) {

                // The client is cleared only after the SDK confirms logout; on failure it stays,
                // and isReady still passes while connected.
                clientReference.set(null);

                FileUtils2.dismissProgressDialog();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void failure(ClientException ex) {

                FileUtils2.dismissProgressDialog();
                // The toast shows the exception's text as it is.
                Toast.makeText(context, "Logout error " + ex, Toast.LENGTH_LONG).show();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Like the other operations below, it returns silently when isReady fails; the task reports
     * its result to fileView.
     */
    public void createFolder(String path, String newName) {
        if (!isReady()) {
            return;
        }

        OneDriveCreateFolderTask listItemsTask = new OneDriveCreateFolderTask(context, getClient(), fileView);
        listItemsTask.createFolder(path, newName);

    }

    public void renameItem(String path, String newName) {
        if (!isReady()) {
            return;
        }

        OneDriveRenameItemTask listItemsTask = new OneDriveRenameItemTask(context, getClient(), fileView);
        listItemsTask.renameItem(path, newName);

    }

    /**
     * upload a list of files to a destination path file
     */
    public void uploadFiles(String destinationPath, List<String> sourcePaths) {
        if (!isReady()) {
            return;
        }

        CloudFileUpload fileUpload = new CloudFileUpload();
        fileUpload.item_id = destinationPath;
        // The whole list goes to the upload service in one CloudFileUpload, with the destination
        // carried in item_id.
        fileUpload.paths = sourcePaths;
        fileUpload.type = "ONE_DRIVE";

        CloudTransferManager.startUploadService(context, fileUpload);
    }

    public void copyItems(String destinationPath, List<FileOneDrive> sourceItems) {
        if (!isReady()) {
            return;
        }

        OneDriveCopyListItemsTask listItemsTask = new OneDriveCopyListItemsTask(context, getClient(), destinationPath, sourceItems, fileView);
    }

    public void moveItems(String destinationPath, List<String> sourcePaths) {
        if (!isReady()) {
            return;
        }

        OneDriveMoveListItemsTask listItemsTask = new OneDriveMoveListItemsTask(context, getClient(), destinationPath, sourcePaths, fileView);
    }

    public void deleteItems(List<FileOneDrive> items) {
        if (!isReady()) {
            return;
        }

        OneDriveDeleteListItemsTask listItemsTask = new OneDriveDeleteListItemsTask(context, getClient(), items, fileView);
    }

    public void listFolders(String folderPath, CloudFolderListener folderListener) {
        if (!isReady()) {
            return;
        }

        OneDriveListFoldersTask listItemsTask = new OneDriveListFoldersTask(context, getClient(), folderListener);
        // The folder listing is reported to folderListener rather than fileView.
        listItemsTask.getListFile(folderPath);
    }

    public String localPathOf(FileOneDrive file) {
        // Built from the account type, file id and name; downloadWithConfirm checks this path to
        // find an earlier download.
        return FileUtils2.buildCachePath(context, "ONE_DRIVE", file.id, file.name);
    }

    private void downloadFile(final FileOneDrive file, String actionWhenDone) {
        if (!isReady()) {
            return;
        }

        CloudFileDownload fileDownload = new CloudFileDownload();
        fileDownload.file_id = file.id;
        fileDownload.file_url = file.url;
        fileDownload.file_name = file.name;
        fileDownload.type = "ONE_DRIVE";
        // A single download goes to the cache path, unlike downloadFiles, which writes to the
        // user's download folder.
        fileDownload.local_path = localPathOf(file);
        fileDownload.action_when_done = actionWhenDone;

        CloudTransferManager.startDownloadService(context, fileDownload);
    }

    public void downloadFiles(List<FileOneDrive> items) {
        if (!isReady()) {
            return;
        }

        List<CloudFileDownload> listFiles = new ArrayList<>();

        for (FileOneDrive file : items) {
            CloudFileDownload fileDownload = new CloudFileDownload();
            fileDownload.file_id = file.id;
            fileDownload.file_url = file.url;
            fileDownload.file_name = file.name;
            fileDownload.type = "ONE_DRIVE";
            String destinationPath = AppSettings.getDownloadPath(context);
            // Adds exactly one separator: a download folder of Download and a file a.txt gives
            // Download/a.txt, and Download/ gives the same result.
            fileDownload.local_path = (destinationPath.endsWith("/") ? destinationPath + file.name : destinationPath + "/" + file.name);
            fileDownload.action_when_done = "";

            listFiles.add(fileDownload);
        }

        // The batch is sent as one wrapper CloudFileDownload whose listFiles holds the entries;
        // the wrapper has no file id or local path of its own.
        CloudFileDownload fileDownload = new CloudFileDownload();
        fileDownload.type = "ONE_DRIVE";
        fileDownload.action_when_done = "";
        fileDownload.listFiles = listFiles;

        CloudTransferManager.startDownloadService(context, fileDownload);
    }

    public void downloadWithConfirm(final FileOneDrive file, final String actionWhenDone) {
        // Confirmation is asked only for a plain download (empty action) whose cached file already
        // exists; a download with a follow-up action starts without asking.
        if (new File(localPathOf(file)).exists() && "".equals(actionWhenDone)) {
            FileUtils2.showConfirmDialog(context, context.getString(R.string.lbl_confirm_download_file_exist), context.getString(R.string.txt_download),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This runs only when the confirm button is pressed; dismissing the
                            // dialog starts no download.
                            downloadFile(file, actionWhenDone);
                        }
                    });
        } else {
            downloadFile(file, actionWhenDone);
        }
    }

}
