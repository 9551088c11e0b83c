/*
 * Reacts to package install and removal broadcasts when cleaning of associated app data is
 * enabled. On install it stores the package name and label. On removal it finds folders that
 * appear to belong to the app and lists them in an overlay dialog with checkboxes. Clean deletes
 * the selected folders on a background DeleteFilesTask. Every button closes the dialog and calls
 * stopObserving, which BackKeyListener also calls.
 */
package com.app.resource.uninstaller;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.files.util.FileOperations;
import app.cloud.util.AppDataPermissionUtils;
import app.cloud.util.AppInfo;
import app.cloud.util.PermissionHelper;
import app.cloud.util.StorageConstants;
import app.cloud.util.FileUtils2;

import com.app.resource.activities.main.MainActivity;
import com.app.resource.adapters.AppDataAdapter;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.observer.ObserverService;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UninstallIntentReceiver extends BroadcastReceiver {

    private void showAppDataDialog(final Context context, String pkgName, final String appName) {

        // The dialog is a system overlay shown from a receiver, so it needs overlay permission.
        // Without it, or when AppDataPermissionUtils reports the feature as blocked, the method
        // returns silently.
        if (!PermissionHelper.getInstance().hasOverlayPermission(context)) {
            return;
        }

        if (AppDataPermissionUtils.isBlocked(context)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_dialog_appdata_file, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Button cleanButton = view.findViewById(R.id.button_clean);

        // The folder search runs on the main thread, as onReceive does. When it finds nothing, no
        // dialog is built.
        List<FileInfo> listSelectedFiles = findAppDataFiles(context, pkgName, appName);

        if (listSelectedFiles.isEmpty()) {
            return;
        }

        final AppDataAdapter adapter = new AppDataAdapter(context, listSelectedFiles, new AppDataAdapter.SelectionListener() {
            @Override
            public void onSelectionCountChanged(final int selectedCount) {
                // Clean is enabled and shown in the accent colour only while at least one row is
                // selected.
                if (selectedCount == 0) {
                    cleanButton.setEnabled(false);
                    cleanButton.setTextColor(context.getResources().getColor(R.color.gray));
                } else {
                    cleanButton.setEnabled(true);
                    cleanButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
                }
            }
        });

        boolean needScroll = false;
        // With more than three entries the list gets a fixed height of 200 dp and scrolls, for
        // example 200 * 2.0 density = 400 px. With three or fewer entries it sizes to its content.
        if (listSelectedFiles.size() > 3) {
            needScroll = true;
        }

        final RecyclerView recyclerView = view.findViewById(R.id.list_file);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);

        if (needScroll) {
            layoutManager.setAutoMeasureEnabled(false);

            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int fixedDialogHeight = (int) (200 * displayMetrics.density);
            layoutParams.height = fixedDialogHeight;
            recyclerView.setLayoutParams(layoutParams);
        } else {
            layoutManager.setAutoMeasureEnabled(true);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.app_name);

        // One listener serves all three buttons, and each dismisses the dialog and calls
        // stopObserving. Only Clean deletes, and it uses the adapter's selection at the moment of
        // the click.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                stopObserving(context);

                Intent intentMain = new Intent(context, MainActivity.class);
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                int viewId = v.getId();
                if (viewId == R.id.button_clean) {
                    List<FileInfo> listDeleteFiles = adapter.getSelectedItems();
                    cleanFiles(context, listDeleteFiles);
                }
            }
        };
        view.findViewById(R.id.more_files).setOnClickListener(onClickListener);
        view.findViewById(R.id.button_cancel).setOnClickListener(onClickListener);
        view.findViewById(R.id.button_clean).setOnClickListener(onClickListener);

        CheckBox cbDontShowAgain = view.findViewById(R.id.cb_dont_show_again);
        // The inverse of the checkbox is stored. Checking "don't show again" writes false to the
        // key that onReceive reads, so later removals return early.
        cbDontShowAgain.setOnCheckedChangeListener((buttonView, isChecked) -> SPUtils.getInstance().put("clean_associated_app_data", !isChecked));

        dialog.setContentView(view);

        // From Android 8.0 (API 26) overlay windows must use TYPE_APPLICATION_OVERLAY. Older
        // versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        // Neither an outside touch nor a single Back press closes the dialog. Back goes to
        // BackKeyListener, which needs a second press.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BackKeyListener(this, context));

        // show can throw when the overlay window cannot be added. The exception is swallowed so
        // onReceive still returns normally.
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        boolean isPackageUpdated = intent.getAction().equals("android.intent.action.PACKAGE_REPLACED");

        if (!isPackageUpdated) {
            // Ignore the intent if we are in the process of replacing a package.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                return;
            }
        }

        // When the key has never been stored, the feature is on below Android 8.0 and off from 8.0
        // onward. The dialog checkbox writes the same key.
        boolean isCleanAssociatedData = SPUtils.getInstance().getBoolean("clean_associated_app_data", Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
        if (!isCleanAssociatedData) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            final String pkgName = getPackageFromIntent(intent);
            String appName = AppInfo.getAppLabel(context, pkgName);
            // On install, the package name and label are saved through the application helper. On
            // removal the name comes from AppInfo.getAppNameFromCache rather than from the
            // installed package.
            BaseApplication.getInstance().getHelper().saveAppData(pkgName, appName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            final String pkgName = getPackageFromIntent(intent);
            String appName = AppInfo.getAppNameFromCache(pkgName);
            showAppDataDialog(context, pkgName, appName);
        }
    }

    void stopObserving(Context context) {
        // Uses the same default rule as the clean flag. The stop action goes to ObserverService
        // only when new-file notifications are off.
        boolean isNotifyNewFile = SPUtils.getInstance().getBoolean("notify_new_file", Build.VERSION.SDK_INT < Build.VERSION_CODES.O);

        if (!isNotifyNewFile) {
            ObserverService.sendAction(context, "com.topdev.filemanager.stop_observe_uninstall");
        }
    }

    private void cleanFiles(Context context, List<FileInfo> selectedItems) {
        if (selectedItems.size() == 0) {
            return;
        }
        // The selection is copied into an array because DeleteFilesTask takes its files as
        // varargs.
        new DeleteFilesTask(context).execute(selectedItems.toArray(new FileInfo[selectedItems.size()]));
    }

    private List<FileInfo> findAppDataFiles(Context context, String pkgName, String appName) {
        // Entries come from three sources. Android/data/<pkg> on internal storage and, when a card
        // is present and access is granted, on the SD card are both preselected. Top-level storage
        // folders whose names match the package or app name are added unselected.
        List<FileInfo> listSelectedFiles = new ArrayList<>();
        // check Android/data on internal storage and SD card
        String path = FileUtils2.getExternalStoragePath();
        path = path + "/Android/data/" + pkgName;
        File appDataFolder = new File(path);
        if (appDataFolder.exists()) {
            FileInfo fileInfo = new FileInfo(path, appDataFolder.getName());
            fileInfo.setSizeFile(FileOperations.getPathSize(path));
            fileInfo.setSelectItem(true);
            fileInfo.isDirectory = true;
            listSelectedFiles.add(fileInfo);
        }

        if (FileUtils2.hasSdCard(context)) {
            boolean hasPermission = FileOperations.hasSdCardAccess(context);
            if (hasPermission) {
                path = FileUtils2.getSdCardPath(context);
                path = path + "/Android/data/" + pkgName;
                File sdCardAppData = new File(path);
                if (sdCardAppData.exists()) {
                    FileInfo fileInfo = new FileInfo(path, sdCardAppData.getName());
                    fileInfo.setSizeFile(FileOperations.getPathSize(path));
                    fileInfo.setSelectItem(true);
                    fileInfo.isDirectory = true;
                    listSelectedFiles.add(fileInfo);
                }
            }
        }
        List<FileInfo> fileInfoList = new ArrayList<>();
        File externalStorage = new File(FileUtils2.getExternalStoragePath());
        // listFiles returns null when the path cannot be listed. In that case no top-level folders
        // are collected.
        if (externalStorage.listFiles() != null) {
            if (externalStorage.listFiles().length > 0) {
                File[] files = externalStorage.listFiles();
                FileInfo fileInfo = null;
                for (final File file : files) {
                    if (file.isDirectory()) {
                        fileInfo = new FileInfo(file.getPath(), file.getName());
                        fileInfo.isDirectory = true;
                        fileInfoList.add(fileInfo);
                    }
                }
            }
        }

        for (FileInfo fileInfo : fileInfoList) {
            // A null pkgName, from an intent without data, makes containsAppName throw, and the
            // catch skips that folder.
            try {
                // Folders whose names exactly equal an entry in StorageConstants.standardFolders
                // (a case-sensitive comparison) are never offered.
                if (!isExcludedFolder(fileInfo.getName())) {
                    if (containsAppName(fileInfo.getName(), pkgName)) {
                        fileInfo.setSelectItem(false);
                        listSelectedFiles.add(fileInfo);
                    } else if (matchesFolderName(fileInfo.getName(), appName)) {
                        fileInfo.setSelectItem(false);
                        listSelectedFiles.add(fileInfo);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return listSelectedFiles;
    }

    private boolean containsAppName(String folderName, String pkgName) {
        // The folder name, with spaces removed and lowercased, must occur inside the package name.
        // For example, "Example" becomes "example", which matches "com.example.game". The package
        // name itself is not lowercased.
        folderName = folderName.replace(" ", "").toLowerCase();
        return pkgName.contains(folderName);
    }

    private boolean isExcludedFolder(String folderName) {
        for (String auxiliary : StorageConstants.standardFolders) {
            if (auxiliary.equals(folderName)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesFolderName(String folderName, String appName) {
        boolean result = false;

        try {
            // Both names lose their spaces and are lowercased. For example, folder "Game" becomes
            // "game", which is contained in "mygame" from "My Game", and its length is at least 2.
            // A null appName throws, is caught, and gives false.
            folderName = folderName.replace(" ", "").toLowerCase();
            appName = appName.replaceAll(" ", "").toLowerCase();
            if (appName.contains(folderName) && folderName.length() >= 2) {
                result = true;
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    private String getPackageFromIntent(Intent intent) {
        String pkg = null;
        Uri uri = intent.getData();
        if (uri != null) {
            // Package broadcasts carry a "package:<name>" URI, so the scheme-specific part is the
            // package name. The result is null when the intent has no data.
            pkg = uri.getSchemeSpecificPart();
        }
        return pkg;
    }

    private static class DeleteFilesTask extends AsyncTask<FileInfo, Void, Void> {
        /**
         * A weak reference, so the pending deletion does not keep the context reachable.
         */
        private WeakReference<Context> contextWeakReference;

        DeleteFilesTask(Context context) {
            this.contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(FileInfo... params) {
            Context context = contextWeakReference.get();
            FileOperations fileOperations = new FileOperations();
            for (FileInfo fileInfo : params) {
                File file = new File(fileInfo.getPath());
                fileOperations.deleteFile(context, file);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            Context context = contextWeakReference.get();
            // The success toast is shown after the loop over every selected entry has run.
            ToastUtils.showShort(R.string.txt_delete_success);
        }
    }
}
