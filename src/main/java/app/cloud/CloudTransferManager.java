/*
 * Process-wide singleton that keeps two in-memory FIFO queues of cloud transfers, one for
 * downloads and one for uploads. Each item is queued as a string key built from its type and
 * remote identifiers, and the key maps to the full object. startNextDownload and startNextUpload
 * take the head key and start the service for that type, with at most one active transfer of each
 * kind. The services report back through onDownloadFinished and onUploadFinished, which free the
 * slot, drop the map entry, show toasts and notifications, and send refresh broadcasts. The class
 * also persists the type of the current download through SPUtils, holds a shared OneDrive client
 * reference that loginOneDrive fills, and sets up Dropbox and Box.
 */
package app.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.cloud.dropbox.DropboxClientProvider;

import app.cloud.util.FileNotifications;

import com.app.resource.controller.models.CloudFileDownload;
import com.app.resource.controller.models.CloudFileUpload;
import com.app.resource.controller.onedrive.DefaultCallback;
import com.app.resource.services.UDCloudService;
import com.app.resource.services.download.DownloadBoxFileService;
import com.app.resource.services.download.DownloadDropBoxFileService;
import com.app.resource.services.download.DownloadGoogleFileService;
import com.app.resource.services.download.DownloadOneDriveFileService;
import com.app.resource.services.upload.UploadFileBoxService;
import com.app.resource.services.upload.UploadFileDropBoxService;
import com.app.resource.services.upload.UploadFileGoogleDriveService;
import com.app.resource.services.upload.UploadFileOneDriveService;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SPUtils;
import com.box.androidsdk.content.BoxConfig;
import com.google.android.utils.MyUtils;
import com.onedrive.sdk.authentication.ADALAuthenticator;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class CloudTransferManager {
    private static CloudTransferManager instance;

    /**
     * The queue order lives in pendingDownloads and the objects live in downloadMap. A key leaves
     * the list when its download starts, but its map entry stays until onDownloadFinished, so a
     * running item can be queued again under the same key.
     */
    private ArrayList<String> pendingDownloads = new ArrayList<>();
    private Map<String, CloudFileDownload> downloadMap = new HashMap<>();

    private ArrayList<String> pendingUploads = new ArrayList<>();
    private Map<String, CloudFileUpload> uploadMap = new HashMap<>();

    /**
     * Incremented in startNextDownload and decremented in onDownloadFinished. The ">= 1" check
     * there limits downloads to one at a time. isIdle treats any value of zero or less as idle.
     */
    private int activeDownloads = 0;
    private int activeUploads = 0;

    /**
     * Set only through setContext and null until then. It is used for the item-count strings in
     * onDownloadFinished, for the OneDrive login callback and for linkDropbox.
     */
    private Context context;

    /**
     * Starts as an empty reference. setOneDriveClient can swap in a different reference object,
     * and loginOneDrive then stores its client in that one.
     */
    private AtomicReference<IOneDriveClient> oneDriveClientRef = new AtomicReference<>();

    public static CloudTransferManager getInstance() {
        if (instance == null) {
            instance = new CloudTransferManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The limit counts only queued keys, not the active download. For example, with 10 keys
     * pending the 11th item is rejected. Toasts appear only when action_when_done is exactly the
     * empty string, and a null value behaves like a non-empty one. A duplicate key is ignored with
     * no broadcast and no toast.
     */
    public void queueDownload(Context context, CloudFileDownload download) {
        if (pendingDownloads.size() >= 10) {
            // The text reads "<down label> 10 <maximum label>". trim removes stray outer spaces
            // when a label is blank.
            String noti =context.getString(R.string.lbl_app_supports_down)+" " +10+" "+context.getString(R.string.lbl_app_supports_up_down_maximum);
            if ("".equals(download.action_when_done)) {
                ToastUtils.showShort(noti.trim());
            }
            return;
        }

        String key = downloadKey(download);

        if (!pendingDownloads.contains(key)) {
            pendingDownloads.add(key);
            downloadMap.put(key, download);
            sendDownloadAddedBroadcast(context);
            if ("".equals(download.action_when_done)) {
                // A null listFiles means a single file, and the toast names it. Otherwise a
                // generic multi-file message is shown.
                if (download.listFiles == null) {
                    ToastUtils.showShort(context.getString(R.string.lbl_start_download) + " " + download.file_name);
                } else {
                    ToastUtils.showShort(R.string.message_start_download_multi_file);
                }
            }
        }
    }


    /**
     * Puts the item at the head so it starts next. It skips the size limit, the broadcast and the
     * toasts. If the key is already queued, nothing changes, including its position and its map
     * entry.
     */
    public void queueDownloadFirst(Context context, CloudFileDownload download) {
        String key = downloadKey(download);

        if (!pendingDownloads.contains(key)) {
            pendingDownloads.add(0, key);
            downloadMap.put(key, download);
        }
    }

    /**
     * Returns with no state change while a download is active, when there is no connection, or
     * when the queue is empty. Otherwise it claims the slot, takes the head key and sends the
     * receiver and the download to the service that matches download.type.
     */
    public void startNextDownload(Context context, UDCloudService.DownloadResultReceiver receiver) {
        if (activeDownloads >= 1) return;
        if (MyUtils.noInternet() || pendingDownloads.isEmpty()) return;

        activeDownloads++;

        String key = pendingDownloads.get(0);
        pendingDownloads.remove(0);

        Intent intent;
        if (downloadMap.containsKey(key)) {
            CloudFileDownload download = downloadMap.get(key);

            intent = new Intent();
            intent.putExtra("com.topdev.filemanager.RECEIVER", receiver);
            intent.putExtra("CLOUD_FILE_DOWNLOAD", download);
            if (download.type.equals("GOOGLE_DRIVE")) {
                intent.setClass(context, DownloadGoogleFileService.class);
                context.startService(intent);
            }
            if (download.type.equals("ONE_DRIVE")) {
                    intent.setClass(context, DownloadOneDriveFileService.class);
                    context.startService(intent);
            }
            if (download.type.equals("DROPBOX")) {
                intent.setClass(context, DownloadDropBoxFileService.class);
                context.startService(intent);
            }
            if (download.type.equals("BOX")) {
                intent.setClass(context, DownloadBoxFileService.class);
                context.startService(intent);
            }
        }
    }

    public int getPendingDownloadCount() {
        return pendingDownloads.size();
    }

    /**
     * Uploads are limited to 5 queued keys. The overflow toast is always shown here, unlike the
     * download case. Duplicate keys are ignored silently.
     */
    public void queueUpload(Context context, CloudFileUpload upload) {
        if (pendingUploads.size() >= 5) {
            String noti =context.getString(R.string.lbl_app_supports_up)+" " +5+" "+context.getString(R.string.lbl_app_supports_up_down_maximum);
            ToastUtils.showShort(noti.trim());
            return;
        }

        String key = uploadKey(upload);

        if (!pendingUploads.contains(key)) {
            pendingUploads.add(key);
            uploadMap.put(key, upload);
            sendUploadAddedBroadcast(context);
        }
    }

    /**
     * Same head-insert behavior as queueDownloadFirst: no limit, no broadcast, and no change if
     * the key is already queued.
     */
    public void queueUploadFirst(Context context, CloudFileUpload upload) {
        String key = uploadKey(upload);

        if (!pendingUploads.contains(key)) {
            pendingUploads.add(0, key);
            uploadMap.put(key, upload);
        }
    }


    /**
     * Follows the same steps as startNextDownload: one active upload at most, the head key is
     * removed, and the service is chosen by upload.type. ONE_DRIVE is the exception and is handled
     * below.
     */
    public void startNextUpload(Context context, UDCloudService.UploadResultReceiver receiver) {

        if (activeUploads >= 1) return;

        if (MyUtils.noInternet() || pendingUploads.isEmpty()) return;

        activeUploads++;

        String key = pendingUploads.get(0);
        pendingUploads.remove(0);

        Intent intent;
        if (uploadMap.containsKey(key)) {

            CloudFileUpload upload = uploadMap.get(key);
            intent = new Intent();
            intent.putExtra("com.topdev.filemanager.RECEIVER", receiver);
            intent.putExtra("CLOUD_FILE_UPLOAD", upload);
            if (upload.type.equals("GOOGLE_DRIVE")) {
                intent.setClass(context, UploadFileGoogleDriveService.class);
                context.startService(intent);
            }
            if (upload.type.equals("ONE_DRIVE")) {
                // Put the upload back in front and log in when no client is set; nothing is running
                if (getOneDriveClient() == null) {
                    pendingUploads.add(0, key);
                    activeUploads--;
                    // The login finishes asynchronously. The upload starts only on a later
                    // startNextUpload call, after the login callback has set the client.
                    loginOneDrive();
                    return;
                }
                intent.setClass(context, UploadFileOneDriveService.class);
                context.startService(intent);
            }
            if (upload.type.equals("DROPBOX")) {
                intent.setClass(context, UploadFileDropBoxService.class);
                context.startService(intent);
            }
            if (upload.type.equals("BOX")) {
                intent.setClass(context, UploadFileBoxService.class);
                context.startService(intent);
            }
        }

    }
    public int getPendingUploadCount() {
        return pendingUploads.size();
    }

    public boolean isQueueEmpty() {
        return pendingDownloads.isEmpty() && pendingUploads.isEmpty();
    }

    /**
     * True only when both queues are empty and neither counter is above zero.
     */
    public boolean isIdle() {
        return isQueueEmpty() && activeDownloads <= 0 && activeUploads <= 0;
    }

    /**
     * The key has the form "TYPE-identifier". Google Drive and Box use file_id, OneDrive uses
     * file_url and Dropbox uses path_lower. For example, GOOGLE_DRIVE with file_id "abc" gives
     * "GOOGLE_DRIVE-abc". An unknown type gives "TYPE-", and a null identifier is appended as
     * "null".
     */
    private String downloadKey(CloudFileDownload download) {
        StringBuilder builder = new StringBuilder();
        builder.append(download.type).append("-");
        if (download.type.equals("GOOGLE_DRIVE") || download.type.equals("BOX")) {
            builder.append(download.file_id);
        }
        if (download.type.equals("ONE_DRIVE")) {
            builder.append(download.file_url);
        }
        if (download.type.equals("DROPBOX")) {
            builder.append(download.path_lower);
        }

        return builder.toString().trim();
    }
    /**
     * Stored in shared preferences under "CURRENT_DOWNLOAD_CLOUD", so unlike the queues it
     * survives a process restart. hasCurrentDownload counts an empty value as no download, and
     * clearCurrentDownload writes "" instead of removing the key.
     */
    public void setCurrentDownload(String type) {
        SPUtils.getInstance().put("CURRENT_DOWNLOAD_CLOUD", type);
    }
    public boolean hasCurrentDownload() {
        return !SPUtils.getInstance().getString("CURRENT_DOWNLOAD_CLOUD", "").isEmpty();
    }

    public void clearCurrentDownload() {
        SPUtils.getInstance().put("CURRENT_DOWNLOAD_CLOUD", "");
    }


    public String getCurrentDownload() {
        return SPUtils.getInstance().getString("CURRENT_DOWNLOAD_CLOUD", "");
    }


    /**
     * The key is built from the type, the destination for that type and the source uri. For
     * example, BOX with folder_id "f1" and uri "u" gives "BOX-f1-u". The same file sent to two
     * folders therefore gets two keys. String.valueOf turns a null uri into "null".
     */
    private String uploadKey(CloudFileUpload upload) {
        StringBuilder builder = new StringBuilder();
        builder.append(upload.type);
        if (upload.type.equals("GOOGLE_DRIVE") || upload.type.equals("BOX")) {
            builder.append("-").append(upload.folder_id);
        }
        if (upload.type.equals("ONE_DRIVE")) {
            builder.append("-").append(upload.item_id);
        }
        if (upload.type.equals("DROPBOX")) {
            builder.append("-").append(upload.remote_folder_path);
        }
        builder.append("-").append(String.valueOf(upload.uri));

        return builder.toString().trim();
    }


    /**
     * The slot is freed first, so it is released even when resultData is null. The map entry is
     * removed only if the same key has not been queued again, so a re-queued item keeps its
     * object.
     */
    public void onDownloadFinished(Context context, int resultCode, Bundle resultData) {
        activeDownloads--;

        if (resultData == null) return;
        CloudFileDownload download = null;

        if (resultData.containsKey("CLOUD_FILE_DOWNLOAD")) {
            download = (CloudFileDownload) resultData.get("CLOUD_FILE_DOWNLOAD");
        }

        if (download != null) {
            if (downloadMap.containsKey(downloadKey(download))) {
                onDownloadStarted(context, download.file_name);
            }

            if (!pendingDownloads.contains(downloadKey(download)))
                downloadMap.remove(downloadKey(download));
        }

        // A resultCode of 0 is the success path. With a list of 3 files the text is "3 <items
        // label> <downloaded label>" and is posted as a notice. With a list of 1 file, the
        // notification uses that file's local_path. A single download reads its path from the
        // FILE_DOWNLOADED extra. The item labels come from this.context, not from the argument.
        // Any exception here, such as a missing FILE_DOWNLOADED extra, ends the block and no toast
        // is shown.
        if (resultCode == 0 && download != null) {
            try {
                StringBuilder builder = new StringBuilder();
                if (download.listFiles == null) {
                    builder.append(download.file_name);
                    builder.append(" ");
                    builder.append(context.getString(R.string.lbl_has_been_download));

                    String filePath = ((File)resultData.getSerializable("FILE_DOWNLOADED")).getAbsolutePath();
                    FileNotifications.showDownloadSuccess(context, filePath, download);
                } else {
                    int size = download.listFiles.size();
                    if (size == 1) {
                        builder.append(size);
                        builder.append(" ");
                        builder.append(this.context.getString(R.string.lbl_item));
                        builder.append(" ");
                        builder.append(context.getString(R.string.lbl_has_been_download));

                        FileNotifications.showDownloadSuccess(context, download.listFiles.get(0).local_path, download.listFiles.get(0));
                    } else {
                        builder.append(size);
                        builder.append(" ");
                        builder.append(this.context.getString(R.string.lbl_items));
                        builder.append(" ");
                        builder.append(context.getString(R.string.lbl_has_been_download));

                        FileNotifications.showNotice(context, builder.toString());
                    }
                }
                
                ToastUtils.showShort(builder.toString());



            } catch (Exception e) {
            }
        }
        // A resultCode of 1 is the failure path. The error text comes from the service's bundle
        // and is shown only when it is present.
        if (resultCode == 1) {

            if (resultData.containsKey("MSG_UP_DOWN_CLOUD_ERROR")) {
                ToastUtils.showShort(resultData.getString("MSG_UP_DOWN_CLOUD_ERROR"));
            }

            MyUtils.noInternet();
        }

        // Sent for every outcome once resultData is non-null, so the cloud file list refreshes
        // after both success and failure.
        sendRefreshBroadcast(context);

    }

    private void onDownloadStarted(Context context, String filePath) {

    }

    /**
     * Mirrors onDownloadFinished when freeing the slot and cleaning up the map. No list refresh is
     * sent on failure, and on success the refresh carries the uploaded item.
     */
    public void onUploadFinished(Context context, int resultCode, Bundle resultData) {
        activeUploads--;

        if (resultData == null) return;
        CloudFileUpload upload = null;
        if (resultData != null && resultData.containsKey("CLOUD_FILE_UPLOAD")) {
            upload =(CloudFileUpload) resultData.get("CLOUD_FILE_UPLOAD");
        }

        if (upload != null) {
            if (uploadMap.containsKey(uploadKey(upload)) && !pendingUploads.contains(uploadKey(upload)))
                uploadMap.remove(uploadKey(upload));
        }


        if (resultCode == 0) {
            try {
                ToastUtils.showShort(""+context.getString(R.string.txt_upload_success));
                FileNotifications.showUploadSuccess(context, upload);
                sendUploadRefreshBroadcast(context, upload);
            } catch (Exception e) {
            }
        }
        if (resultCode == 1) {

            // The null-context check applies only on the failure path. The success path uses
            // context inside the try block.
            if (context == null) return;
            
            if (resultData != null && resultData.containsKey("MSG_UP_DOWN_CLOUD_ERROR")) {
                ToastUtils.showShort(resultData.getString("MSG_UP_DOWN_CLOUD_ERROR"));
            }
        }
    }

    /**
     * The "added" broadcasts and sendRefreshBroadcast go out by action only.
     * sendUploadRefreshBroadcast also calls setPackage, which limits delivery to this app's
     * package.
     */
    private void sendDownloadAddedBroadcast(Context context) {
        Intent intent = new Intent("com.topdev.filemanager.RECEIVER_UPDATE_DOWNLOAD_FILE");
        intent.putExtra("CLOUD_FILE_DOWNLOAD_ADDED", "CLOUD_FILE_DOWNLOAD_ADDED");
        context.sendBroadcast(intent);
    }

    private void sendUploadAddedBroadcast(Context context) {
        Intent intent = new Intent("com.topdev.filemanager.RECEIVER_UPDATE_UPLOAD_FILE");
        intent.putExtra("CLOUD_FILE_UPLOAD_ADDED", "CLOUD_FILE_UPLOAD_ADDED");
        context.sendBroadcast(intent);
    }

    private void sendRefreshBroadcast(Context context) {
        if (context == null) return;
        Intent intent = new Intent("com.topdev.filemanager.RECEIVER_REFRESH_LIST_FILE_CLOUD");
        intent.putExtra("NOTIFY_DATA_SET_CHANGED", "NOTIFY_DATA_SET_CHANGED");
        context.sendBroadcast(intent);
    }
    
    private void sendUploadRefreshBroadcast(Context context, CloudFileUpload upload) {
        Intent intent = new Intent("com.topdev.filemanager.RECEIVER_REFRESH_LIST_FILE_CLOUD");
        intent.putExtra("REFRESH_LIST_FILE", "REFRESH_LIST_FILE");
        intent.putExtra("CLOUD_FILE_UPLOAD", upload);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Static entry point that needs no instance. It shows an uploading toast and then starts
     * UDCloudService with the upload and an "UPLOAD_FILE" marker extra whose value repeats its
     * key.
     */
    public static void startUploadService(Context context, CloudFileUpload upload) {
        ToastUtils.showShort(R.string.lbl_uploading);
        Intent uploadIntent = new Intent(context, UDCloudService.class);
        uploadIntent.putExtra("UPLOAD_FILE", "UPLOAD_FILE");
        uploadIntent.putExtra("CLOUD_FILE_UPLOAD", upload);
        context.startService(uploadIntent);
    }

    /**
     * Same as startUploadService but for downloads, with a "DOWNLOAD_FILE" marker and no toast.
     */
    public static void startDownloadService(Context context, CloudFileDownload download) {
        Intent downIntent = new Intent(context, UDCloudService.class);
        downIntent.putExtra("DOWNLOAD_FILE", "DOWNLOAD_FILE");
        downIntent.putExtra("CLOUD_FILE_DOWNLOAD", download);
        context.startService(downIntent);
    }


    /**
     * Replaces the reference object itself, not its value. A caller that keeps the same
     * AtomicReference will see clients stored by later logins. Passing null makes
     * getOneDriveClient return null.
     */
    public void setOneDriveClient(final AtomicReference<IOneDriveClient> oneDriveClient) {
        this.oneDriveClientRef = oneDriveClient;
    }

    public IOneDriveClient getOneDriveClient() {
        if (this.oneDriveClientRef == null) return null;
        return this.oneDriveClientRef.get();
    }

    /**
     * A successful login stores the new client in the shared reference. A failure is ignored, so
     * the reference keeps its previous value, and the next OneDrive upload attempt finds no client
     * and calls this method again.
     */
    public synchronized void loginOneDrive() {
        final ICallback<IOneDriveClient> callback = new DefaultCallback<IOneDriveClient>(this.context) {
            @Override
            public void success(IOneDriveClient iOneDriveClient) {
                oneDriveClientRef.set(iOneDriveClient);
            }

            @Override
            public void failure(ClientException ex) {
            }
        };

        final IClientConfig config = createOneDriveConfig();
        new OneDriveClient.Builder()
                .fromConfig(config)
                .loginAndBuildClient(null, callback);
    }

    /**
     * Builds a config with both an MSA and an ADAL authenticator. The MSA one requests read-write,
     * app-folder and offline-access scopes, and SDK logging is set to Debug.
     */
    private IClientConfig createOneDriveConfig() {
        final IClientConfig mClientConfig = DefaultClientConfig.createWithAuthenticators(
                new MSAAuthenticator() {
                    @Override
                    public String[] getScopes() {
                        return new String[] {"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
                    }

                    @Override
                    public String getClientId() {
                        return "YOUR_ONEDRIVE_CLIENT_ID";
                    }
                },
                new ADALAuthenticator() {
                    @Override
                    protected String getRedirectUrl() {
                        return "https://localhost";
                    }

                    @Override
                    public String getClientId() {
                        return "YOUR_ONEDRIVE_CLIENT_ID";
                    }
                }
        );
        mClientConfig.getLogger().setLoggingLevel(LoggerLevel.Debug);
        return mClientConfig;
    }


    /**
     * Reads the stored token under "dropbox-access-token", with an empty default, and initializes
     * DropboxClientProvider with the context set through setContext.
     */
    public void linkDropbox(final Context context) {
        String token = SPUtils.getInstance().getString("dropbox-access-token", "");
        DropboxClientProvider.init(this.context, token);
    }
    
    /**
     * Writes static BoxConfig fields, so the settings apply to all Box SDK use in the process
     * after this call.
     */
    public void configureBox() {
        BoxConfig.IS_LOG_ENABLED = true;
        BoxConfig.CLIENT_ID = "YOUR_BOX_CLIENT_ID";
        BoxConfig.CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";
        BoxConfig.REDIRECT_URL = "https://app.box.com";
    }
}
