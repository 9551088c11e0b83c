package app.files.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.cloud.util.CloudFileInfo;
import app.cloud.util.FileUtils;
import app.cloud.util.FileUtils2;
import app.cloud.util.MediaStoreHelper;
import app.cloud.util.OperationResult;
import app.recyclebin.RecycleBinManager;

import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.observer.ObserverService;
import com.app.resource.services.FileActionBroadcasts;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@SuppressLint({"DefaultLocale"})
public class FileOperations {

    public interface ProgressListener2 {
        void onProgress(int percent);
    }


    private ProgressListener2 listener;
    private FileChannel inChannel;
    private FileChannel outChannel;
    private long totalBytes = 0;
    private long copiedBytes = 0;
    private long lastPercent = 0;
    private volatile boolean cancelled = false;


    // Called from another thread. The volatile flag stops the chunked loops at their next read.
    // Closing the channels makes a transferTo running on the copying thread fail with an
    // AsynchronousCloseException, which the copy methods report as a failed copy.
    public void cancel() {
        cancelled = true;
        try {
            if (inChannel != null) {
                inChannel.close();
                inChannel = null;
            }
            if (outChannel != null) {
                outChannel.close();
                outChannel = null;
            }
        } catch (Exception unused) {
        }
    }

    public void setProgressListener(ProgressListener2 progressListener) {
        this.listener = progressListener;
        this.totalBytes = 0L;
        this.copiedBytes = 0L;
        this.lastPercent = 0L;
    }

    private void updateProgress() {
        ProgressListener2 progressListener = this.listener;
        if (progressListener != null) {
            try {
                // Integer percent of the running total, e.g. 1024 of 4096 bytes gives 25. A zero
                // total throws ArithmeticException, which is swallowed, so empty sources report no
                // progress.
                int percent = (int) ((this.copiedBytes * 100) / this.totalBytes);
                // Only rising values are passed on, so within one operation the listener sees each
                // percent at most once.
                if (((long) percent) > this.lastPercent) {
                    this.lastPercent = percent;
                    progressListener.onProgress(percent);
                }
            } catch (Exception unused) {
            }
        }
    }

    public OperationResult copyFile(Context context, File file, String str) {
        OperationResult operationResult;
        try {
            if (context == null) {
                return new OperationResult(false, "Context is NULL");
            }
            if (isSdCardPath(context, str) && Build.VERSION.SDK_INT >= 21 && !hasSdCardAccess(context)) {
                return new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
            }
            // Refuses when the destination string is the source path itself, e.g. copying /x/dir
            // with destination /x/dir.
            if (file.toString().length() <= str.length() && file.getAbsolutePath().startsWith(str)) {
                return new OperationResult(false, context.getString(R.string.message_copy_failed));
            }
            new File(str).exists();
            // Clears a cancel left over from an earlier operation on this instance.
            this.cancelled = false;
            if (file.isDirectory()) {
                if (this.listener != null) {
                    // Progress is tracked only with a listener. The total comes from a full
                    // recursive walk of the source before any byte is copied.
                    this.totalBytes = getFolderSize(file);
                    this.copiedBytes = 0L;
                    this.lastPercent = 0L;
                }
                operationResult = copyDirectory(context, file, str);
            } else {
                if (this.listener != null) {
                    this.totalBytes = file.length();
                    this.copiedBytes = 0L;
                    this.lastPercent = 0L;
                }
                operationResult = copyFileAny(context, file, str);
            }
            return operationResult;
        } catch (Exception unused) {
            return new OperationResult(false, context.getString(R.string.message_copy_failed));
        } finally {
            // The listener and counters last for one call. Every exit clears them, so a listener
            // must be set again before each operation.
            setProgressListener(null);
        }
    }

    public OperationResult copyFileAny(Context context, File file, String str) {
        try {
            // Builds the destination child with exactly one separator, e.g. "/x/" or "/x" with
            // "a.txt" both give "/x/a.txt".
            if (str.endsWith("/")) {
                ObserverService.untrackPath(context, str + file.getName());
            } else {
                ObserverService.untrackPath(context, str + "/" + file.getName());
            }
            this.cancelled = false;
            boolean isSdCardPath = isSdCardPath(context, str);
            // From API 21, SD card destinations are written through the stored TREE_URI grant
            // instead of java.io. Without a grant the copy stops here.
            if (isSdCardPath && Build.VERSION.SDK_INT >= 21) {
                return hasSdCardAccess(context) ? copyFileToTree(context, file, str) : new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
            }
            if (!file.exists()) {
                return new OperationResult(false, context.getString(R.string.lbl_file_does_not_exist));
            }
            // Creates the file if missing. FileOutputStream then truncates it, so on this branch
            // an existing file of the same name is overwritten.
            File file2 = new File(str, file.getName());
            file2.createNewFile();
            // With a listener, the copy runs in 1024-byte chunks so progress and the cancel flag
            // are checked per chunk. Without one, a single transferTo runs, which only cancel()
            // closing the channels can interrupt.
            if (this.listener != null) {
                FileInputStream fileInputStream = new FileInputStream(file);
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(bArr);
                    // On cancel the loop ends early and the partly written destination file is
                    // kept.
                    if (read == -1 || this.cancelled) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                    this.copiedBytes += read;
                    updateProgress();
                }
                fileInputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            } else {
                this.inChannel = new FileInputStream(file).getChannel();
                this.outChannel = new FileOutputStream(file2).getChannel();
                try {
                    FileChannel fileChannel = this.inChannel;
                    fileChannel.transferTo(0, fileChannel.size(), this.outChannel);
                    FileChannel fileChannel2 = this.inChannel;
                    // cancel() may already have closed and nulled these fields from another
                    // thread, hence the re-read and null check before each close.
                    if (fileChannel2 != null) {
                        fileChannel2.close();
                        this.inChannel = null;
                    }
                    FileChannel fileChannel3 = this.outChannel;
                    if (fileChannel3 != null) {
                        fileChannel3.close();
                        this.outChannel = null;
                    }
                } catch (Throwable th) {
                    FileChannel fileChannel4 = this.inChannel;
                    if (fileChannel4 != null) {
                        fileChannel4.close();
                        this.inChannel = null;
                    }
                    FileChannel fileChannel5 = this.outChannel;
                    if (fileChannel5 != null) {
                        fileChannel5.close();
                        this.outChannel = null;
                    }
                    throw th;
                }
            }
            MediaStoreHelper.addToMediaStore(context, file2.getAbsolutePath());
            return new OperationResult(true, context.getString(R.string.txt_copy_success));
        } catch (Exception e) {
            e.printStackTrace();
            return new OperationResult(false, context.getString(R.string.message_copy_failed));
        }
    }

    // Writes to the SD card through the stored TREE_URI grant, creating missing folders of the
    // destination path on the way.
    private OperationResult copyFileToTree(Context context, File file, String str) {
        try {
            androidx.documentfile.provider.DocumentFile a2 = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            String relativeTreePath = relativeTreePath(context, str);
            if (!relativeTreePath.isEmpty()) {
                // One step per segment below the SD card name, e.g. "Music/Live" takes two steps.
                // An empty relative path leaves the tree root as the target.
                for (String str2 : relativeTreePath.split("\\/")) {
                    androidx.documentfile.provider.DocumentFile child = a2.findFile(str2);
                    if (child == null) {
                        a2 = a2.createDirectory(str2);
                    } else {
                        a2 = child;
                    }
                }
            }
            androidx.documentfile.provider.DocumentFile b2 = a2.findFile(file.getName());
            // When findFile returns an entry for the file name, the copy ends with the exists message, so
            // this branch never writes over it.
            if (b2 != null) {
                return new OperationResult(false, context.getString(R.string.message_copy_file_exist_destination) + file.getName());
            }
            androidx.documentfile.provider.DocumentFile a3 = a2.createFile("*/*", file.getName());
            this.cancelled = false;
            if (this.listener != null) {
                FileInputStream fileInputStream = new FileInputStream(file);
                OutputStream openOutputStream = context.getContentResolver().openOutputStream(a3.getUri(), "w");
                byte[] bArr = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(bArr);
                    if (read == -1 || this.cancelled) {
                        break;
                    }
                    openOutputStream.write(bArr, 0, read);
                    this.copiedBytes += read;
                    updateProgress();
                }
                fileInputStream.close();
                openOutputStream.flush();
                openOutputStream.close();
            } else {
                FileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(a3.getUri(), "w").getFileDescriptor();
                this.inChannel = new FileInputStream(file).getChannel();
                this.outChannel = new FileOutputStream(fileDescriptor).getChannel();
                try {
                    FileChannel fileChannel = this.inChannel;
                    fileChannel.transferTo(0, fileChannel.size(), this.outChannel);
                    FileChannel fileChannel2 = this.inChannel;
                    if (fileChannel2 != null) {
                        fileChannel2.close();
                        this.inChannel = null;
                    }
                    FileChannel fileChannel3 = this.outChannel;
                    if (fileChannel3 != null) {
                        fileChannel3.close();
                        this.outChannel = null;
                    }
                } catch (Throwable th) {
                    FileChannel fileChannel4 = this.inChannel;
                    if (fileChannel4 != null) {
                        fileChannel4.close();
                        this.inChannel = null;
                    }
                    FileChannel fileChannel5 = this.outChannel;
                    if (fileChannel5 != null) {
                        fileChannel5.close();
                        this.outChannel = null;
                    }
                    throw th;
                }
            }
            MediaStoreHelper.addToMediaStore(context, str + file.getName());
            return new OperationResult(true, context.getString(R.string.txt_copy_success));
        } catch (FileNotFoundException unused) {
            return new OperationResult(false, context.getString(R.string.message_copy_failed));
        } catch (Exception unused2) {
            return new OperationResult(false, context.getString(R.string.message_copy_failed));
        }
    }

    private OperationResult copyDirectory(Context context, File file, String str) {
        OperationResult operationResult = new OperationResult(false, context.getString(R.string.message_copy_failed));
        try {
            if (this.cancelled) {
                return new OperationResult(false, context.getString(R.string.message_action_cancel));
            }
            File file2 = new File(str, file.getName());
            // An existing destination folder is reused, so copying into a folder that already
            // holds this name merges the two trees.
            if (!file2.exists() && !createFolder(context, str, file.getName()).isSuccess()) {
                return operationResult;
            }
            // Hidden and unreadable entries are left out. Files are copied before subfolders, and
            // the first failure returns at once, leaving what was already copied in place.
            File[] listVisibleFiles = listVisibleFiles(file.getPath());
            File[] listVisibleDirs = listVisibleDirs(file.getPath());
            if (listVisibleFiles != null) {
                for (File file3 : listVisibleFiles) {
                    // A set cancel flag skips the remaining entries without failing, so a
                    // cancelled copy still returns success from here.
                    if (!this.cancelled && !copyFileAny(context, file3, file2.getPath()).isSuccess()) {
                        return operationResult;
                    }
                }
            }
            if (listVisibleDirs != null) {
                for (File file4 : listVisibleDirs) {
                    if (!this.cancelled && !copyDirectory(context, file4, file2.getPath()).isSuccess()) {
                        return operationResult;
                    }
                }
            }
        } catch (Exception unused) {
            return operationResult;
        }
        return new OperationResult(true, context.getString(R.string.txt_copy_success));
    }

    private File[] listVisibleFiles(String str) {
        File file = new File(str);
        if (file.exists()) {
            return file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file2, String str2) {
                    File file3 = new File(file2, str2);
                    return file3.isFile() && !file3.isHidden() && file3.canRead();
                }
            });
        }
        return null;
    }

    private File[] listVisibleDirs(String str) {
        File file = new File(str);
        if (file.exists()) {
            return file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file2, String str2) {
                    File file3 = new File(file2, str2);
                    return file3.isDirectory() && !file3.isHidden() && file3.canRead();
                }
            });
        }
        return null;
    }

    public static OperationResult createFolder(Context context, String str, String str2) {
        // Slashes are removed only for validation, so "a/b" passes and the java.io branch below
        // creates nested folders.
        if (!isValidName(str2.replace("/", ""))) {
            Log.d("FileOperations", "validateName: false");
            return new OperationResult(false, context.getString(R.string.message_create_failed) + str2);
        } else if (isSdCardPath(context, str) && Build.VERSION.SDK_INT >= 21) {
            return hasSdCardAccess(context) ? createFolderInTree(context, str2, str) : new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
        } else {
            try {
                File file = new File(str, str2);
                if (file.exists()) {
                    return new OperationResult(false, context.getString(R.string.txt_folder_exist));
                }
                // mkdirs also creates any missing parent folders of str.
                return file.mkdirs() ? new OperationResult(true, context.getString(R.string.lbl_create_folder_success)) : new OperationResult(false, context.getString(R.string.message_create_folder_failed));
            } catch (Exception unused) {
                return new OperationResult(false, context.getString(R.string.message_create_folder_failed));
            }
        }
    }

    // Parameters arrive as (name, parent), the reverse of createFolder. Slashes are stripped from
    // the name here, so "a/b" becomes the single folder "ab", while the java.io branch of
    // createFolder makes nested folders.
    private static OperationResult createFolderInTree(Context context, String str, String str2) {
        try {
            if (existsInTree(context, str2 + "/" + str.replaceAll("/", ""))) {
                return new OperationResult(false, context.getString(R.string.txt_folder_exist));
            }
            androidx.documentfile.provider.DocumentFile a2 = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            String relativeTreePath = relativeTreePath(context, str2 + "/" + str.replaceAll("/", ""));
            if (!relativeTreePath.isEmpty()) {
                for (String str3 : relativeTreePath.split("\\/")) {
                    androidx.documentfile.provider.DocumentFile child = a2.findFile(str3);
                    if (child == null) {
                        a2 = a2.createDirectory(str3);
                    } else {
                        a2 = child;
                    }
                }
            }
            return a2 != null ? new OperationResult(true, context.getString(R.string.lbl_create_folder_success)) : new OperationResult(false, context.getString(R.string.message_create_folder_failed));
        } catch (Exception unused) {
            return new OperationResult(false, context.getString(R.string.message_create_folder_failed));
        }
    }

    public static OperationResult renameFile(Context context, String str, String str2) {
        // str is the new bare name and str2 the full current path. The renamed item stays in the
        // same parent folder.
        if (isSdCardPath(context, str2) && Build.VERSION.SDK_INT >= 21) {
            return hasSdCardAccess(context) ? renameInTree(context, str, str2) : new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
        }
        File file = new File(str2);
        if (!isValidName(str)) {
            return new OperationResult(false, context.getString(R.string.message_rename_failed_to) + str);
        } else if (!file.exists()) {
            return new OperationResult(false, context.getString(R.string.lbl_file_does_not_exist));
        } else {
            try {
                File file2 = new File(file.getParent(), str);
                if (file2.exists()) {
                    return new OperationResult(false, context.getString(R.string.txt_file_exist));
                }
                // Paths are collected before renameTo because the old ones can no longer be listed
                // afterwards. MediaStore rows are then moved from the old paths to the new ones.
                List<String> listAllFiles = listAllFiles(file.getPath());
                if (!file.renameTo(file2)) {
                    return new OperationResult(false, context.getString(R.string.message_rename_failed_to) + str);
                }
                List<String> listAllFiles2 = listAllFiles(file2.getPath());
                for (String str3 : listAllFiles) {
                    MediaStoreHelper.removeFromMediaStore(context, str3);
                }
                for (String str4 : listAllFiles2) {
                    MediaStoreHelper.addToMediaStore(context, str4);
                }
                return new OperationResult(true, context.getString(R.string.message_rename_success));
            } catch (Exception unused) {
                return new OperationResult(false, context.getString(R.string.message_rename_failed_to) + str);
            }
        }
    }

    private static OperationResult renameInTree(Context context, String str, String str2) {
        try {
            String relativeTreePath = relativeTreePath(context, str2);
            File file = new File(new File(str2).getParent(), str);
            androidx.documentfile.provider.DocumentFile a3 = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            if (!relativeTreePath.isEmpty()) {
                for (String str3 : relativeTreePath.split("\\/")) {
                    // Unlike the copy paths, a missing segment is not created; it ends the rename
                    // with the permission message.
                    a3 = a3.findFile(str3);
                    if (a3 == null) {
                        return new OperationResult(false, context.getString(R.string.message_permission_denied));
                    }
                }
            }
            if (a3.renameTo(str)) {
                MediaStoreHelper.removeFromMediaStore(context, str2);
                MediaStoreHelper.addToMediaStore(context, file.getPath());
                return new OperationResult(true, context.getString(R.string.message_rename_success));
            }
            return new OperationResult(false, context.getString(R.string.message_rename_failed_to) + str);
        } catch (Exception unused) {
            return new OperationResult(false, context.getString(R.string.message_rename_failed_to) + str);
        }
    }

    private static boolean isValidName(String str) {
        // Nine characters are checked, and the loop bound 9 must follow this string's length. An
        // empty name passes.
        String str2 = "\\:*?\"<>|/";
        for (int i = 0; i < 9; i++) {
            if (str.contains(String.valueOf(str2.charAt(i)))) {
                return false;
            }
        }
        return true;
    }

    // True when the string has no URL-encoded colon ("%3A") separating parts.
    public static boolean hasNoEncodedColon(String str) {
        try {
            // The match is case-sensitive, so "%3a" never matches. String.split drops trailing
            // empty parts, so "abc%3A" still counts as one part and returns true, while
            // "abc%3ADocs" returns false.
            if (str.split("\\%3A").length == 1) {
                return true;
            }
        } catch (Exception unused) {
        }
        return false;
    }

    public OperationResult deleteFile(Context context, File file) {
        File file2;
        if (context == null) {
            return new OperationResult(false, "Context is NULL");
        }
        // Anything inside the recycle bin's .dirs or .files folder is mapped to its top-level item
        // there, e.g. ".files/abc/x" becomes ".files/abc". Deleting a nested path therefore
        // deletes the whole stored item.
        if (FileUtils2.isRecycleBinPath(file.getAbsolutePath()) && !RecycleBinManager.isRecycleBinRoot(file.getAbsolutePath())) {
            String str = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.recyclebin_toh_2/.dirs/";
            String str2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.recyclebin_toh_2/.files/";
            if (file.isDirectory()) {
                file2 = new File(str, file.getAbsolutePath().replaceAll(str, "").split("/")[0]);
            } else {
                file2 = new File(str2, file.getAbsolutePath().replaceAll(str2, "").split("/")[0]);
            }
            file = file2;
        }
        if (isSdCardPath(context, file.getPath()) && Build.VERSION.SDK_INT >= 21) {
            return hasSdCardAccess(context) ? deleteInTree(context, file) : new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
        }
        try {
            Log.d("FileOperations", "deleteFiles :: " + file.getAbsolutePath());
            if (file.isDirectory()) {
                return deleteDirectory(context, file);
            }
            if (file.exists()) {
                file.delete();
                MediaStoreHelper.removeFromMediaStore(context, file.getAbsolutePath());
                return new OperationResult(true, context.getString(R.string.txt_delete_success));
            }
            return new OperationResult(true, context.getString(R.string.message_delete_failed));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("FileOperations", "Exception");
            return new OperationResult(true, context.getString(R.string.message_delete_failed));
        }
    }

    private OperationResult deleteInTree(Context context, File file) {
        try {
            androidx.documentfile.provider.DocumentFile a2 = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            String relativeTreePath = relativeTreePath(context, file.getPath());
            if (!relativeTreePath.isEmpty()) {
                // The path is trimmed, and empty segments from doubled separators are skipped
                // rather than looked up.
                for (String str : relativeTreePath.trim().split("\\/")) {
                    if (!str.isEmpty()) {
                        a2 = a2.findFile(str);
                        if (a2 == null) {
                            return new OperationResult(false, context.getString(R.string.message_delete_file_not_exist) + file.getPath());
                        }
                    }
                }
            }
            if (a2 == null || !a2.delete()) {
                return new OperationResult(false, context.getString(R.string.message_delete_failed));
            }
            // MediaStore cleanup runs only after the tree delete reports success.
            deleteMediaStoreEntry(context.getContentResolver(), file);
            return new OperationResult(true, context.getString(R.string.txt_delete_success));
        } catch (Exception unused) {
            return new OperationResult(false, context.getString(R.string.message_delete_failed));
        }
    }

    private OperationResult deleteDirectory(Context context, File file) {
        try {
            // Files go before the folder itself, and the first file that cannot be deleted stops
            // the walk. An unreadable folder lists as null, which is caught as a failed delete.
            if (!file.exists()) {
                return new OperationResult(false, context.getString(R.string.message_delete_failed));
            }
            File[] listFiles = file.listFiles();
            for (int i = 0; i < listFiles.length; i++) {
                if (listFiles[i].isDirectory()) {
                    deleteDirectory(context, listFiles[i]);
                } else if (!listFiles[i].delete()) {
                    return new OperationResult(false, context.getString(R.string.message_delete_failed));
                } else {
                    MediaStoreHelper.removeFromMediaStore(context, listFiles[i].getAbsolutePath());
                }
            }
            // The Download folder at the storage root is emptied but never removed itself.
            if (!file.getPath().equals(Environment.getExternalStorageDirectory() + "/Download")) {
                return file.delete() ? new OperationResult(true, context.getString(R.string.txt_delete_success)) : new OperationResult(false, context.getString(R.string.message_delete_failed));
            }
            return new OperationResult(false, context.getString(R.string.message_delete_folder_dont_delete_this_folder));
        } catch (Exception unused) {
            return new OperationResult(false, context.getString(R.string.message_delete_failed));
        }
    }

    private boolean isApk(String str) {
        return str.toLowerCase().endsWith(".apk");
    }

    // Suffix tests here and in the four type checks below are case-sensitive, unlike isApk, which
    // lowercases first.
    private boolean isArchive(String str) {
        int i = 0;
        while (true) {
            String[] strArr = FileTypes.ARCHIVE_EXTENSIONS;
            if (i < strArr.length) {
                if (str.endsWith(strArr[i])) {
                    return true;
                }
                i++;
            } else {
                return false;
            }
        }
    }

    public boolean isAudio(String str) {
        int i = 0;
        while (true) {
            String[] strArr = FileTypes.AUDIO_EXTENSIONS;
            if (i < strArr.length) {
                if (str.endsWith(strArr[i])) {
                    return true;
                }
                i++;
            } else {
                return false;
            }
        }
    }

    private boolean isDocument(String str) {
        int i = 0;
        while (true) {
            String[] strArr = FileTypes.DOCUMENT_EXTENSIONS;
            if (i < strArr.length) {
                if (str.endsWith(strArr[i])) {
                    return true;
                }
                i++;
            } else {
                return false;
            }
        }
    }

    public boolean isVideo(String str) {
        int i = 0;
        while (true) {
            String[] strArr = FileTypes.VIDEO_EXTENSIONS;
            if (i < strArr.length) {
                if (str.endsWith(strArr[i])) {
                    return true;
                }
                i++;
            } else {
                return false;
            }
        }
    }

    public boolean isImage(String str) {
        int i = 0;
        while (true) {
            String[] strArr = FileTypes.IMAGE_EXTENSIONS;
            if (i < strArr.length) {
                if (str.endsWith(strArr[i])) {
                    return true;
                }
                i++;
            } else {
                return false;
            }
        }
    }

    private File[] listFilesByType(String str, final String str2) {
        File file = new File(str);
        if (file.exists()) {
            return file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file2, String str3) {
                    File file3 = new File(file2, str3);
                    if (file3.exists() && file3.isFile() && !file3.isHidden() && file3.canRead()) {
                        if (str2.equals("document") && FileOperations.this.isDocument(str3)) {
                            return true;
                        }
                        if (str2.equals("image") && FileOperations.this.isImage(str3)) {
                            return true;
                        }
                        if (str2.equals("video") && FileOperations.this.isVideo(str3)) {
                            return true;
                        }
                        if (str2.equals("audio") && FileOperations.this.isAudio(str3)) {
                            return true;
                        }
                        if (str2.equals("compress") && FileOperations.this.isArchive(str3)) {
                            return true;
                        }
                        if (str2.equals("app") && FileOperations.this.isApk(str3)) {
                            return true;
                        }
                        // The "folder" type accepts every visible readable file, and an unknown
                        // type accepts none. Directories never pass, since isFile is required
                        // above.
                        return str2.equals("folder");
                    }
                    return false;
                }
            });
        }
        return null;
    }

    private void addToZip(String str, String str2, ZipOutputStream zipOutputStream) throws Exception {
        File file = new File(str2);
        FileInputStream fileInputStream = null;
        if (file.isDirectory()) {
            addFolderToZip(str, str2, zipOutputStream);
        } else {
            byte[] bArr = new byte[1024];
            fileInputStream = new FileInputStream(str2);
            // Entry names join the prefix and file name with "/", e.g. a file f inside selected
            // folder d is stored as "d/f"; a selected file f itself is stored as "f".
            zipOutputStream.putNextEntry(new ZipEntry(str.isEmpty() ? file.getName() : str + "/" + file.getName()));
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read <= 0) {
                    break;
                }
                zipOutputStream.write(bArr, 0, read);
            }
        }
        if (fileInputStream != null) {
            fileInputStream.close();
        }
    }

    private void addFolderToZip(String str, String str2, ZipOutputStream zipOutputStream) throws Exception {
        StringBuilder sb;
        File file = new File(str2);
        // An empty folder still gets its own entry ending in "/", e.g. "d/e/", so it survives
        // extraction. An unreadable folder lists as null and throws here.
        if (file.list().length != 0) {
            for (String str3 : file.list()) {
                Log.d("FileOperations", "filename :: compress :: 1 :: " + str3);
                if (str.equals("")) {
                    addToZip(file.getName(), str2 + "/" + str3, zipOutputStream);
                } else {
                    addToZip(str + "/" + file.getName(), str2 + "/" + str3, zipOutputStream);
                }
            }
            return;
        }
        sb = new StringBuilder();
        Log.d("FileOperations", "filename :: compress :: 2 ::  " + file.getName());
        if (!str.isEmpty()) {
            sb.append(str);
            sb.append("/");
        }
        sb.append(file.getName());
        sb.append("/");
        zipOutputStream.putNextEntry(new ZipEntry(sb.toString()));
    }

    public OperationResult zipFiles(Context context, List<String> list, String str) {
        ObserverService.untrackPath(context, str);
        // The SD card choice follows the first source path, not the zip destination. An empty list
        // throws IndexOutOfBoundsException here.
        if (isSdCardPath(context, list.get(0)) && Build.VERSION.SDK_INT >= 21) {
            return hasSdCardAccess(context) ? zipFilesToTree(context, list, str) : new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
        }
        try {
            writeZip(context, list, str);
            MediaStoreHelper.addToMediaStore(context, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new OperationResult(true, context.getString(R.string.message_zip_success));
    }

    public OperationResult zipFilesToTree(Context context, List<String> list, String str) {
        File file = new File(str);
        androidx.documentfile.provider.DocumentFile a2 = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
        String relativeTreePath = relativeTreePath(context, str);
        if (!relativeTreePath.isEmpty()) {
            for (String str2 : relativeTreePath.split("\\/")) {
                androidx.documentfile.provider.DocumentFile child = a2.findFile(str2);
                // Missing segments are created, the last one being the zip file itself, which is
                // then opened for writing.
                if (child == null) {
                    a2 = a2.createFile("*/*", str2);
                } else {
                    a2 = child;
                }
            }
        }
        long j = 1;
        try {
            for (String str3 : list) {
                j += getPathSize(str3);
            }
            long j2 = 0;
            FileActionBroadcasts.sendStart(context, 3);
            OutputStream openOutputStream = context.getContentResolver().openOutputStream(a2.getUri(), "w");
            ZipOutputStream zipOutputStream = null;
            try {
                zipOutputStream = new ZipOutputStream(openOutputStream);
                for (int i = 0; i < list.size(); i++) {
                    // Same progress rule as writeZip: the total starts at 1, and each update is
                    // sent before that item's size is added.
                    FileActionBroadcasts.sendUpdate(context, (j2 * 100) / j, list.get(i));
                    j2 += getPathSize(list.get(i));
                    addToZip("", list.get(i), zipOutputStream);
                }
                MediaStoreHelper.addToMediaStore(context, file.getAbsolutePath());
            } finally {
                FileActionBroadcasts.sendFinish(context);
                // Closing the ZipOutputStream writes the central directory and closes the
                // underlying stream. The raw stream is closed directly only if the wrapper was
                // never built.
                if (zipOutputStream != null) {
                    zipOutputStream.close();
                } else {
                    openOutputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new OperationResult(true, context.getString(R.string.message_zip_success));
    }

    public void writeZip(Context context, List<String> list, String str) throws Exception {
        long j = 1;
        for (String str2 : list) {
            j += getPathSize(str2);
        }
        long j2 = 0;
        FileActionBroadcasts.sendStart(context, 3);
        FileOutputStream fileOutputStream = new FileOutputStream(str);
        ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
        for (int i = 0; i < list.size(); i++) {
            // Progress is sent before the item's size is added, so it shows the share of items
            // already written. The total starts at 1 so an all-empty selection never divides by
            // zero; e.g. items of 300 and 700 bytes report 0, then 300*100/1001 = 29.
            FileActionBroadcasts.sendUpdate(context, (j2 * 100) / j, list.get(i));
            j2 += getPathSize(list.get(i));
            addToZip("", list.get(i), zipOutputStream);
        }
        zipOutputStream.flush();
        zipOutputStream.close();
        FileActionBroadcasts.sendFinish(context);
    }

    // The SD card choice follows the archive path, not the destination. An existing destination
    // stops the extraction before anything is written.
    public OperationResult extractZip(Context context, String str, String str2) {
        File file = new File(str);
        File file2 = new File(str2);
        if (isSdCardPath(context, str) && Build.VERSION.SDK_INT >= 21) {
            return hasSdCardAccess(context) ? extractZipToTree(context, file, file2) : new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
        } else if (file2.exists()) {
            return new OperationResult(false, context.getString(R.string.txt_file_exist));
        } else {
            if (!FileUtils2.isArchiveFile(str)) {
                return new OperationResult(false, context.getString(R.string.message_no_support_extract));
            }
            try {
                long pathSize = getPathSize(str);
                long j = 0;
                // An empty or unreadable archive measures 0; using 1 keeps the division below
                // defined.
                if (pathSize == 0) {
                    pathSize = 1;
                }
                FileActionBroadcasts.sendStart(context, 4);
                ZipFile zipFile = new ZipFile(file);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry nextElement = entries.nextElement();
                    // getSize is the uncompressed size, or -1 when the archive does not record it.
                    // The divisor is the archive's size on disk, so this value is not bounded by
                    // 100.
                    FileActionBroadcasts.sendUpdate(context, (j * 100) / pathSize, nextElement.getName());
                    j += nextElement.getSize();
                    File file3 = new File(file2, nextElement.getName());
                    // Entries that resolve outside file2 are skipped silently and do not fail the
                    // extraction.
                    if (!isInsideDir(file2, file3)) {
                        continue;
                    }
                    if (nextElement.isDirectory()) {
                        file3.mkdirs();
                    } else {
                        file3.getParentFile().mkdirs();
                        InputStream inputStream = zipFile.getInputStream(nextElement);
                        try {
                            copyStream(inputStream, file3);
                        } finally {
                            inputStream.close();
                        }
                    }
                }
            } catch (Exception unused) {
            }
            FileActionBroadcasts.sendFinish(context);
            return new OperationResult(true, context.getString(R.string.message_extract_success));
        }
    }

    private OperationResult extractZipToTree(Context context, File file, File file2) {
        try {
            ZipFile zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            if (file2.exists()) {
                return new OperationResult(false, context.getString(R.string.txt_file_exist));
            }
            while (entries.hasMoreElements()) {
                ZipEntry nextElement = entries.nextElement();
                File file3 = new File(file2, nextElement.getName());
                if (!isInsideDir(file2, file3)) {
                    continue;
                }
                if (nextElement.isDirectory()) {
                    createFolder(context, file2.getPath(), nextElement.getName());
                } else {
                    InputStream inputStream = zipFile.getInputStream(nextElement);
                    try {
                        // Each file goes into the folder of its target path inside file2, and
                        // missing folders are created on the way.
                        writeStreamToTree(context, inputStream, nextElement.getName(), file3.getParentFile());
                    } finally {
                        inputStream.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new OperationResult(true, context.getString(R.string.message_extract_success));
    }

    private static void writeStreamToTree(Context context, InputStream inputStream, String str, File file) {
        try {
            androidx.documentfile.provider.DocumentFile a2 = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            String relativeTreePath = relativeTreePath(context, file.getAbsolutePath());
            if (!relativeTreePath.isEmpty()) {
                for (String str2 : relativeTreePath.split("\\/")) {
                    androidx.documentfile.provider.DocumentFile child = a2.findFile(str2);
                    if (child == null) {
                        a2 = a2.createDirectory(str2);
                    } else {
                        a2 = child;
                    }
                }
            }
            // Only the entry's last name element is used, e.g. "a/b/c.txt" gives "c.txt".
            OutputStream openOutputStream = context.getContentResolver().openOutputStream(a2.createFile("*/*", new File(str).getName()).getUri(), "w");
            byte[] bArr = new byte[1024];
            while (true) {
                int read = inputStream.read(bArr);
                if (read < 0) {
                    openOutputStream.close();
                    return;
                }
                openOutputStream.write(bArr, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Catches entries such as "../x" whose canonical path leaves the destination, e.g. /d/out with
    // "../x" resolves to /d/x. The trailing separator on the prefix keeps a sibling like /d/out2
    // from matching /d/out.
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    // The output is closed on both paths; the input stays open for the caller to close.
    private static void copyStream(InputStream inputStream, File file) throws IOException {
        OutputStream fileOutputStream = new FileOutputStream(file);
        try {
            byte[] bArr = new byte[1024];
            while (true) {
                int read = inputStream.read(bArr);
                if (read >= 0) {
                    fileOutputStream.write(bArr, 0, read);
                } else {
                    fileOutputStream.close();
                    return;
                }
            }
        } catch (Throwable th) {
            fileOutputStream.close();
            throw th;
        }
    }

    public OperationResult copyFilesByType(Context context, String str, String str2, String str3) {
        // Only the destination decides the SD card check here; moveFilesByType checks both ends.
        boolean isSdCardPath = isSdCardPath(context, str2);
        if (isSdCardPath && Build.VERSION.SDK_INT >= 21 && !hasSdCardAccess(context)) {
            return new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
        }
        this.cancelled = false;
        // Only direct children of str are taken, never subfolders. They are copied into str2/<name
        // of str>.
        File[] listFilesByType = listFilesByType(str, str3);
        if (listFilesByType != null && listFilesByType.length > 0) {
            if (this.listener != null) {
                this.totalBytes = totalLength(listFilesByType);
                this.copiedBytes = 0L;
                this.lastPercent = 0L;
            }
            File file = new File(str2, new File(str).getName());
            if (!file.exists() && !createFolder(context, str2, file.getName()).isSuccess()) {
                return new OperationResult(false, context.getString(R.string.message_copy_failed));
            }
            for (File file2 : listFilesByType) {
                if (!this.cancelled) {
                    if (copyFileAny(context, file2, file.getPath()).isSuccess()) {
                        // Re-checked after each successful file, so a cancel during that file
                        // stops the loop at once.
                        if (this.cancelled) {
                            break;
                        }
                    } else {
                        return new OperationResult(false, context.getString(R.string.message_copy_failed));
                    }
                }
            }
        }
        setProgressListener(null);
        return new OperationResult(true, context.getString(R.string.txt_copy_success));
    }

    public OperationResult moveFilesByType(Context context, String str, String str2, String str3) {
        // Allowed when neither path is on the SD card, when below API 21, or when a tree grant
        // exists.
        if (!isSdCardPath(context, str2) && !isSdCardPath(context, str) || Build.VERSION.SDK_INT < 21 || hasSdCardAccess(context)) {
            this.cancelled = false;
            File[] listFilesByType = listFilesByType(str, str3);
            if (listFilesByType != null && listFilesByType.length > 0) {
                if (this.listener != null) {
                    this.totalBytes = totalLength(listFilesByType);
                    this.copiedBytes = 0L;
                    this.lastPercent = 0L;
                }
                File file = new File(str2, new File(str).getName());
                if (!file.exists()) {
                    createFolder(context, str2, file.getName());
                }
                // Each file is copied and its source deleted before the next one starts, so a
                // failure midway leaves the earlier files already moved.
                for (File file2 : listFilesByType) {
                    if (!this.cancelled) {
                        if (!copyFileAny(context, file2, file.getPath()).isSuccess()) {
                            return new OperationResult(false, context.getString(R.string.message_move_failed));
                        }
                        if (!deleteFile(context, file2).isSuccess()) {
                            return new OperationResult(false, context.getString(R.string.message_move_failed));
                        }
                    }
                }
            }
            setProgressListener(null);
            return new OperationResult(true, context.getString(R.string.message_move_success));
        }
        return new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
    }

    private long totalLength(File[] fileArr) {
        long j = 0;
        if (fileArr != null) {
            for (File file : fileArr) {
                try {
                    j += file.length();
                } catch (Exception unused) {
                }
            }
        }
        return j;
    }

    private static void deleteMediaStoreEntry(ContentResolver contentResolver, File file) {
        String str;
        try {
            str = file.getCanonicalPath();
        } catch (IOException unused) {
            str = file.getAbsolutePath();
        }
        Uri contentUri = MediaStore.Files.getContentUri("external");
        // Rows are matched on the _data column, first by canonical path. Only if nothing was
        // removed and the absolute form differs is the absolute path tried, so a row stored under
        // either form of a linked path is removed.
        if (contentResolver.delete(contentUri, "_data=?", new String[]{str}) == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(str)) {
                contentResolver.delete(contentUri, "_data=?", new String[]{absolutePath});
            }
        }
    }

    public OperationResult moveFile(Context context, File file, String str) {
        OperationResult operationResult;
        OperationResult operationResult2 = null;
        try {
            this.cancelled = false;
            OperationResult copyFile = copyFile(context, file, str);
            // The source is deleted only after a full, uncancelled copy. copyFile has already
            // cleared the listener by then, so the delete step reports no progress.
            if (copyFile.isSuccess() && !this.cancelled) {
                operationResult2 = deleteFile(context, file);
                if (!operationResult2.isSuccess()) {
                    new OperationResult(false, context.getString(R.string.message_move_failed));
                }
            } else {
                new OperationResult(false, context.getString(R.string.message_move_failed));
            }
            if (!copyFile.isSuccess() || operationResult2 == null || !operationResult2.isSuccess()) {
                operationResult = new OperationResult(false, context.getString(R.string.message_move_failed));
            } else {
                MediaStoreHelper.removeFromMediaStore(context, file.getAbsolutePath());
                operationResult = new OperationResult(true, context.getString(R.string.message_move_success));
            }
            return operationResult;
        } catch (Exception unused) {
            return new OperationResult(false, context.getString(R.string.message_move_failed));
        } finally {
            setProgressListener(null);
        }
    }

    public static long getPathSize(String str) {
        long j = 0;
        // Null or empty paths count as 0. A folder that cannot be listed stops the sum and returns
        // what was counted so far.
        if (str == null || str.isEmpty()) {
            return 0L;
        }
        File file = new File(str);
        if (file.isFile()) {
            return file.length();
        }
        try {
            File[] listFiles = file.listFiles();
            for (File file2 : listFiles) {
                if (file2.isFile()) {
                    j += file2.length();
                } else {
                    j += getPathSize(file2.getPath());
                }
            }
            return j;
        } catch (Exception unused) {
            return j;
        }
    }

    // There is no null guard, so an unreadable folder throws here and copyFile then reports the
    // copy as failed.
    private long getFolderSize(File file) {
        File[] listFiles = file.listFiles();
        long j = 0;
        for (File file2 : listFiles) {
            if (file2.isFile()) {
                j += file2.length();
            } else {
                j += getFolderSize(file2);
            }
        }
        return j;
    }

    public static OperationResult writeTextFile(Context context, String str, String str2) {
        OutputStream outputStream;
        ObserverService.untrackPath(context, str);
        if (isSdCardPath(context, str)) {
            if (!hasSdCardAccess(context)) {
                return new OperationResult(false, context.getString(R.string.message_permission_denied));
            }
            androidx.documentfile.provider.DocumentFile a2 = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            String relativeTreePath = relativeTreePath(context, str);
            if (!relativeTreePath.isEmpty()) {
                String[] split = relativeTreePath.split("\\/");
                // Stops before the last segment, which is the file name itself, e.g. "Notes/a.txt"
                // only walks "Notes".
                for (int i = 0; i < split.length - 1; i++) {
                    androidx.documentfile.provider.DocumentFile child = a2.findFile(split[i]);
                    if (child == null) {
                        a2 = a2.createDirectory(split[i]);
                    } else {
                        a2 = child;
                    }
                }
            }
            String fileNameSafe = FileUtils.getFileNameSafe(str);
            if (a2 == null) {
                return new OperationResult(false, context.getString(R.string.message_save_to_file_failed));
            }
            androidx.documentfile.provider.DocumentFile b2 = a2.findFile(fileNameSafe);
            if (b2 != null && b2.exists()) {
                b2.delete();
            }
            androidx.documentfile.provider.DocumentFile a3 = a2.createFile("*/*", fileNameSafe);
            if (a3 == null || !a3.canWrite()) {
                return new OperationResult(false, context.getString(R.string.message_save_to_file_failed));
            }
            try {
                outputStream = context.getContentResolver().openOutputStream(a3.getUri(), "w");
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                outputStream.write(str2.getBytes());
                outputStream.flush();
                outputStream.close();
            } catch (Exception unused) {
                return new OperationResult(false, context.getString(R.string.message_save_to_file_failed));
            }
        } else {
            try {
                // append false truncates any existing content.
                OutputStream fileOutputStream = new FileOutputStream(new File(str), false);
                fileOutputStream.write(str2.getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception unused2) {
                return new OperationResult(false, context.getString(R.string.message_save_to_file_failed));
            }
        }
        return new OperationResult(true, context.getString(R.string.message_save_file_success));
    }

    public static CloudFileInfo readTextFile(Context context, String str) {
        InputStream inputStream;
        int i = 0;
        if (FileUtils2.isInSdCard(context, str)) {
            try {
                inputStream = new FileInputStream(new File(str));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                inputStream = null;
            }
        } else {
            try {
                inputStream = new FileInputStream(new File(str));
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                inputStream = null;
            }
        }
        String str2 = "";
        if (inputStream != null) {
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                StringBuilder sb = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                // 250 reads of at most 1000 chars cap the text at 250,000 chars. A read may return
                // fewer chars, so the cap counts reads, not exact chars.
                char[] cArr = new char[1000];
                // Reads at most 250 chunks; a full read marks the text as truncated
                while (true) {
                    int read = inputStreamReader.read(cArr);
                    if (read <= 0 || i >= 250) {
                        break;
                    }
                    i++;
                    sb2.append(String.copyValueOf(cArr, 0, read));
                }
                sb.append(sb2);
                // A trailing newline is always appended to the text read.
                sb.append("\n");
                inputStream.close();
                str2 = sb.toString();
            } catch (FileNotFoundException unused) {
                return CloudFileInfo.create("", 3, context.getString(R.string.lbl_file_not_found));
            } catch (IOException unused2) {
                return CloudFileInfo.create("", 3, context.getString(R.string.message_cannot_read_file));
            } catch (Exception unused3) {
                return CloudFileInfo.create("", 3, context.getString(R.string.message_cannot_read_file));
            } catch (OutOfMemoryError unused4) {
                return CloudFileInfo.create("", 3, context.getString(R.string.message_cannot_read_file));
            }
        } else {
            i = 0;
        }
        // Status is 2 once 250 reads happened, even if the file ended exactly there. Otherwise it
        // is 1, including for a file that could not be opened, which yields empty text.
        return CloudFileInfo.create(str2, i >= 250 ? 2 : 1, "");
    }

    public static FileInfo toFileInfo(File file, Context context) {
        FileInfo fileInfo = new FileInfo(file.getAbsolutePath(), file.getName(), FileUtils2.formatFileDate(file.getPath(), FileUtils2.getDateTimePattern(context)));
        fileInfo.modifyTime = file.lastModified();
        if (file.isDirectory()) {
            fileInfo.isDirectory = true;
        } else {
            fileInfo.isDirectory = false;
        }
        return fileInfo;
    }

    // Iterative walk with an explicit stack that lists plain files only; a file path returns
    // itself. A path that is neither a file nor a listable folder makes listFiles return null and
    // the loop throw.
    private static List<String> listAllFiles(String str) {
        Stack<File> stack = new Stack<>();
        List<String> arrayList = new ArrayList<>();
        File file = new File(str);
        if (file.isFile()) {
            arrayList.add(str);
        } else {
            stack.push(file);
        }
        while (!stack.isEmpty()) {
            for (File file2 : stack.pop().listFiles()) {
                if (file2.isDirectory()) {
                    stack.push(file2);
                } else if (file2.isFile()) {
                    arrayList.add(file2.getPath());
                }
            }
        }
        return arrayList;
    }

    public static boolean hasNoMediaFile(String str) {
        try {
            return new File(str, ".nomedia").exists();
        } catch (Exception unused) {
            return false;
        }
    }

    public static boolean isMediaFile(File file) {
        String name = file.getName();
        String absolutePath = file.getAbsolutePath();
        if (file.isFile() && file.canRead() && !file.isHidden()) {
            // Paths with any hidden segment ("/.") or inside an Android folder are excluded. So
            // are names ending in "tmp", with or without a dot, e.g. "atmp".
            if (!absolutePath.contains("/.") && !absolutePath.contains("/Android/") && !absolutePath.endsWith("/Android")) {
                if (!name.endsWith("tmp")) {
                    return FileUtils2.isImageFile(absolutePath) || FileUtils2.isAudioFile(absolutePath) || FileUtils2.isVideoFile(absolutePath) || FileUtils2.isApkFile(absolutePath) || FileUtils2.isArchiveFile(absolutePath) || FileUtils2.isDocumentFile(absolutePath);
                }
            }
        }
        return false;
    }

    public static boolean isVisibleFolder(File file) {
        String absolutePath = file.getAbsolutePath();
        return file.isDirectory() && file.canRead() && !file.isHidden() && !absolutePath.contains("/.") && !absolutePath.contains("/Android/") && !absolutePath.endsWith("/Android");
    }

    public static boolean isSdCardPath(Context context, String str) {
        try {
            String findSdCardPath = findSdCardPath(context);
            // Each call reruns the detection in findSdCardPath, which also rewrites the stored
            // SDCARD_NAME. With no card detected, every path counts as internal.
            return (findSdCardPath == null || findSdCardPath.isEmpty() || !str.startsWith(findSdCardPath)) ? false : true;
        } catch (Exception unused) {
            return false;
        }
    }

    private static boolean existsInTree(Context context, String str) {
        try {
            androidx.documentfile.provider.DocumentFile a2 = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            String relativeTreePath = relativeTreePath(context, str);
            if (!relativeTreePath.isEmpty()) {
                for (String str2 : relativeTreePath.split("\\/")) {
                    a2 = a2.findFile(str2);
                }
            }
            return new File(str).exists();
        } catch (Exception unused) {
            return false;
        }
    }

    // Path below the stored SD card name, without the leading separator
    private static String relativeTreePath(Context context, String str) {
        String str2 = "";
        try {
            String a2 = SPUtils.getInstance().getString("SDCARD_NAME", "extSdCard");
            String substring;
            try {
                // E.g. with SDCARD_NAME "card", "/storage/card/Music/a.mp3" gives "Music/a.mp3",
                // and "/storage/card" gives "".
                substring = str.substring(str.indexOf(a2) + a2.length()).trim();
            } catch (Exception unused) {
                substring = str2;
            }
            return substring.length() > 0 ? substring.substring(1).trim() : substring;
        } catch (Exception unused2) {
            return str2;
        }
    }

    // Returns the removable volume root, or "" when none is found or any step throws.
    public static String findSdCardPath(Context context) {
        int i = 0;
        try {
            String secondaryStoragePath = getSecondaryStoragePath();
            // This guess only seeds SDCARD_NAME; the returned path always comes from
            // getExternalFilesDirs below.
            if (!secondaryStoragePath.isEmpty() && new File(secondaryStoragePath).length() != 0) {
                try {
                    String[] split = secondaryStoragePath.split("\\/");
                    SPUtils.getInstance().put("SDCARD_NAME", split[split.length - 1]);
                } catch (Exception unused) {
                }
            }
            // Index 0 is primary shared storage and removable volumes follow. Unmounted volumes
            // show up as null entries and are skipped.
            File[] externalDirs = ContextCompat.getExternalFilesDirs(context, "mounted");
            if (externalDirs.length < 2) {
                return "";
            }
            // i is incremented before each test, so scanning starts at index 1.
            while (true) {
                i++;
                if (i >= externalDirs.length) {
                    return "";
                }
                if (externalDirs[i] != null) {
                    String path = externalDirs[i].getPath();
                    // Keeps the volume root, e.g.
                    // "/storage/1234-5678/Android/data/pkg/files/mounted" gives
                    // "/storage/1234-5678". Its last segment is stored as SDCARD_NAME.
                    String substring = path.substring(0, path.indexOf("/Android/data/"));
                    if (new File(substring).length() != 0) {
                        try {
                            String[] split2 = substring.split("\\/");
                            SPUtils.getInstance().put("SDCARD_NAME", split2[split2.length - 1]);
                        } catch (Exception unused2) {
                        }
                        return path.substring(0, path.indexOf("/Android/data/"));
                    }
                }
            }
        } catch (Exception unused3) {
            return "";
        }
    }

    @SuppressLint({"SdCardPath"})
    private static String getSecondaryStoragePath() {
        String[] strArr = {"/storage/sdcard1", "/storage/extsdcard", "/storage/sdcard0/external_sdcard", "/mnt/extsdcard", "/mnt/sdcard/external_sd", "/mnt/external_sd", "/mnt/media_rw/sdcard1", "/removable/microsd", "/mnt/emmc", "/storage/external_SD", "/storage/ext_sd", "/storage/removable/sdcard1", "/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4", "/sdcard1", "/sdcard2", "/storage/microsd"};
        // The SECONDARY_STORAGE variable wins; otherwise the first existing candidate in array
        // order is used. The loop bound 19 must follow the array length, and "" means none was
        // found.
        File file2 = new File(System.getenv("SECONDARY_STORAGE") == null ? "" : System.getenv("SECONDARY_STORAGE"));
        if (file2.exists()) {
            return file2.getAbsolutePath();
        }
        for (int i = 0; i < 19; i++) {
            try {
                File file = new File(strArr[i]);
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
            } catch (Exception unused) {
            }
        }
        return "";
    }

    public static boolean hasSdCardAccess(Context context) {
        if (context == null) {
            return false;
        }
        String str = SPUtils.getInstance().getString("TREE_URI", null);
        // Below API 21 any non-null context has access. From 21 on, access means a non-empty
        // stored TREE_URI.
        return Build.VERSION.SDK_INT < 21 || str != null && !str.isEmpty();
    }

    // Children are deleted first, since File.delete fails on a non-empty folder. An unreadable
    // folder lists as null, and the loop then throws out of this method.
    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            for (File file2 : file.listFiles()) {
                deleteRecursive(file2);
            }
        }
        try {
            file.delete();
        } catch (Exception unused) {
        }
    }

    public static void showToast(final Context context, final String str) {
        // Off the main thread, the toast shows only when the context is an Activity; otherwise
        // nothing is shown.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtils.showShort(str);
        } else if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort(str);
                }
            });
        }
    }
}
