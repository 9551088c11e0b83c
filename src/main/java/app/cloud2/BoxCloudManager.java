/*
 * Wraps a Box account in one object. It sets up the SDK, starts sign-in and sign-out, and turns
 * each folder or file operation into a task or a transfer-service request. login and logout
 * replace boxSession and drop both API clients, and ensureClients rebuilds whichever are null
 * before a task needs them, so each task gets clients tied to the current session. Auth results
 * arrive through the AuthListener methods, which move onto the UI thread and report to the account
 * callback or the logout listener. Listings come from ListCache on a back navigation to a cached
 * folder, otherwise from a LoadItemsTask that cancelSearch can stop.
 */
package app.cloud2;

import android.app.Activity;
import android.content.Context;

import app.cloud.CloudLoginPresenter;
import app.cloud.CloudTransferManager;
import app.cache.store.ListCache;
import app.cloud.util.AppSettings;
import app.cloud.util.FileUtils2;
import com.app.resource.activities.cloud.CloudAccountCallback;
import com.app.resource.activities.cloud.CloudFileListView;
import com.app.resource.activities.cloud.CloudFolderListener;
import app.resource.activities.cloud.task.CopyTask;
import app.resource.activities.cloud.task.CreateFolderTask;
import app.resource.activities.cloud.task.DeleteTask;
import app.resource.activities.cloud.task.LoadFoldersTask;
import app.resource.activities.cloud.task.LoadItemsTask;
import app.resource.activities.cloud.task.MoveTask;
import app.resource.activities.cloud.task.RenameTask;
import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.controller.models.CloudFileUpload;
import com.app.resource.models.UserAccount;
import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.google.android.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Context passed in must be an Activity, because each listener method casts it to post its
 * work with runOnUiThread.
 */
public class BoxCloudManager implements BoxAuthentication.AuthListener {
    private Context context;
    private CloudAccountCallback cloudCallback;
    /**
     * Only the latest folder listing task is kept here. Copy, move, delete, rename and create
     * tasks are started but not stored, so cancelSearch cannot stop them.
     */
    private LoadItemsTask currentTask;
    private CloudFileListView cloudFolder;
    private BoxApiFolder boxFolder;
    private BoxApiFile boxFile;
    /**
     * Starts null and is assigned only in login, logout and ensureClients.
     */
    private BoxSession boxSession = null;
    /**
     * Set by logout and read in onLoggedOut to report the result. While it is null, the outcome is
     * reported to no one.
     */
    private CloudLoginPresenter.SyncCallback logoutListener;
    private String userName, userLogin;
    private ListCache cacheHelper;

    public BoxCloudManager(Context context, CloudAccountCallback cloudCallback, CloudFileListView cloudFolder, ListCache cacheHelper) {
        this.context = context;
        this.cloudCallback = cloudCallback;
        this.cloudFolder = cloudFolder;
        this.cacheHelper = cacheHelper;
        // The SDK's static config is set at construction, before login can start authentication
        // with it.
        configureBoxSdk();
    }

    /**
     * Builds the session and both API clients only when each is still null. Once built, boxFolder
     * and boxFile keep the session they were built with until login or logout clears them, so they
     * are rebuilt with the new boxSession.
     */
    private void ensureClients() {
        if (boxSession == null) {
            boxSession = new BoxSession(context);
        }
        if (boxFolder == null) {
            boxFolder = new BoxApiFolder(boxSession);
        }
        if (boxFile == null) {
            boxFile = new BoxApiFile(boxSession);
        }
    }

    //Callback and Listeners------------------------------------------------------------------------

    @Override
    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread so the account callback can touch views. The user's name
                // and login become the display fields of a BOX account.
                userName = boxAuthenticationInfo.getUser().getName();
                userLogin = boxAuthenticationInfo.getUser().getLogin();
                UserAccount account = new UserAccount("BOX", userName, userLogin);
                if (cloudCallback != null) {
                    cloudCallback.onAccountAdded(account);
                }
            }
        });
    }

    @Override
    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo) {

    }

    /**
     * Every authentication failure is reported as having no accounts, whatever the exception was.
     */
    @Override
    public void onAuthFailure(final BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo, final Exception e) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cloudCallback != null) {
                    cloudCallback.onAccountsEmpty();
                }
            }
        });
    }

    @Override
    public void onLoggedOut(final BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo, final Exception e) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is closed before notifying, whether logout succeeded or
                // failed. A non-null exception means onFailure, otherwise onSuccess.
                FileUtils2.dismissProgressDialog();
                if (logoutListener != null) {
                    if (e != null) {
                        logoutListener.onFailure();
                    } else {
                        logoutListener.onSuccess();
                    }
                }
            }
        });
    }

    private void configureBoxSdk() {
        // These are static fields of BoxConfig, so they apply to every BoxSession created
        // afterwards, not only to this manager's.
        BoxConfig.IS_LOG_ENABLED = true;
        BoxConfig.CLIENT_ID = "YOUR_BOX_CLIENT_ID";
        BoxConfig.CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
    }

    /**
     * Cancels only when a listing task exists and still reports that it is running; a finished or
     * absent task is left alone.
     */
    public void cancelSearch() {
        if (currentTask != null && currentTask.getRunning()) {
            currentTask.cancel(true);
        }
    }

    public void logout(CloudLoginPresenter.SyncCallback callback) {
        try {
            // The listener is stored before anything can throw, so that onLoggedOut can report to
            // it later.
            this.logoutListener = callback;
            // A fresh session picks up whichever user the SDK has stored. The clients are dropped
            // so that ensureClients rebuilds them against this session.
            boxSession = new BoxSession(context);
            boxFolder = null;
            boxFile = null;
            // With no stored user id, logout is not called and the listener is notified directly.
            if (boxSession.getUserId() != null && !boxSession.getUserId().isEmpty()) {
                boxSession.logout();
            } else {
                // Passing a null exception makes onLoggedOut call the listener's onSuccess.
                onLoggedOut(null, null);
            }
        } catch (Exception e) {
            // On any exception the dialog is closed, but the listener is not told the outcome.
            FileUtils2.dismissProgressDialog();
        }
    }

    public void login() {
        // Each login starts from a new session with this manager registered as its auth listener,
        // so onAuthCreated or onAuthFailure receives the result. The cleared clients are rebuilt
        // on next use.
        boxSession = new BoxSession(context);
        boxFolder = null;
        boxFile = null;
        boxSession.setSessionAuthListener(this);
        boxSession.authenticate(this.context);
    }

    public void uploadFiles(String folderID, List<String> filePaths) {
        // Nothing is queued when offline. Otherwise the whole list goes to the transfer service as
        // one upload into folderID.
        if (MyUtils.noInternet()) return;

        CloudFileUpload uploadParams = new CloudFileUpload();
        uploadParams.folder_id = folderID;
        uploadParams.paths = filePaths;
        uploadParams.type = "BOX";
        CloudTransferManager.startUploadService(context, uploadParams);
    }

    /**
     * Moves the given items into targetFolderID through a MoveTask, which receives both clients
     * and the view to refresh.
     */
    public void processItems(String targetFolderID, List<BoxItem> boxItems) {
        ensureClients();
        MoveTask moveTask = new MoveTask(context, targetFolderID, boxItems, boxFolder, boxFile, cloudFolder);
        moveTask.execute();
    }

    /**
     * Single-file downloads go to the cache path from getLocalPath, not to the user's download
     * folder. They carry action_when_done for the service.
     */
    private void queueDownload(BoxFile file, String action_when_done) {
        if (MyUtils.noInternet()) return;
        CloudFileDownload downloadParams = new CloudFileDownload();
        downloadParams.file_id = file.getId();
        downloadParams.file_name = file.getName();
        downloadParams.type = "BOX";
        downloadParams.local_path = getLocalPath(file);
        downloadParams.action_when_done = action_when_done;
        CloudTransferManager.startDownloadService(context, downloadParams);
    }

    /**
     * Returns true when a listing was shown or started. It returns false only when the folder is
     * not served from cache and the device is offline. A back navigation to a cached folder skips
     * the network check entirely.
     */
    public boolean loadFolder(String folderID, boolean fromBack) {
        if (fromBack && cacheHelper.contains(folderID)) {
            cloudFolder.showBoxFiles(folderID, fromBack, cacheHelper.load(folderID));
            return true;
        }

        if (MyUtils.noInternet()) return false;

        ensureClients();
        // Kept in currentTask so that cancelSearch can stop it. A newer load replaces the
        // reference without cancelling the older task.
        currentTask = new LoadItemsTask(context, folderID, boxFolder, cloudFolder);
        currentTask.execute();
        return true;
    }

    /**
     * Lists boxID for the given listener instead of the main file view.
     */
    public void fetchFolder(String boxID, CloudFolderListener listener) {
        ensureClients();
        LoadFoldersTask foldersTask = new LoadFoldersTask(context, boxID, boxFolder, listener);
        foldersTask.execute();
    }

    public void createFolder(String targetFolderID, String folderName) {
        ensureClients();
        CreateFolderTask createFolderTask = new CreateFolderTask(context, targetFolderID, boxFolder, cloudFolder);
        createFolderTask.execute(folderName);
    }

    /**
     * Builds one batch request in which each file gets a path in the user's download folder. Names
     * that would resolve outside that folder are skipped, and the service starts even if every
     * file was skipped.
     */
    public void prepareDownloads(List<BoxFile> files) {
        if (MyUtils.noInternet()) return;

        List<CloudFileDownload> list = new ArrayList<>();
        for (BoxFile boxFile : files) {
            String downloadFolderPath = AppSettings.getDownloadPath(context);
            String localPath = buildDownloadPath(downloadFolderPath, boxFile.getName());
            // A null from buildDownloadPath drops only this file; the rest of the batch continues.
            if (localPath == null) continue;
            CloudFileDownload downloadParams = new CloudFileDownload();
            downloadParams.file_id = boxFile.getId();
            downloadParams.file_name = boxFile.getName();
            downloadParams.type = "BOX";
            downloadParams.local_path = localPath;
            downloadParams.action_when_done = "";
            list.add(downloadParams);
        }

        // The outer request carries only the type and the list; per-file ids and paths live in
        // listFiles.
        CloudFileDownload downloadParams = new CloudFileDownload();
        downloadParams.type = "BOX";
        downloadParams.action_when_done = "";
        downloadParams.listFiles = list;
        CloudTransferManager.startDownloadService(context, downloadParams);
    }

    public void deleteItems(List<BoxItem> boxItems) {
        ensureClients();
        DeleteTask deleteTask = new DeleteTask(context, boxFolder, boxFile, boxItems, cloudFolder);
        deleteTask.execute();
    }

    public void copyItems(String targetFolderID, List<BoxItem> boxItems) {
        ensureClients();
        CopyTask copyTask = new CopyTask(context, targetFolderID, boxItems, boxFolder, boxFile, cloudFolder);
        copyTask.execute();
    }

    public void renameItem(BoxItem item, String name) {
        ensureClients();
        RenameTask renameTask = new RenameTask(context, item, boxFolder, boxFile, cloudFolder);
        renameTask.execute(name);
    }

    /**
     * Built by FileUtils2.buildCachePath from the BOX type, the file id and the name.
     */
    public String getLocalPath(BoxFile file) {
        return FileUtils2.buildCachePath(context, "BOX", file.getId(), file.getName());
    }

    public void downloadFile(BoxFile fileItem, String action_when_done) {
        queueDownload(fileItem, action_when_done);
    }

    /**
     * The inverse of MyUtils.noInternet, the same check that guards each network entry point here.
     */
    public boolean isOnline() {
        return !MyUtils.noInternet();
    }

    /**
     * Joins folder and name with exactly one slash, then returns that joined path only if its
     * canonical form lies strictly inside the canonical folder. It returns null otherwise, or if
     * canonicalization throws. For folder /sdcard/Download and name a.txt it returns
     * /sdcard/Download/a.txt. For ../a.txt the canonical target is /sdcard/a.txt, outside the
     * prefix, so the result is null. For . the target equals the folder itself and fails the
     * length test, so the result is also null.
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
