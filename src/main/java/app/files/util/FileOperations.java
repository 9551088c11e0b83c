/*
 * Copies, moves, deletes, renames and creates files and folders, builds and unpacks zip archives,
 * and reads and writes text files, on both internal storage and a removable SD card. Most public
 * operations first ask isSdCardPath whether the path lies under the detected card. On API 21 and
 * later such paths go through a DocumentFile tree whose URI is read from SPUtils under "TREE_URI"
 * and walked segment by segment from relativeTreePath, while other paths use java.io.File. Most
 * operations report through an OperationResult holding a success flag and a localized message
 * instead of throwing. An instance carries copy state shared by its methods (a progress listener,
 * byte counters, open channels and a volatile cancelled flag that cancel can set from another
 * thread), and writes, renames and deletes are followed by MediaStore updates through
 * MediaStoreHelper.
 */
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

    // Callback for copy progress. updateProgress hands it whole percentages and calls it only when
    // the value has risen past the last one reported.
    public interface ProgressListener2 {
        void onProgress(int percent);
    }


    // Set through setProgressListener. When it is null no byte totals are gathered, and the copy
    // helpers use the channel transfer path instead of the 1 KB loop.
    private ProgressListener2 listener;
    // Both channels live in fields, not locals, so cancel on another thread can close them while
    // transferTo is running; each copy path sets them back to null once it has closed them.
    private FileChannel inChannel;
    private FileChannel outChannel;
    // Sum of bytes the whole current operation will copy. copyFile and the by-type copies set it
    // before copying starts, and only when a listener exists; it is the divisor in updateProgress.
    private long totalBytes = 0;
    // Grows across every file of one operation, because copyDirectory calls copyFileAny per file
    // without resetting it, so progress covers the whole tree rather than each file.
    private long copiedBytes = 0;
    // Highest percent already reported, so chunks that round to the same percent do not call the
    // listener again.
    private long lastPercent = 0;
    // Volatile because cancel writes it from another thread while the copy loops read it between
    // buffers.
    private volatile boolean cancelled = false;


    // Stops a running copy: the flag ends the buffered loops at their next read, and closing the
    // channels makes a pending transferTo fail, which copyFileAny turns into a copy-failed result.
    // Errors while closing are ignored, so cancel itself does not throw from a close.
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

    // Also zeroes the counters, so setting a listener starts fresh reporting. copyFile and
    // moveFile call this with null when they end, as do the by-type copies on success, so a
    // listener covers one operation and must be set again before the next.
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
                // Worked example: totalBytes 4096 and copiedBytes 1024 give 102400 / 4096 = 25.
                // When totalBytes is 0, for example for an empty file, the division throws
                // ArithmeticException, the catch swallows it, and nothing is reported.
                int percent = (int) ((this.copiedBytes * 100) / this.totalBytes);
                if (((long) percent) > this.lastPercent) {
                    this.lastPercent = percent;
                    progressListener.onProgress(percent);
                }
            } catch (Exception unused) {
            }
        }
    }

    // Copies a file or a whole folder into the folder targetPath under its own name. Checks run
    // first (context, card access, destination not inside the source), then byte totals are
    // gathered for the listener and the work goes to copyDirectory or copyFileAny.
    public OperationResult copyFile(Context context, File file, String targetPath) {
        OperationResult operationResult;
        try {
            if (context == null) {
                return new OperationResult(false, "Context is NULL");
            }
            // Card access is required only for the destination; a source on the card is still read
            // through java.io.File.
            if (isSdCardPath(context, targetPath) && Build.VERSION.SDK_INT >= 21 && !hasSdCardAccess(context)) {
                return new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
            }
            // Refuses a destination inside the source itself, e.g. copying /x/dir into /x/dir/sub,
            // and the source's own folder, where the copy would be written onto the source.
            if ((targetPath + "/").startsWith(file.getAbsolutePath() + "/") || new File(targetPath, file.getName()).equals(file)) {
                return new OperationResult(false, context.getString(R.string.message_copy_failed));
            }
            new File(targetPath).exists();
            // Clears a cancel left from an earlier operation on this instance, so it cannot stop
            // this copy before it starts.
            this.cancelled = false;
            if (file.isDirectory()) {
                if (this.listener != null) {
                    // getFolderSize has no catch, so an unlistable subfolder throws here and the
                    // outer catch returns the copy-failed result.
                    this.totalBytes = getFolderSize(file);
                    this.copiedBytes = 0L;
                    this.lastPercent = 0L;
                }
                operationResult = copyDirectory(context, file, targetPath);
            } else {
                if (this.listener != null) {
                    this.totalBytes = file.length();
                    this.copiedBytes = 0L;
                    this.lastPercent = 0L;
                }
                operationResult = copyFileAny(context, file, targetPath);
            }
            return operationResult;
        } catch (Exception unused) {
            // Reached on any exception from the size scan or the copy helpers; context cannot be
            // null here because that case returned earlier.
            return new OperationResult(false, context.getString(R.string.message_copy_failed));
        } finally {
            // Runs on every return path, including the early ones, so the listener is dropped and
            // the counters zeroed whatever the outcome.
            setProgressListener(null);
        }
    }

    // Copies one regular file into the folder targetPath under the same name. copyDirectory and
    // the by-type copies also call it for each file, so it adds to the shared copiedBytes and does
    // not reset it.
    public OperationResult copyFileAny(Context context, File file, String targetPath) {
        try {
            // Both branches build the same destination path: "/a/b" and "/a/b/" with file "c.txt"
            // both give "/a/b/c.txt". That path goes to ObserverService.untrackPath before
            // anything is written.
            if (targetPath.endsWith("/")) {
                ObserverService.untrackPath(context, targetPath + file.getName());
            } else {
                ObserverService.untrackPath(context, targetPath + "/" + file.getName());
            }
            // Resetting here means a cancel stops only the file now being copied; copyDirectory
            // and copyFilesByType test cancelled before each call, so later files are not started.
            this.cancelled = false;
            boolean isSdCardPath = isSdCardPath(context, targetPath);
            // The card branch is chosen before the exists check, so a missing source on a card
            // destination fails inside copyFileToTree instead.
            if (isSdCardPath && Build.VERSION.SDK_INT >= 21) {
                return hasSdCardAccess(context) ? copyFileToTree(context, file, targetPath) : new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
            }
            if (!file.exists()) {
                return new OperationResult(false, context.getString(R.string.lbl_file_does_not_exist));
            }
            // Creates the file. An existing file of the same name is not written over, as on the
            // SD card branch: e.g. a restore from the recycle bin next to a newer file of that name.
            File targetFile = new File(targetPath, file.getName());
            if (!targetFile.createNewFile()) {
                return new OperationResult(false, context.getString(R.string.message_copy_file_exist_destination) + file.getName());
            }
            // With a listener, bytes go through a 1 KB buffer so progress can be reported per
            // chunk and a cancel checked between chunks. A cancel breaks the loop and the method
            // still returns success, leaving callers to test cancelled afterwards, as moveFile and
            // copyFilesByType do.
            if (this.listener != null) {
                FileInputStream fileInputStream = new FileInputStream(file);
                FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1 || this.cancelled) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                    this.copiedBytes += read;
                    updateProgress();
                }
                fileInputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            } else {
                // Without a listener the whole file goes in one transferTo call between channels
                // held in the fields, so cancel can close them in the middle of the transfer.
                this.inChannel = new FileInputStream(file).getChannel();
                this.outChannel = new FileOutputStream(targetFile).getChannel();
                try {
                    FileChannel sourceChannel = this.inChannel;
                    sourceChannel.transferTo(0, sourceChannel.size(), this.outChannel);
                    FileChannel inToClose = this.inChannel;
                    if (inToClose != null) {
                        inToClose.close();
                        this.inChannel = null;
                    }
                    FileChannel outToClose = this.outChannel;
                    if (outToClose != null) {
                        outToClose.close();
                        this.outChannel = null;
                    }
                } catch (Throwable th) {
                    // On any failure both channels are still closed and cleared, then the error is
                    // rethrown to the outer catch, which returns the copy-failed result.
                    FileChannel inToClose = this.inChannel;
                    if (inToClose != null) {
                        inToClose.close();
                        this.inChannel = null;
                    }
                    FileChannel outToClose = this.outChannel;
                    if (outToClose != null) {
                        outToClose.close();
                        this.outChannel = null;
                    }
                    throw th;
                }
            }
            // Registers the new file after either branch, once its streams are closed.
            MediaStoreHelper.addToMediaStore(context, targetFile.getAbsolutePath());
            return new OperationResult(true, context.getString(R.string.txt_copy_success));
        } catch (Exception e) {
            e.printStackTrace();
            return new OperationResult(false, context.getString(R.string.message_copy_failed));
        }
    }

    // Card version of copyFileAny: walks the stored document tree to the destination folder,
    // creating missing folders, then writes the file through the content resolver. With
    // SDCARD_NAME "extSdCard", targetPath "/storage/extSdCard/Music/Live" gives the segments
    // "Music" and "Live", each found or created in turn.
    private OperationResult copyFileToTree(Context context, File file, String targetPath) {
        try {
            androidx.documentfile.provider.DocumentFile document = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            String relativeTreePath = relativeTreePath(context, targetPath);
            if (!relativeTreePath.isEmpty()) {
                for (String segment : relativeTreePath.split("\\/")) {
                    androidx.documentfile.provider.DocumentFile child = document.findFile(segment);
                    if (child == null) {
                        document = document.createDirectory(segment);
                    } else {
                        document = child;
                    }
                }
            }
            // Looked up only in the last folder reached by the walk, by exact display name.
            androidx.documentfile.provider.DocumentFile existing = document.findFile(file.getName());
            // When findFile returns an entry for the file name, the copy ends with the exists message, so
            // this branch never writes over it.
            if (existing != null) {
                return new OperationResult(false, context.getString(R.string.message_copy_file_exist_destination) + file.getName());
            }
            androidx.documentfile.provider.DocumentFile newFile = document.createFile("*/*", file.getName());
            this.cancelled = false;
            // Same two copy modes as copyFileAny: a 1 KB loop with progress and cancel checks when
            // a listener is set, otherwise one transferTo into a FileOutputStream built on the
            // document's file descriptor, opened in "w" mode.
            if (this.listener != null) {
                FileInputStream fileInputStream = new FileInputStream(file);
                OutputStream outputStream = context.getContentResolver().openOutputStream(newFile.getUri(), "w");
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1 || this.cancelled) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                    this.copiedBytes += read;
                    updateProgress();
                }
                fileInputStream.close();
                outputStream.flush();
                outputStream.close();
            } else {
                FileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(newFile.getUri(), "w").getFileDescriptor();
                this.inChannel = new FileInputStream(file).getChannel();
                this.outChannel = new FileOutputStream(fileDescriptor).getChannel();
                try {
                    FileChannel sourceChannel = this.inChannel;
                    sourceChannel.transferTo(0, sourceChannel.size(), this.outChannel);
                    FileChannel inToClose = this.inChannel;
                    if (inToClose != null) {
                        inToClose.close();
                        this.inChannel = null;
                    }
                    FileChannel outToClose = this.outChannel;
                    if (outToClose != null) {
                        outToClose.close();
                        this.outChannel = null;
                    }
                } catch (Throwable th) {
                    FileChannel inToClose = this.inChannel;
                    if (inToClose != null) {
                        inToClose.close();
                        this.inChannel = null;
                    }
                    FileChannel outToClose = this.outChannel;
                    if (outToClose != null) {
                        outToClose.close();
                        this.outChannel = null;
                    }
                    throw th;
                }
            }
            MediaStoreHelper.addToMediaStore(context, targetPath + file.getName());
            return new OperationResult(true, context.getString(R.string.txt_copy_success));
        } catch (FileNotFoundException unused) {
            // Both catches give the same copy-failed result; FileNotFoundException covers a source
            // that cannot be opened or a document that cannot be opened for writing.
            return new OperationResult(false, context.getString(R.string.message_copy_failed));
        } catch (Exception unused2) {
            return new OperationResult(false, context.getString(R.string.message_copy_failed));
        }
    }

    // Recreates folder file inside targetPath and fills it. With file "/a/Photos" and targetPath
    // "/b" the target is "/b/Photos": the files of "/a/Photos" are copied there with copyFileAny,
    // then a subfolder such as "/a/Photos/Trips" recurses with targetPath "/b/Photos".
    private OperationResult copyDirectory(Context context, File file, String targetPath) {
        // Shared answer for every failure exit, so callers see one copy-failed message whichever
        // step went wrong.
        OperationResult operationResult = new OperationResult(false, context.getString(R.string.message_copy_failed));
        try {
            // Checked at each folder level. Once cancelled, the remaining children are skipped and
            // the method falls through to the success result, so callers must test cancelled
            // themselves.
            if (this.cancelled) {
                return new OperationResult(false, context.getString(R.string.message_action_cancel));
            }
            File targetDir = new File(targetPath, file.getName());
            // An existing target folder is reused, so the copy merges into it; a file of the same
            // name already there makes copyFileAny fail, and that ends the whole copy.
            if (!targetDir.exists() && !createFolder(context, targetPath, file.getName()).isSuccess()) {
                return operationResult;
            }
            // Unreadable entries are left out; hidden ones are copied, since a move then deletes
            // the whole source folder. Files are copied before subfolders, and the first failure
            // returns at once, leaving what was already copied in place.
            File[] childFiles = listReadableFiles(file.getPath());
            File[] childDirs = listReadableDirs(file.getPath());
            if (childFiles != null) {
                for (File childFile : childFiles) {
                    // cancelled is read before each call. A file whose copy was stopped midway
                    // still returns success from copyFileAny, and the next iteration then skips.
                    if (!this.cancelled && !copyFileAny(context, childFile, targetDir.getPath()).isSuccess()) {
                        return operationResult;
                    }
                }
            }
            if (childDirs != null) {
                for (File childDir : childDirs) {
                    if (!this.cancelled && !copyDirectory(context, childDir, targetDir.getPath()).isSuccess()) {
                        return operationResult;
                    }
                }
            }
        } catch (Exception unused) {
            return operationResult;
        }
        return new OperationResult(true, context.getString(R.string.txt_copy_success));
    }

    // Lists the readable regular files directly inside dirPath. Returns null when dirPath does not
    // exist, and File.listFiles also gives null when the path is not a folder or cannot be listed,
    // so callers check for null.
    private File[] listReadableFiles(String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            return dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File parent, String name) {
                    File child = new File(parent, name);
                    return child.isFile() && child.canRead();
                }
            });
        }
        return null;
    }

    // Same as listReadableFiles but keeps readable folders, giving copyDirectory the subfolders to
    // recurse into.
    private File[] listReadableDirs(String dirPath) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            return dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File parent, String name) {
                    File child = new File(parent, name);
                    return child.isDirectory() && child.canRead();
                }
            });
        }
        return null;
    }

    // Creates folderName under parentPath. The name is checked with its slashes removed, so "a/b"
    // passes; the local branch then makes "parentPath/a/b" including the middle folder, while
    // createFolderInTree removes the slashes from the name itself.
    public static OperationResult createFolder(Context context, String parentPath, String folderName) {
        if (!isValidName(folderName.replace("/", ""))) {
            Log.d("FileOperations", "validateName: false");
            return new OperationResult(false, context.getString(R.string.message_create_failed) + folderName);
        } else if (isSdCardPath(context, parentPath) && Build.VERSION.SDK_INT >= 21) {
            // On the card the tree is used only when a tree URI is stored; otherwise the caller
            // gets the permission message and nothing is created.
            return hasSdCardAccess(context) ? createFolderInTree(context, folderName, parentPath) : new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
        } else {
            try {
                File file = new File(parentPath, folderName);
                // An existing item of that name, file or folder, counts as failure with the
                // folder-exists message.
                if (file.exists()) {
                    return new OperationResult(false, context.getString(R.string.txt_folder_exist));
                }
                // mkdirs also creates any missing parent folders of parentPath.
                return file.mkdirs() ? new OperationResult(true, context.getString(R.string.lbl_create_folder_success)) : new OperationResult(false, context.getString(R.string.message_create_folder_failed));
            } catch (Exception unused) {
                return new OperationResult(false, context.getString(R.string.message_create_folder_failed));
            }
        }
    }

    // Walks the tree along parentPath plus the slash-free folder name, creating every missing
    // segment, so missing parents are made as well. parentPath "/storage/extSdCard/Docs" with
    // folderName "a/b" gives the segments "Docs" and "ab".
    private static OperationResult createFolderInTree(Context context, String folderName, String parentPath) {
        try {
            // existsInTree answers with java.io.File.exists on the plain path, not from the tree.
            if (existsInTree(context, parentPath + "/" + folderName.replaceAll("/", ""))) {
                return new OperationResult(false, context.getString(R.string.txt_folder_exist));
            }
            androidx.documentfile.provider.DocumentFile document = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            String relativeTreePath = relativeTreePath(context, parentPath + "/" + folderName.replaceAll("/", ""));
            if (!relativeTreePath.isEmpty()) {
                for (String segment : relativeTreePath.split("\\/")) {
                    androidx.documentfile.provider.DocumentFile child = document.findFile(segment);
                    if (child == null) {
                        document = document.createDirectory(segment);
                    } else {
                        document = child;
                    }
                }
            }
            // createDirectory can return null. A null in the middle of the walk throws on the next
            // findFile and lands in the catch, so only a null last result reaches this check.
            return document != null ? new OperationResult(true, context.getString(R.string.lbl_create_folder_success)) : new OperationResult(false, context.getString(R.string.message_create_folder_failed));
        } catch (Exception unused) {
            return new OperationResult(false, context.getString(R.string.message_create_folder_failed));
        }
    }

    // Checks run in this order: card branch, invalid characters, source exists, new name free.
    // Only the first check that fails decides the message.
    public static OperationResult renameFile(Context context, String newName, String oldPath) {
        // newName is the new bare name and oldPath the full current path. The renamed item stays in the
        // same parent folder.
        if (isSdCardPath(context, oldPath) && Build.VERSION.SDK_INT >= 21) {
            return hasSdCardAccess(context) ? renameInTree(context, newName, oldPath) : new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
        }
        File file = new File(oldPath);
        if (!isValidName(newName)) {
            return new OperationResult(false, context.getString(R.string.message_rename_failed_to) + newName);
        } else if (!file.exists()) {
            return new OperationResult(false, context.getString(R.string.lbl_file_does_not_exist));
        } else {
            try {
                // Same parent, new name. A path with no parent gives null here, and the File
                // constructor then treats newName alone as a relative path.
                File renamedFile = new File(file.getParent(), newName);
                if (renamedFile.exists()) {
                    return new OperationResult(false, context.getString(R.string.txt_file_exist));
                }
                // Gathered before the rename because the old paths stop existing afterwards. For a
                // folder this is every file beneath it, so MediaStore drops each old path and adds
                // each new one.
                List<String> oldFilePaths = listAllFiles(file.getPath());
                // File.renameTo returns false instead of throwing when it cannot rename, for
                // example across mount points, hence the explicit check.
                if (!file.renameTo(renamedFile)) {
                    return new OperationResult(false, context.getString(R.string.message_rename_failed_to) + newName);
                }
                List<String> newFilePaths = listAllFiles(renamedFile.getPath());
                for (String oldFilePath : oldFilePaths) {
                    MediaStoreHelper.removeFromMediaStore(context, oldFilePath);
                }
                for (String newFilePath : newFilePaths) {
                    MediaStoreHelper.addToMediaStore(context, newFilePath);
                }
                return new OperationResult(true, context.getString(R.string.message_rename_success));
            } catch (Exception unused) {
                return new OperationResult(false, context.getString(R.string.message_rename_failed_to) + newName);
            }
        }
    }

    // Card version of renameFile: walks from the tree root to the item itself, one segment of
    // oldPath at a time, then renames the document. Any segment that findFile cannot find ends the
    // call with the permission-denied message.
    private static OperationResult renameInTree(Context context, String newName, String oldPath) {
        try {
            String relativeTreePath = relativeTreePath(context, oldPath);
            File renamedFile = new File(new File(oldPath).getParent(), newName);
            androidx.documentfile.provider.DocumentFile document = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            if (!relativeTreePath.isEmpty()) {
                for (String segment : relativeTreePath.split("\\/")) {
                    document = document.findFile(segment);
                    if (document == null) {
                        return new OperationResult(false, context.getString(R.string.message_permission_denied));
                    }
                }
            }
            if (document.renameTo(newName)) {
                // Only the item's own path is moved in MediaStore here, while renameFile moves
                // every file beneath a renamed folder.
                MediaStoreHelper.removeFromMediaStore(context, oldPath);
                MediaStoreHelper.addToMediaStore(context, renamedFile.getPath());
                return new OperationResult(true, context.getString(R.string.message_rename_success));
            }
            return new OperationResult(false, context.getString(R.string.message_rename_failed_to) + newName);
        } catch (Exception unused) {
            return new OperationResult(false, context.getString(R.string.message_rename_failed_to) + newName);
        }
    }

    // Rejects a name containing any of the nine characters in invalidChars; the loop bound matches
    // that string's length. An empty name contains none of them and passes.
    private static boolean isValidName(String name) {
        String invalidChars = "\\:*?\"<>|/";
        for (int i = 0; i < 9; i++) {
            if (name.contains(String.valueOf(invalidChars.charAt(i)))) {
                return false;
            }
        }
        return true;
    }

    // True when the string has no URL-encoded colon ("%3A") separating parts.
    public static boolean hasNoEncodedColon(String uriString) {
        try {
            // split drops trailing empty parts, so "a%3Ab" gives two parts and false, while "ab"
            // and "ab%3A" give one part and true. A null string throws inside the try and gives
            // false.
            if (uriString.split("\\%3A").length == 1) {
                return true;
            }
        } catch (Exception unused) {
        }
        return false;
    }

    // Deletes a file or folder together with its MediaStore entries. Inside the recycle bin the
    // target is first widened to the top-level bin item, then the card branch, deleteDirectory or
    // a plain File.delete does the work.
    public OperationResult deleteFile(Context context, File file) {
        File topLevelItem;
        if (context == null) {
            return new OperationResult(false, "Context is NULL");
        }
        if (FileUtils2.isRecycleBinPath(file.getAbsolutePath()) && !RecycleBinManager.isRecycleBinRoot(file.getAbsolutePath())) {
            // Folders are resolved against the ".dirs" root and files against the ".files" root,
            // both below the bin folder on primary external storage.
            String dirsRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.recyclebin_toh_2/.dirs/";
            String filesRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.recyclebin_toh_2/.files/";
            if (file.isDirectory()) {
                // Strips the root and keeps the first remaining segment. For
                // "<root>/.recyclebin_toh_2/.files/item1/a.txt" this leaves "item1/a.txt", so
                // "<root>/.recyclebin_toh_2/.files/item1" is deleted as a whole instead of the
                // single file.
                topLevelItem = new File(dirsRoot, file.getAbsolutePath().replaceAll(dirsRoot, "").split("/")[0]);
            } else {
                topLevelItem = new File(filesRoot, file.getAbsolutePath().replaceAll(filesRoot, "").split("/")[0]);
            }
            file = topLevelItem;
        }
        // The card decision uses the widened path when the bin mapping applied.
        if (isSdCardPath(context, file.getPath()) && Build.VERSION.SDK_INT >= 21) {
            return hasSdCardAccess(context) ? deleteInTree(context, file) : new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
        }
        try {
            Log.d("FileOperations", "deleteFiles :: " + file.getAbsolutePath());
            if (file.isDirectory()) {
                return deleteDirectory(context, file);
            }
            // A missing file gives the delete-failed message, the same as a delete that fails.
            if (file.exists() && file.delete()) {
                MediaStoreHelper.removeFromMediaStore(context, file.getAbsolutePath());
                return new OperationResult(true, context.getString(R.string.txt_delete_success));
            }
            return new OperationResult(false, context.getString(R.string.message_delete_failed));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("FileOperations", "Exception");
            return new OperationResult(false, context.getString(R.string.message_delete_failed));
        }
    }

    // Card version of delete: walks the tree to the item, skipping empty segments such as those a
    // doubled slash leaves, deletes the document, then clears its MediaStore row by path. A
    // segment that cannot be found gives the not-exist message followed by the full path.
    private OperationResult deleteInTree(Context context, File file) {
        try {
            androidx.documentfile.provider.DocumentFile document = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            String relativeTreePath = relativeTreePath(context, file.getPath());
            if (!relativeTreePath.isEmpty()) {
                for (String segment : relativeTreePath.trim().split("\\/")) {
                    if (!segment.isEmpty()) {
                        document = document.findFile(segment);
                        if (document == null) {
                            return new OperationResult(false, context.getString(R.string.message_delete_file_not_exist) + file.getPath());
                        }
                    }
                }
            }
            if (document == null || !document.delete()) {
                return new OperationResult(false, context.getString(R.string.message_delete_failed));
            }
            // Removes the rows by the file's path directly with the content resolver, not through
            // MediaStoreHelper.
            deleteMediaStoreEntry(context.getContentResolver(), file);
            return new OperationResult(true, context.getString(R.string.txt_delete_success));
        } catch (Exception unused) {
            return new OperationResult(false, context.getString(R.string.message_delete_failed));
        }
    }

    // Depth-first delete: plain files are removed one by one with their MediaStore entries,
    // subfolders recurse, and the folder itself is deleted last because File.delete fails on a
    // folder that still has children. A file that cannot be deleted stops the walk with the
    // failure message.
    private OperationResult deleteDirectory(Context context, File file) {
        try {
            if (!file.exists()) {
                return new OperationResult(false, context.getString(R.string.message_delete_failed));
            }
            // listFiles returns null for a folder that cannot be listed; the loop then throws and
            // the catch reports failure.
            File[] children = file.listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    deleteDirectory(context, children[i]);
                } else if (!children[i].delete()) {
                    return new OperationResult(false, context.getString(R.string.message_delete_failed));
                } else {
                    MediaStoreHelper.removeFromMediaStore(context, children[i].getAbsolutePath());
                }
            }
            // The top-level Download folder of primary storage is emptied but kept: its contents
            // are deleted, and the call returns the "don't delete this folder" message instead of
            // removing the folder.
            if (!file.getPath().equals(Environment.getExternalStorageDirectory() + "/Download")) {
                return file.delete() ? new OperationResult(true, context.getString(R.string.txt_delete_success)) : new OperationResult(false, context.getString(R.string.message_delete_failed));
            }
            return new OperationResult(false, context.getString(R.string.message_delete_folder_dont_delete_this_folder));
        } catch (Exception unused) {
            return new OperationResult(false, context.getString(R.string.message_delete_failed));
        }
    }

    // Lower-cases the name first, so "Game.APK" matches; the other type checks below compare the
    // name as given.
    private boolean isApk(String fileName) {
        return fileName.toLowerCase().endsWith(".apk");
    }

    // Suffix test against FileTypes.ARCHIVE_EXTENSIONS: the first match returns true, and no
    // match, or an empty array, gives false.
    private boolean isArchive(String fileName) {
        int i = 0;
        while (true) {
            String[] extensions = FileTypes.ARCHIVE_EXTENSIONS;
            if (i < extensions.length) {
                if (fileName.endsWith(extensions[i])) {
                    return true;
                }
                i++;
            } else {
                return false;
            }
        }
    }

    // Same suffix test as isArchive, against FileTypes.AUDIO_EXTENSIONS.
    public boolean isAudio(String fileName) {
        int i = 0;
        while (true) {
            String[] extensions = FileTypes.AUDIO_EXTENSIONS;
            if (i < extensions.length) {
                if (fileName.endsWith(extensions[i])) {
                    return true;
                }
                i++;
            } else {
                return false;
            }
        }
    }

    // Same suffix test as isArchive, against FileTypes.DOCUMENT_EXTENSIONS.
    private boolean isDocument(String fileName) {
        int i = 0;
        while (true) {
            String[] extensions = FileTypes.DOCUMENT_EXTENSIONS;
            if (i < extensions.length) {
                if (fileName.endsWith(extensions[i])) {
                    return true;
                }
                i++;
            } else {
                return false;
            }
        }
    }

    // Same suffix test as isArchive, against FileTypes.VIDEO_EXTENSIONS.
    public boolean isVideo(String fileName) {
        int i = 0;
        while (true) {
            String[] extensions = FileTypes.VIDEO_EXTENSIONS;
            if (i < extensions.length) {
                if (fileName.endsWith(extensions[i])) {
                    return true;
                }
                i++;
            } else {
                return false;
            }
        }
    }

    // Same suffix test as isArchive, against FileTypes.IMAGE_EXTENSIONS.
    public boolean isImage(String fileName) {
        int i = 0;
        while (true) {
            String[] extensions = FileTypes.IMAGE_EXTENSIONS;
            if (i < extensions.length) {
                if (fileName.endsWith(extensions[i])) {
                    return true;
                }
                i++;
            } else {
                return false;
            }
        }
    }

    // Lists the visible, readable regular files directly inside dirPath whose names fit fileType:
    // "document", "image", "video", "audio", "compress" or "app". "folder" accepts every such file
    // whatever its extension, any other string accepts none, and subfolders are never returned.
    // Returns null when dirPath does not exist.
    private File[] listFilesByType(String dirPath, final String fileType) {
        File dir = new File(dirPath);
        if (dir.exists()) {
            return dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File parent, String name) {
                    File child = new File(parent, name);
                    if (child.exists() && child.isFile() && !child.isHidden() && child.canRead()) {
                        if (fileType.equals("document") && FileOperations.this.isDocument(name)) {
                            return true;
                        }
                        if (fileType.equals("image") && FileOperations.this.isImage(name)) {
                            return true;
                        }
                        if (fileType.equals("video") && FileOperations.this.isVideo(name)) {
                            return true;
                        }
                        if (fileType.equals("audio") && FileOperations.this.isAudio(name)) {
                            return true;
                        }
                        if (fileType.equals("compress") && FileOperations.this.isArchive(name)) {
                            return true;
                        }
                        if (fileType.equals("app") && FileOperations.this.isApk(name)) {
                            return true;
                        }
                        // Reached when no typed check matched: "song.mp3" with fileType "image"
                        // falls through to here and is kept only when fileType is "folder".
                        return fileType.equals("folder");
                    }
                    return false;
                }
            });
        }
        return null;
    }

    // Writes sourcePath into the archive under entryPrefix. Folders go to addFolderToZip, which
    // calls back here for each child, so the two methods recurse through a whole tree.
    private void addToZip(String entryPrefix, String sourcePath, ZipOutputStream zipOutputStream) throws Exception {
        File file = new File(sourcePath);
        FileInputStream fileInputStream = null;
        if (file.isDirectory()) {
            addFolderToZip(entryPrefix, sourcePath, zipOutputStream);
        } else {
            byte[] buffer = new byte[1024];
            fileInputStream = new FileInputStream(sourcePath);
            // Entry names join the prefix and file name with "/", e.g. a file f inside selected
            // folder d is stored as "d/f"; a selected file f itself is stored as "f".
            zipOutputStream.putNextEntry(new ZipEntry(entryPrefix.isEmpty() ? file.getName() : entryPrefix + "/" + file.getName()));
            while (true) {
                int read = fileInputStream.read(buffer);
                // read returns -1 at end of file and cannot return 0 with a non-empty buffer, so
                // this stops only at the end.
                if (read <= 0) {
                    break;
                }
                zipOutputStream.write(buffer, 0, read);
            }
        }
        if (fileInputStream != null) {
            fileInputStream.close();
        }
    }

    // Adds the folder's children with the folder's name appended to the prefix. Selecting "/a/d",
    // which holds file "f" and folder "e" with file "g", calls addToZip("d", "/a/d/f") for entry
    // "d/f" and later addToZip("d/e", "/a/d/e/g") for entry "d/e/g".
    private void addFolderToZip(String entryPrefix, String sourcePath, ZipOutputStream zipOutputStream) throws Exception {
        StringBuilder sb;
        File file = new File(sourcePath);
        // list() gives null for a folder that cannot be listed; the length test then throws to the
        // zip caller, which reports failure.
        if (file.list().length != 0) {
            for (String childName : file.list()) {
                Log.d("FileOperations", "filename :: compress :: 1 :: " + childName);
                if (entryPrefix.equals("")) {
                    addToZip(file.getName(), sourcePath + "/" + childName, zipOutputStream);
                } else {
                    addToZip(entryPrefix + "/" + file.getName(), sourcePath + "/" + childName, zipOutputStream);
                }
            }
            return;
        }
        // An empty folder still gets an entry so extraction recreates it; the trailing slash is
        // what makes ZipEntry.isDirectory true, e.g. "d/e/" for an empty "e" inside the selected
        // "d".
        sb = new StringBuilder();
        Log.d("FileOperations", "filename :: compress :: 2 ::  " + file.getName());
        if (!entryPrefix.isEmpty()) {
            sb.append(entryPrefix);
            sb.append("/");
        }
        sb.append(file.getName());
        sb.append("/");
        zipOutputStream.putNextEntry(new ZipEntry(sb.toString()));
    }

    // Zips every path in sourcePaths into one archive at zipPath, each source stored at the
    // archive root under its own name.
    public OperationResult zipFiles(Context context, List<String> sourcePaths, String zipPath) {
        ObserverService.untrackPath(context, zipPath);
        // The SD card choice follows the zip destination, which is the only path written.
        if (isSdCardPath(context, zipPath) && Build.VERSION.SDK_INT >= 21) {
            return hasSdCardAccess(context) ? zipFilesToTree(context, sourcePaths, zipPath) : new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
        }
        try {
            // writeZip sends its own finish broadcast on success and the catch below sends it on
            // failure, so a finish is sent on either path.
            writeZip(context, sourcePaths, zipPath);
            MediaStoreHelper.addToMediaStore(context, zipPath);
        } catch (Exception e) {
            e.printStackTrace();
            FileActionBroadcasts.sendFinish(context);
            return new OperationResult(false, context.getString(R.string.message_create_failed) + new File(zipPath).getName());
        }
        return new OperationResult(true, context.getString(R.string.message_zip_success));
    }

    // Card version of zipFiles: walks the tree along zipPath to find or create the archive
    // document, then streams the zip into it through the content resolver.
    public OperationResult zipFilesToTree(Context context, List<String> sourcePaths, String zipPath) {
        File file = new File(zipPath);
        androidx.documentfile.provider.DocumentFile document = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
        String relativeTreePath = relativeTreePath(context, zipPath);
        if (!relativeTreePath.isEmpty()) {
            for (String segment : relativeTreePath.split("\\/")) {
                androidx.documentfile.provider.DocumentFile child = document.findFile(segment);
                if (child == null) {
                    document = document.createFile("*/*", segment);
                } else {
                    document = child;
                }
            }
        }
        // Starts at 1 so the percent division cannot divide by zero. Sources of 300 and 700 bytes
        // give 1001; the update before the first item sends 0, and the one before the second sends
        // (300 * 100) / 1001 = 29.
        long totalSize = 1;
        try {
            for (String sourcePath : sourcePaths) {
                totalSize += getPathSize(sourcePath);
            }
            long writtenSize = 0;
            FileActionBroadcasts.sendStart(context, 3);
            OutputStream outputStream = context.getContentResolver().openOutputStream(document.getUri(), "w");
            ZipOutputStream zipOutputStream = null;
            try {
                zipOutputStream = new ZipOutputStream(outputStream);
                for (int i = 0; i < sourcePaths.size(); i++) {
                    // Each update is sent before its item is added and counts only the bytes done
                    // so far, so updates stay below 100; the finish broadcast marks the end.
                    FileActionBroadcasts.sendUpdate(context, (writtenSize * 100) / totalSize, sourcePaths.get(i));
                    writtenSize += getPathSize(sourcePaths.get(i));
                    addToZip("", sourcePaths.get(i), zipOutputStream);
                }
                MediaStoreHelper.addToMediaStore(context, file.getAbsolutePath());
            } finally {
                // Runs on success and failure alike. Closing the ZipOutputStream writes the
                // archive's central directory and closes the wrapped stream; the bare stream is
                // closed only when the wrapper was never made.
                FileActionBroadcasts.sendFinish(context);
                if (zipOutputStream != null) {
                    zipOutputStream.close();
                } else {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new OperationResult(false, context.getString(R.string.message_create_failed) + file.getName());
        }
        return new OperationResult(true, context.getString(R.string.message_zip_success));
    }

    // Local writer behind zipFiles: sizes the sources, then writes each into a ZipOutputStream on
    // zipPath, sending start, update and finish broadcasts with the same progress sum as
    // zipFilesToTree. The FileOutputStream replaces any file already at zipPath, and errors are
    // thrown to the caller.
    public void writeZip(Context context, List<String> sourcePaths, String zipPath) throws Exception {
        long totalSize = 1;
        for (String sourcePath : sourcePaths) {
            totalSize += getPathSize(sourcePath);
        }
        long writtenSize = 0;
        FileActionBroadcasts.sendStart(context, 3);
        FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
        ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);
        for (int i = 0; i < sourcePaths.size(); i++) {
            FileActionBroadcasts.sendUpdate(context, (writtenSize * 100) / totalSize, sourcePaths.get(i));
            writtenSize += getPathSize(sourcePaths.get(i));
            addToZip("", sourcePaths.get(i), zipOutputStream);
        }
        zipOutputStream.flush();
        zipOutputStream.close();
        FileActionBroadcasts.sendFinish(context);
    }

    // The SD card choice follows the destination, which is the only path written. An existing
    // destination stops the extraction before anything is written.
    public OperationResult extractZip(Context context, String archivePath, String targetPath) {
        File archiveFile = new File(archivePath);
        File targetDir = new File(targetPath);
        if (isSdCardPath(context, targetPath) && Build.VERSION.SDK_INT >= 21) {
            return hasSdCardAccess(context) ? extractZipToTree(context, archiveFile, targetDir) : new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
        } else if (targetDir.exists()) {
            return new OperationResult(false, context.getString(R.string.txt_file_exist));
        } else {
            // Only paths that FileUtils2.isArchiveFile accepts are opened; others fail with the
            // unsupported message before anything is created.
            if (!FileUtils2.isArchiveFile(archivePath)) {
                return new OperationResult(false, context.getString(R.string.message_no_support_extract));
            }
            try {
                // Progress is measured against the archive's size on disk, raised to at least 1 so
                // the division below cannot divide by zero.
                long archiveSize = getPathSize(archivePath);
                long extractedSize = 0;
                if (archiveSize == 0) {
                    archiveSize = 1;
                }
                FileActionBroadcasts.sendStart(context, 4);
                ZipFile zipFile = new ZipFile(archiveFile);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Sent before each entry, with the sum of the earlier entries' sizes as
                    // reported by getSize.
                    FileActionBroadcasts.sendUpdate(context, (extractedSize * 100) / archiveSize, entry.getName());
                    extractedSize += entry.getSize();
                    // Entry names are resolved under targetDir: "docs/a.txt" with targetPath
                    // "/x/out" gives "/x/out/docs/a.txt".
                    File entryFile = new File(targetDir, entry.getName());
                    // Entries that resolve outside targetDir are skipped silently and do not fail the
                    // extraction.
                    if (!isInsideDir(targetDir, entryFile)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        entryFile.mkdirs();
                    } else {
                        // Parents are created for each file because an archive need not hold
                        // separate entries for its folders.
                        entryFile.getParentFile().mkdirs();
                        InputStream inputStream = zipFile.getInputStream(entry);
                        try {
                            // copyStream creates or truncates entryFile; the entry's stream is
                            // closed here whatever happens.
                            copyStream(inputStream, entryFile);
                        } finally {
                            inputStream.close();
                        }
                    }
                }
            } catch (Exception unused) {
                // A failure stops at the entry being written; entries already extracted stay in
                // targetDir.
                FileActionBroadcasts.sendFinish(context);
                return new OperationResult(false, context.getString(R.string.message_extract_failed));
            }
            FileActionBroadcasts.sendFinish(context);
            return new OperationResult(true, context.getString(R.string.message_extract_success));
        }
    }

    // Card version of extractZip: folder entries go to createFolder and file entries to
    // writeStreamToTree, both under targetDir. Only an IOException fails the call, and
    // writeStreamToTree wraps its own errors into one.
    private OperationResult extractZipToTree(Context context, File archiveFile, File targetDir) {
        try {
            ZipFile zipFile = new ZipFile(archiveFile);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // The archive is opened before this check, so an archive that cannot be opened fails
            // with the extract message even when targetDir exists.
            if (targetDir.exists()) {
                return new OperationResult(false, context.getString(R.string.txt_file_exist));
            }
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File entryFile = new File(targetDir, entry.getName());
                if (!isInsideDir(targetDir, entryFile)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    createFolder(context, targetDir.getPath(), entry.getName());
                } else {
                    InputStream inputStream = zipFile.getInputStream(entry);
                    try {
                        // Each file goes into the folder of its target path inside targetDir, and
                        // missing folders are created on the way.
                        writeStreamToTree(context, inputStream, entry.getName(), entryFile.getParentFile());
                    } finally {
                        inputStream.close();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new OperationResult(false, context.getString(R.string.message_extract_failed));
        }
        return new OperationResult(true, context.getString(R.string.message_extract_success));
    }

    // Writes one archive entry into the card tree: walks from the tree root to targetDir, creating
    // missing folders, then creates a document named after the entry's last path part and copies
    // the stream in 1 KB chunks. Entry "docs/a.txt" with targetDir ".../extSdCard/out/docs" walks
    // "out" and "docs" and creates "a.txt".
    private static void writeStreamToTree(Context context, InputStream inputStream, String entryName, File targetDir) throws IOException {
        try {
            androidx.documentfile.provider.DocumentFile document = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            String relativeTreePath = relativeTreePath(context, targetDir.getAbsolutePath());
            if (!relativeTreePath.isEmpty()) {
                for (String segment : relativeTreePath.split("\\/")) {
                    androidx.documentfile.provider.DocumentFile child = document.findFile(segment);
                    if (child == null) {
                        document = document.createDirectory(segment);
                    } else {
                        document = child;
                    }
                }
            }
            OutputStream outputStream = context.getContentResolver().openOutputStream(document.createFile("*/*", new File(entryName).getName()).getUri(), "w");
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read < 0) {
                    outputStream.close();
                    return;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // Every error, including a null document left by the walk, is rethrown as IOException
            // so extractZipToTree's single catch handles it.
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    // Tests whether file resolves to dir or somewhere below it. Canonical paths resolve ".." and
    // symbolic links first, so with dir "/x/out" the entry "../b.txt" resolves to "/x/b.txt" and
    // is rejected.
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        // The separator is added so a sibling sharing the prefix, such as "/x/outside" against
        // "/x/out", is not counted as inside.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    // Copies the stream into file, creating or truncating it, and closes only the output; the
    // caller closes the input.
    private static void copyStream(InputStream inputStream, File file) throws IOException {
        OutputStream fileOutputStream = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read >= 0) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    fileOutputStream.close();
                    return;
                }
            }
        } catch (Throwable th) {
            // The output is closed on failure as well before the error propagates.
            fileOutputStream.close();
            throw th;
        }
    }

    // Runs as one progress operation: the total covers just the matched files, each file goes
    // through copyFileAny, and the first failed file ends the call with the copy-failed message.
    public OperationResult copyFilesByType(Context context, String sourcePath, String targetPath, String fileType) {
        boolean isSdCardPath = isSdCardPath(context, targetPath);
        // Only the destination needs card access; the source is read through java.io.File.
        if (isSdCardPath && Build.VERSION.SDK_INT >= 21 && !hasSdCardAccess(context)) {
            return new OperationResult(false, context.getString(R.string.message_need_sdcard_access_permission));
        }
        this.cancelled = false;
        // Only direct children of sourcePath are taken, never subfolders. They are copied into targetPath/<name
        // of sourcePath>.
        File[] matchingFiles = listFilesByType(sourcePath, fileType);
        // No matching files, or a missing source folder, still ends with the success message.
        if (matchingFiles != null && matchingFiles.length > 0) {
            if (this.listener != null) {
                this.totalBytes = totalLength(matchingFiles);
                this.copiedBytes = 0L;
                this.lastPercent = 0L;
            }
            File targetDir = new File(targetPath, new File(sourcePath).getName());
            if (!targetDir.exists() && !createFolder(context, targetPath, targetDir.getName()).isSuccess()) {
                return new OperationResult(false, context.getString(R.string.message_copy_failed));
            }
            for (File sourceFile : matchingFiles) {
                // A cancel leaves the loop after the current file, and the call still reports
                // success.
                if (!this.cancelled) {
                    if (copyFileAny(context, sourceFile, targetDir.getPath()).isSuccess()) {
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

    // Moves the files of one type by copying, then deleting, one file at a time, into
    // targetPath/<name of sourcePath>. Both source and target count for the card check, since the
    // source is deleted as well.
    public OperationResult moveFilesByType(Context context, String sourcePath, String targetPath, String fileType) {
        // Goes ahead when neither path is on the card, when below API 21, or when a tree URI is
        // stored; a source on the card with no stored URI gives the permission message.
        if (!isSdCardPath(context, targetPath) && !isSdCardPath(context, sourcePath) || Build.VERSION.SDK_INT < 21 || hasSdCardAccess(context)) {
            this.cancelled = false;
            File[] matchingFiles = listFilesByType(sourcePath, fileType);
            if (matchingFiles != null && matchingFiles.length > 0) {
                if (this.listener != null) {
                    this.totalBytes = totalLength(matchingFiles);
                    this.copiedBytes = 0L;
                    this.lastPercent = 0L;
                }
                File targetDir = new File(targetPath, new File(sourcePath).getName());
                if (!targetDir.exists()) {
                    createFolder(context, targetPath, targetDir.getName());
                }
                for (File sourceFile : matchingFiles) {
                    if (!this.cancelled) {
                        // Each file is deleted only after its copy succeeded; a failure in either
                        // step stops the loop, and files handled before it stay moved.
                        if (!copyFileAny(context, sourceFile, targetDir.getPath()).isSuccess()) {
                            return new OperationResult(false, context.getString(R.string.message_move_failed));
                        }
                        if (!deleteFile(context, sourceFile).isSuccess()) {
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

    // Sums only the listed files' lengths, the divisor for by-type progress; a null array gives 0.
    private long totalLength(File[] files) {
        long totalSize = 0;
        if (files != null) {
            for (File file : files) {
                try {
                    totalSize += file.length();
                } catch (Exception unused) {
                }
            }
        }
        return totalSize;
    }

    // Deletes the MediaStore Files row whose "_data" column equals the canonical path, then tries
    // the absolute path when nothing matched and the two differ, e.g. when the path passes through
    // a symbolic link.
    private static void deleteMediaStoreEntry(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            // If canonicalisation fails, the absolute path is used for the first try, and the
            // second try below is skipped because the two are then equal.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException unused) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri contentUri = MediaStore.Files.getContentUri("external");
        if (contentResolver.delete(contentUri, "_data=?", new String[]{canonicalPath}) == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(contentUri, "_data=?", new String[]{absolutePath});
            }
        }
    }

    // Moves as copy then delete: copyFile copies the whole item, and only when it succeeded and no
    // cancel came in does deleteFile remove the source. The result is success only when both steps
    // succeeded.
    public OperationResult moveFile(Context context, File file, String targetPath) {
        OperationResult operationResult;
        OperationResult deleteResult = null;
        try {
            // Reset before copying so a stale cancel does not count as a cancelled move.
            this.cancelled = false;
            OperationResult copyResult = copyFile(context, file, targetPath);
            // A cancel during the copy can still leave copyFile reporting success; testing the
            // flag here keeps the source from being deleted in that case.
            if (copyResult.isSuccess() && !this.cancelled) {
                deleteResult = deleteFile(context, file);
                if (!deleteResult.isSuccess()) {
                    new OperationResult(false, context.getString(R.string.message_move_failed));
                }
            } else {
                new OperationResult(false, context.getString(R.string.message_move_failed));
            }
            if (!copyResult.isSuccess() || deleteResult == null || !deleteResult.isSuccess()) {
                operationResult = new OperationResult(false, context.getString(R.string.message_move_failed));
            } else {
                // Removes the source path's MediaStore entry once the delete has succeeded.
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

    // Total size in bytes of a file, or of every file below a folder, with folders themselves
    // counting 0. A null or empty path gives 0. A folder that cannot be listed throws inside the
    // try and returns what was summed so far, e.g. 0 for a missing path.
    public static long getPathSize(String path) {
        long totalSize = 0;
        if (path == null || path.isEmpty()) {
            return 0L;
        }
        File file = new File(path);
        if (file.isFile()) {
            return file.length();
        }
        try {
            File[] children = file.listFiles();
            for (File child : children) {
                if (child.isFile()) {
                    totalSize += child.length();
                } else {
                    totalSize += getPathSize(child.getPath());
                }
            }
            return totalSize;
        } catch (Exception unused) {
            return totalSize;
        }
    }

    // Same sum as getPathSize but without a catch: a null listFiles anywhere throws to copyFile,
    // which then reports failure.
    private long getFolderSize(File file) {
        File[] children = file.listFiles();
        long totalSize = 0;
        for (File child : children) {
            if (child.isFile()) {
                totalSize += child.length();
            } else {
                totalSize += getFolderSize(child);
            }
        }
        return totalSize;
    }

    // Writes content to filePath, replacing any existing file. On the card the text goes through
    // the document tree; elsewhere a FileOutputStream opened without append truncates the file
    // first. The bytes come from String.getBytes, so the platform default charset applies.
    public static OperationResult writeTextFile(Context context, String filePath, String content) {
        OutputStream outputStream;
        ObserverService.untrackPath(context, filePath);
        if (isSdCardPath(context, filePath)) {
            if (!hasSdCardAccess(context)) {
                return new OperationResult(false, context.getString(R.string.message_permission_denied));
            }
            androidx.documentfile.provider.DocumentFile document = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            String relativeTreePath = relativeTreePath(context, filePath);
            if (!relativeTreePath.isEmpty()) {
                String[] segments = relativeTreePath.split("\\/");
                for (int i = 0; i < segments.length - 1; i++) {
                    androidx.documentfile.provider.DocumentFile child = document.findFile(segments[i]);
                    if (child == null) {
                        document = document.createDirectory(segments[i]);
                    } else {
                        document = child;
                    }
                }
            }
            String fileNameSafe = FileUtils.getFileNameSafe(filePath);
            if (document == null) {
                return new OperationResult(false, context.getString(R.string.message_save_to_file_failed));
            }
            // An existing document of that name is deleted and a new one created, so the write
            // replaces the old content.
            androidx.documentfile.provider.DocumentFile existing = document.findFile(fileNameSafe);
            if (existing != null && existing.exists()) {
                existing.delete();
            }
            androidx.documentfile.provider.DocumentFile newFile = document.createFile("*/*", fileNameSafe);
            // A null or non-writable new document ends with the save-failed message before any
            // stream is opened.
            if (newFile == null || !newFile.canWrite()) {
                return new OperationResult(false, context.getString(R.string.message_save_to_file_failed));
            }
            try {
                outputStream = context.getContentResolver().openOutputStream(newFile.getUri(), "w");
                outputStream.write(content.getBytes());
                outputStream.flush();
                outputStream.close();
            } catch (Exception unused) {
                return new OperationResult(false, context.getString(R.string.message_save_to_file_failed));
            }
        } else {
            try {
                OutputStream fileOutputStream = new FileOutputStream(new File(filePath), false);
                fileOutputStream.write(content.getBytes());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception unused2) {
                return new OperationResult(false, context.getString(R.string.message_save_to_file_failed));
            }
        }
        return new OperationResult(true, context.getString(R.string.message_save_file_success));
    }

    // Reads up to 250 chunks of 1000 characters, so at most 250,000 characters, and wraps them in
    // a CloudFileInfo with a status code: 2 when the chunk limit was reached, 1 otherwise, and 3
    // with a message on a read error. A path that cannot be opened yields empty text with status
    // 1.
    public static CloudFileInfo readTextFile(Context context, String filePath) {
        InputStream inputStream;
        int chunkCount = 0;
        // Both branches open the path the same way, with a FileInputStream.
        if (FileUtils2.isInSdCard(context, filePath)) {
            try {
                inputStream = new FileInputStream(new File(filePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                inputStream = null;
            }
        } else {
            try {
                inputStream = new FileInputStream(new File(filePath));
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                inputStream = null;
            }
        }
        String text = "";
        if (inputStream != null) {
            try {
                // InputStreamReader without a charset decodes with the platform default.
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                StringBuilder sb = new StringBuilder();
                StringBuilder sb2 = new StringBuilder();
                char[] buffer = new char[1000];
                // Reads at most 250 chunks; a full read marks the text as truncated
                while (true) {
                    int read = inputStreamReader.read(buffer);
                    // A file of exactly 250,000 characters also reaches the limit and is reported
                    // with status 2.
                    if (read <= 0 || chunkCount >= 250) {
                        break;
                    }
                    chunkCount++;
                    sb2.append(String.copyValueOf(buffer, 0, read));
                }
                sb.append(sb2);
                // A newline is always appended, so an empty file gives "\n".
                sb.append("\n");
                inputStream.close();
                text = sb.toString();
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
            chunkCount = 0;
        }
        return CloudFileInfo.create(text, chunkCount >= 250 ? 2 : 1, "");
    }

    // Builds a FileInfo from the absolute path, the name and a date string formatted by FileUtils2
    // with the pattern from getDateTimePattern, then copies the modification time and the folder
    // flag.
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

    // Iterative depth-first walk with a stack, collecting every regular file below path; a file
    // path gives just itself, and folders add no entries of their own. A folder that cannot be
    // listed throws, which renameFile catches.
    private static List<String> listAllFiles(String path) {
        Stack<File> stack = new Stack<>();
        List<String> paths = new ArrayList<>();
        File file = new File(path);
        if (file.isFile()) {
            paths.add(path);
        } else {
            stack.push(file);
        }
        while (!stack.isEmpty()) {
            for (File child : stack.pop().listFiles()) {
                if (child.isDirectory()) {
                    stack.push(child);
                } else if (child.isFile()) {
                    paths.add(child.getPath());
                }
            }
        }
        return paths;
    }

    // True when a ".nomedia" file exists directly inside dirPath; any error gives false.
    public static boolean hasNoMediaFile(String dirPath) {
        try {
            return new File(dirPath, ".nomedia").exists();
        } catch (Exception unused) {
            return false;
        }
    }

    // Accepts readable, non-hidden regular files outside hidden folders (a "/." anywhere in the
    // path) and outside Android folders, whose names do not end in "tmp", and whose path
    // FileUtils2 classes as image, audio, video, apk, archive or document.
    public static boolean isMediaFile(File file) {
        String name = file.getName();
        String absolutePath = file.getAbsolutePath();
        if (file.isFile() && file.canRead() && !file.isHidden()) {
            if (!absolutePath.contains("/.") && !absolutePath.contains("/Android/") && !absolutePath.endsWith("/Android")) {
                // endsWith is case-sensitive and needs no dot, so "cache.tmp" and "xtmp" are
                // excluded while "a.TMP" passes this check.
                if (!name.endsWith("tmp")) {
                    return FileUtils2.isImageFile(absolutePath) || FileUtils2.isAudioFile(absolutePath) || FileUtils2.isVideoFile(absolutePath) || FileUtils2.isApkFile(absolutePath) || FileUtils2.isArchiveFile(absolutePath) || FileUtils2.isDocumentFile(absolutePath);
                }
            }
        }
        return false;
    }

    // Same path rules as isMediaFile, applied to readable, non-hidden folders.
    public static boolean isVisibleFolder(File file) {
        String absolutePath = file.getAbsolutePath();
        return file.isDirectory() && file.canRead() && !file.isHidden() && !absolutePath.contains("/.") && !absolutePath.contains("/Android/") && !absolutePath.endsWith("/Android");
    }

    // Prefix test against the card root from findSdCardPath, which runs again on each call. No
    // card found, or any error, gives false; with card root "/storage/card", "/storage/card/Music"
    // gives true.
    public static boolean isSdCardPath(Context context, String path) {
        try {
            String sdCardPath = findSdCardPath(context);
            return (sdCardPath == null || sdCardPath.isEmpty() || !path.startsWith(sdCardPath)) ? false : true;
        } catch (Exception unused) {
            return false;
        }
    }

    // The answer is java.io.File.exists on path; any exception gives false.
    private static boolean existsInTree(Context context, String path) {
        try {
            androidx.documentfile.provider.DocumentFile document = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, Uri.parse(SPUtils.getInstance().getString("TREE_URI", "")));
            String relativeTreePath = relativeTreePath(context, path);
            if (!relativeTreePath.isEmpty()) {
                for (String segment : relativeTreePath.split("\\/")) {
                    document = document.findFile(segment);
                }
            }
            return new File(path).exists();
        } catch (Exception unused) {
            return false;
        }
    }

    // Path below the stored SD card name, without the leading separator
    private static String relativeTreePath(Context context, String path) {
        try {
            // The card's folder name as saved by findSdCardPath, or "extSdCard" when none was
            // saved.
            String sdCardName = SPUtils.getInstance().getString("SDCARD_NAME", "extSdCard");
            String afterCardName;
            try {
                // With name "extSdCard" and path "/storage/extSdCard/Music/a.mp3" this gives
                // "/Music/a.mp3", and dropping the first character below gives "Music/a.mp3"; the
                // card root itself gives "".
                afterCardName = path.substring(path.indexOf(sdCardName) + sdCardName.length()).trim();
            } catch (Exception unused) {
                afterCardName = "";
            }
            return afterCardName.length() > 0 ? afterCardName.substring(1).trim() : afterCardName;
        } catch (Exception unused2) {
            return "";
        }
    }

    // Finds the removable card's root, returning "" when none is found or on any error. Along the
    // way it stores the root's last path segment under "SDCARD_NAME", which relativeTreePath uses
    // to cut paths into tree segments.
    public static String findSdCardPath(Context context) {
        int i = 0;
        try {
            String secondaryStoragePath = getSecondaryStoragePath();
            // A hit from getSecondaryStoragePath only records the name; the returned root comes
            // from the app-specific folders below. The folder's File.length must be nonzero for
            // the name to be stored.
            if (!secondaryStoragePath.isEmpty() && new File(secondaryStoragePath).length() != 0) {
                try {
                    String[] segments = secondaryStoragePath.split("\\/");
                    SPUtils.getInstance().put("SDCARD_NAME", segments[segments.length - 1]);
                } catch (Exception unused) {
                }
            }
            // Entry 0 is primary storage and later entries are other volumes, each shaped like
            // "<volume>/Android/data/<package>/files/mounted"; "mounted" is just the subfolder
            // name passed in.
            File[] externalDirs = ContextCompat.getExternalFilesDirs(context, "mounted");
            // With only primary storage listed, "" is returned even when the fixed path list found
            // a path.
            if (externalDirs.length < 2) {
                return "";
            }
            // i is incremented before use, so the scan starts at index 1 and skips primary
            // storage; entries can be null when a volume is unavailable.
            while (true) {
                i++;
                if (i >= externalDirs.length) {
                    return "";
                }
                if (externalDirs[i] != null) {
                    String path = externalDirs[i].getPath();
                    // The part before "/Android/data/" is the volume root:
                    // "/storage/card/Android/data/pkg/files/mounted" gives "/storage/card" and the
                    // name "card".
                    String volumeRoot = path.substring(0, path.indexOf("/Android/data/"));
                    if (new File(volumeRoot).length() != 0) {
                        try {
                            String[] segments = volumeRoot.split("\\/");
                            SPUtils.getInstance().put("SDCARD_NAME", segments[segments.length - 1]);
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

    // Returns the path from the SECONDARY_STORAGE environment variable when it exists, otherwise
    // the first existing path from a fixed list of mount points checked in order, and "" when none
    // exists.
    @SuppressLint({"SdCardPath"})
    private static String getSecondaryStoragePath() {
        String[] candidatePaths = {"/storage/sdcard1", "/storage/extsdcard", "/storage/sdcard0/external_sdcard", "/mnt/extsdcard", "/mnt/sdcard/external_sd", "/mnt/external_sd", "/mnt/media_rw/sdcard1", "/removable/microsd", "/mnt/emmc", "/storage/external_SD", "/storage/ext_sd", "/storage/removable/sdcard1", "/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4", "/sdcard1", "/sdcard2", "/storage/microsd"};
        File envStorage = new File(System.getenv("SECONDARY_STORAGE") == null ? "" : System.getenv("SECONDARY_STORAGE"));
        if (envStorage.exists()) {
            return envStorage.getAbsolutePath();
        }
        // 19 is the length of candidatePaths.
        for (int i = 0; i < 19; i++) {
            try {
                File candidate = new File(candidatePaths[i]);
                if (candidate.exists()) {
                    return candidate.getAbsolutePath();
                }
            } catch (Exception unused) {
            }
        }
        return "";
    }

    // Below API 21 access is always granted; from 21 on, a stored non-empty tree URI counts as
    // access. A null context gives false.
    public static boolean hasSdCardAccess(Context context) {
        if (context == null) {
            return false;
        }
        String treeUri = SPUtils.getInstance().getString("TREE_URI", null);
        return Build.VERSION.SDK_INT < 21 || treeUri != null && !treeUri.isEmpty();
    }

    // Deletes depth-first, children before their folder, ignoring deletes that fail and any
    // exception File.delete throws.
    public static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursive(child);
            }
        }
        try {
            file.delete();
        } catch (Exception unused) {
        }
    }

    // Shows a short toast from any thread: directly on the main thread, otherwise posted to the
    // Activity's UI thread. From a background thread with a context that is not an Activity
    // nothing is shown.
    public static void showToast(final Context context, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtils.showShort(message);
        } else if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShort(message);
                }
            });
        }
    }
}
