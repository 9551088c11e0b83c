/*
 * Handles a Dropbox account: an OAuth sign-in that finishAuth completes, token storage in SPUtils,
 * and folder operations that each run as a task against the shared client from
 * DropboxClientProvider. startOAuth must come first, since finishAuth does nothing unless its flag
 * is set. finishAuth then calls restoreToken, which initializes that client, before it loads the
 * account. Write operations report success by putting the view back into list mode and failure
 * with a toast. Listings come from ListCache on back navigation or from a tracked
 * DropboxLoadFolderTask, and transfers go to CloudTransferManager's services.
 */
package app.cloud2;

import android.content.Context;
import android.os.AsyncTask;

import app.cloud.CloudTransferManager;
import app.cloud.dropbox.AccountInfoTask;
import app.cloud.dropbox.DropboxClientProvider;
import app.cloud.dropbox.DropboxCopyTask;
import app.cloud.dropbox.DropboxCreateFolderTask;
import app.cloud.dropbox.DropboxDeleteTask;
import app.cloud.dropbox.DropboxListFolderTask;
import app.cloud.dropbox.DropboxLoadFolderTask;
import app.cloud.dropbox.DropboxMoveTask;
import app.cloud.dropbox.MoveFileTask;
import app.cloud.util.AppSettings;
import app.cloud.util.FileUtils2;
import app.cache.store.ListCache;
import app.flags.BuildFlags;
import com.app.resource.activities.cloud.CloudAccountCallback;
import com.app.resource.activities.cloud.CloudFileListView;
import com.app.resource.activities.cloud.CloudFolderListener;
import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.controller.models.CloudFileUpload;
import com.app.resource.models.UserAccount;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.users.FullAccount;
import com.google.android.utils.MyUtils;
import com.topdev.filemanager.R;

import java.util.ArrayList;
import java.util.List;

public class DropboxCloudManager {
    private Context context;
    /**
     * Set by startOAuth and cleared by finishAuth, so only the first finishAuth after a started
     * flow reads the token and loads the account.
     */
    private boolean authStarted = false;
    private CloudAccountCallback callback;
    private CloudFileListView folderView;
    private DropboxLoadFolderTask listTask;
    /**
     * Counts network loads since the last success or cancel. loadFolder increments it, and a
     * successful result or cancelFolderLoad resets it to zero.
     */
    private int retryCount = 0;
    private ListCache cacheHelper;

    public DropboxCloudManager(Context context, CloudAccountCallback callback, CloudFileListView folderView, ListCache cacheHelper) {
        this.context = context;
        this.callback = callback;
        this.folderView = folderView;
        this.cacheHelper = cacheHelper;
    }

    public void startOAuth() {
        authStarted = true;
        // Stores true under KEY_APP_IS_UNLOCKED before leaving for the OAuth screen. The app key
        // passed depends on BuildFlags.DEBUG.
        SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
        if (BuildFlags.DEBUG) {
            Auth.startOAuth2Authentication(context, "YOUR_DROPBOX_DEBUG_APP_KEY");
        } else {
            Auth.startOAuth2Authentication(context, "YOUR_DROPBOX_APP_KEY");
        }
    }


    public void cancelFolderLoad() {
        if (listTask != null && listTask.isLoading()) {
            listTask.cancel(true);
        }

        retryCount = 0;
    }

    public void restoreToken() {
        // A stored token takes precedence over the one from the OAuth flow. The flow's token is
        // read, saved and used only when none is stored, and if the flow yields null no client is
        // initialized here.
        String accessToken = SPUtils.getInstance().getString("dropbox-access-token", "");
        if (accessToken.isEmpty()) { // No saved access token yet, take it from the finished OAuth flow
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                SPUtils.getInstance().put("dropbox-access-token", accessToken);
                setAccessToken(accessToken);
            }
        } else { // Use saved access token
            setAccessToken(accessToken);
        }

        // The uid from the last auth flow overwrites the stored one only when it is non-null and
        // different.
        String uid = Auth.getUid();
        String storedUid = SPUtils.getInstance().getString("dropbox-user-id", "");
        if (uid != null && !uid.equals(storedUid)) {
            SPUtils.getInstance().put("dropbox-user-id", uid);
        }
    }

    public void logout() {
        try {
            // The token is read before the preferences are cleared, because the background thread
            // still needs it to revoke access.
            String accessToken = SPUtils.getInstance().getString("dropbox-access-token", "");
            SPUtils.getInstance().put("dropbox-access-token", "");
            SPUtils.getInstance().put("dropbox-user-id", "");

            // Revocation is a network call, so it runs on its own thread. It rebuilds the client
            // with the old token, revokes it, then clears the provider's client. Any failure is
            // dropped, and the local preferences are already cleared either way.
            Thread threadObj = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DropboxClientProvider.init(context, accessToken);
                        DropboxClientProvider.getClient().auth().tokenRevoke();
                        DropboxClientProvider.setClient(null);
                    } catch (Exception ignored) {
                    }
                }
            });
            threadObj.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds the shared client in DropboxClientProvider, which every later task reads through
     * getClient.
     */
    public void setAccessToken(String accessToken) {
		DropboxClientProvider.init(context, accessToken);
    }

    /**
     * Returns true if a listing was shown or started, and false only when offline without a cached
     * back navigation. A cache hit passes true as the back flag.
     */
    public boolean loadFolder(String path, boolean fromBack) {
        if (fromBack && cacheHelper.contains(path)) {
            folderView.showDropboxFiles(path, true, cacheHelper.load(path));
            return true;
        }

        if (MyUtils.noInternet()) return false;

        retryCount++;
        // The client is read at call time, so it is whichever client restoreToken or
        // setAccessToken last initialized.
        listTask = new DropboxLoadFolderTask(context, DropboxClientProvider.getClient(), new DropboxLoadFolderTask.DropboxLoadFolderCallback() {
            @Override
            public void onResult(ListFolderResult result) {
                // Fresh results are shown with the back flag false, and retryCount is reset.
                folderView.showDropboxFiles(path, false, result.getEntries());
                retryCount = 0;
            }

            @Override
            public void onError(Exception e) {
                // On error the dialog is closed and onLoadFailed shows an empty list for path.
                FileUtils2.dismissProgressDialog();
                onLoadFailed(path, e);
            }
        });
        listTask.execute(path);
        return true;
    }

    public void uploadFiles(String folderPath, List<String> filePaths) {
        if (MyUtils.noInternet()) return;

        CloudFileUpload uploadParams = new CloudFileUpload();
        // Dropbox uploads are addressed by remote folder path rather than by a folder id.
        uploadParams.remote_folder_path = folderPath;
        uploadParams.paths = filePaths;
        uploadParams.type = "DROPBOX";
        CloudTransferManager.startUploadService(context, uploadParams);
    }

    /**
     * Lists path for the given listener rather than for folderView.
     */
    public void fetchFolder(String path, CloudFolderListener listener) {
        DropboxListFolderTask folderTask = new DropboxListFolderTask(context, path, DropboxClientProvider.getClient(), listener);
        folderTask.execute();
    }

    public void createFolder(String targetFolderID, String folderName) {
        // The new folder path is the target and the name joined with a slash, so /Photos and Trips
        // give /Photos/Trips.
        new DropboxCreateFolderTask(context, DropboxClientProvider.getClient(), new DropboxCreateFolderTask.DropboxCreateFolderCallback() {
            @Override
            public void onSuccess() {
                folderView.setListMode(true);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showShort(R.string.message_create_folder_failed);
            }
        }).execute(targetFolderID + "/" + folderName);
    }

    /**
     * Each write operation follows one pattern: on success folderView.setListMode(true), on
     * failure a short toast naming the operation.
     */
    public void moveItems(String targetFolderPath, List<String> filePaths) {
        new DropboxMoveTask(context, targetFolderPath, filePaths, DropboxClientProvider.getClient(), new DropboxMoveTask.DropboxMoveCallback() {
            @Override
            public void onSuccess() {
                folderView.setListMode(true);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showShort(R.string.message_move_failed);
            }
        }).execute();
    }

    public void copyItems(String targetFolderPath, List<String> filePaths) {
        new DropboxCopyTask(context, targetFolderPath, filePaths, DropboxClientProvider.getClient(), new DropboxCopyTask.DropboxCopyCallback() {
            @Override
            public void onSuccess() {
                folderView.setListMode(true);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showShort(R.string.message_copy_failed);
            }
        }).execute();
    }

    /**
     * A rename is a move from fromPath to toPath, and the caller supplies both full paths.
     */
    public void renameItem(String fromPath, String toPath) {
        new MoveFileTask(context, DropboxClientProvider.getClient(), new MoveFileTask.MoveListener() {
            @Override
            public void onSuccess() {
                folderView.setListMode(true);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showShort(R.string.message_rename_failed);
            }
        }).execute(fromPath, toPath);
    }

    /**
     * Besides id and name, the request carries path_lower, size and rev from the metadata. The
     * file goes to the cache path from getLocalPath.
     */
    private void queueDownload(FileMetadata metadata, String action_when_done) {
        if (MyUtils.noInternet()) return;

        CloudFileDownload downloadParams = new CloudFileDownload();
        downloadParams.file_id = metadata.getId();
        downloadParams.file_name = metadata.getName();
        downloadParams.path_lower = metadata.getPathLower();
        downloadParams.fileSize = metadata.getSize();
        downloadParams.local_path = getLocalPath(metadata);
        downloadParams.rev = metadata.getRev();
        downloadParams.type = "DROPBOX";
        downloadParams.action_when_done = action_when_done;
        CloudTransferManager.startDownloadService(context, downloadParams);
    }

    /**
     * The whole path array is passed to a single DropboxDeleteTask execution.
     */
    public void deleteItems(String[] filePaths) {
        new DropboxDeleteTask(context, DropboxClientProvider.getClient(), new DropboxDeleteTask.DropboxDeleteCallback() {
            @Override
            public void onSuccess() {
                folderView.setListMode(true);
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showShort(R.string.message_delete_failed);
            }
        }).execute(filePaths);
    }

    public String getLocalPath(FileMetadata metadata) {
        return FileUtils2.buildCachePath(context, "DROPBOX", metadata.getId(), metadata.getName());
    }

    /**
     * The exception is not inspected: each failure shows path as an empty listing with the back
     * flag true.
     */
    private void onLoadFailed(String path, final Exception e) {
        folderView.showDropboxFiles(path, true, new ArrayList<>());
    }

    /**
     * Shows a wait dialog, clears the flag, restores the token, then loads the account on the
     * thread pool. Both the success path and the error path close the dialog.
     */
    public void finishAuth() {
        if (authStarted) {
            FileUtils2.showLoading(context, context.getString(R.string.lbl_please_wait));
            authStarted = false;
            restoreToken();
            new AccountInfoTask(DropboxClientProvider.getClient(), new AccountInfoTask.AccountListener() {
                @Override
                public void onAccountLoaded(FullAccount account) {
                    // The display name and email become a DROPBOX account for the callback, which
                    // may be null.
                    UserAccount userAccount = new UserAccount("DROPBOX", account.getName().getDisplayName(), account.getEmail());
                    if (callback != null) {
                        callback.onAccountAdded(userAccount);
                    }
                    FileUtils2.dismissProgressDialog();
                }

                @Override
                public void onError(Exception e) {
                    FileUtils2.dismissProgressDialog();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void downloadFile(FileMetadata fileItem, String action_when_done) {
        queueDownload(fileItem, action_when_done);
    }

    /**
     * Returns folder plus name, joined with one slash, only when its canonical form is strictly
     * inside the canonical folder. Names such as ../x or . give null, and so does an IOException.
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

    /**
     * Batch download into the user's download folder. Names rejected by buildDownloadPath are
     * skipped, and a single request wrapping the list is started even if the list ends up empty.
     */
    public void downloadFiles(List<FileMetadata> fileList) {
        if (MyUtils.noInternet()) return;

        List<CloudFileDownload> list = new ArrayList<>();
        for (FileMetadata metadata : fileList) {
            // The download folder setting is read again for each file inside the loop.
            String downloadFolderPath = AppSettings.getDownloadPath(context);
            String localPath = buildDownloadPath(downloadFolderPath, metadata.getName());
            if (localPath == null) continue;
            CloudFileDownload downloadParams = new CloudFileDownload();
            downloadParams.file_id = metadata.getId();
            downloadParams.file_name = metadata.getName();
            downloadParams.path_lower = metadata.getPathLower();
            downloadParams.fileSize = metadata.getSize();
            downloadParams.local_path = localPath;
            downloadParams.rev = metadata.getRev();
            downloadParams.type = "DROPBOX";
            downloadParams.action_when_done = "";
            list.add(downloadParams);
        }

        CloudFileDownload downloadParams = new CloudFileDownload();
        downloadParams.type = "DROPBOX";
        downloadParams.action_when_done = "";
        downloadParams.listFiles = list;
        CloudTransferManager.startDownloadService(context, downloadParams);
    }
}
