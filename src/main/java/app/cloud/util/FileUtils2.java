/*
 * Static helpers for a file manager app: they list local folders into FileInfo lists, sort and
 * classify entries by extension, format sizes, dates and durations, locate SD card and cloud cache
 * folders, and open or share files through intents and in-app viewers. A typical path is listFiles
 * or listFolders, then sortFiles, then openFile, which either hands a filtered playlist to a
 * viewer or falls back to openFileWithApp, getUriForFile and getMediaUri. The shared state is the
 * two static dialog fields. Each show method dismisses the dialog it tracks before building a new
 * one, so each field points to at most one dialog at a time. Several methods also write preference
 * keys through SPUtils as a side effect, such as SDCARD_NAME, TREE_URI and KEY_APP_IS_UNLOCKED.
 */
package app.cloud.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.files.util.FileOperations;
import app.files.util.FileTypes;
import app.cache.store.FileInfoHolder;

import com.app.resource.controller.onedrive.FileContent;
import com.app.resource.filemanager.BaseApplication;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.viewer.audioandvideo.YTPlayerActivity;
import com.app.resource.viewer.audioandvideo.glide.cover.CoverModel;
import com.app.resource.viewer.image.ImageViewerActivity;
import com.app.resource.viewer.texteditor.TextEditorActivity;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.dropbox.core.v2.files.FileMetadata;
import com.google.android.utils.MyUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class FileUtils2 {

    /**
     * Dialog built by showConfirmDialog, kept so that the next call to showConfirmDialog can close
     * it through dismissAlertDialog before replacing it.
     */
    private static AlertDialog alertDialog;

    /**
     * Spinner built by showProgressDialog or showLoading; callers close it with the public
     * dismissProgressDialog when their work ends.
     */
    private static ProgressDialog progressDialog;

    /**
     * Dismisses only when the dialog is showing and then drops the reference, so a hidden dialog
     * is simply forgotten; any exception from dismiss is swallowed.
     */
    private static void dismissAlertDialog() {
        try {
            if (alertDialog != null) {
                if (alertDialog.isShowing()) alertDialog.dismiss();
                alertDialog = null;
            }
        } catch (Exception e) {
            // Do Nothing
        }
    }

    /**
     * Public counterpart for the spinner, with the same dismiss-then-forget steps, so calling it
     * when nothing is showing does nothing.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns a target path for a download without creating the file or checking whether one of
     * that name already exists; copyUriToFile writes to this path with a new FileOutputStream,
     * which replaces any such file.
     */
    public static String getDownloadFilePath(String fileName) {
        File downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        File file = new File(downloadPath, fileName);

        // A missing Downloads folder is created first; when mkdirs fails, or when the path exists
        // but is not a directory, the file goes into the root of external storage instead.
        if (!downloadPath.exists()) {
            if (!downloadPath.mkdirs())
                return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
        } else if (!downloadPath.isDirectory()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName;
        }
        return file.getAbsolutePath();
    }

    /**
     * Reads the length from disk, which is 0 for a missing file, and picks a unit by binary
     * thresholds; for example 1,572,864 bytes is at least 1024*1024, so it prints as 1.50 MB.
     */
    public static String formatFileSize(String filePath) {
        File file = new File(filePath);
        long size = file.length();
        DecimalFormat df = new DecimalFormat("0.00");
        String sizeAsString;
        if (size >= 1024 * 1024 * 1024) {
            sizeAsString = df.format((double) size / 1024 / 1024 / 1024) + " GB";
        } else if (size >= 1024 * 1024) {
            sizeAsString = df.format((double) size / 1024 / 1024) + " MB";
        } else if (size > 1024) {
            sizeAsString = df.format((double) size / 1024) + " KB";
        } else {
            // Zero, and any negative length, prints as 0 KB rather than 0 B. DecimalFormat uses
            // the default locale, so the decimal separator can be a comma.
            sizeAsString = size > 0 ? size + " B" : "0 KB";
        }

        return sizeAsString;
    }

    /**
     * Reports 0 when the path cannot be read, because the StatFs constructor throws on a bad path
     * and the catch turns that into 0.
     */
    public static long getTotalStorage(String pathTarget) {
        try {
            File file = new File(pathTarget);
            StatFs statFs = new StatFs(pathTarget);
            // StatFs.getTotalBytes exists only from API 18, so older releases use
            // File.getTotalSpace. The StatFs object is still built on those releases, so a StatFs
            // failure returns 0 there too.
            return Build.VERSION.SDK_INT < 18 ? file.getTotalSpace() : statFs.getTotalBytes();
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return 0;
        }
    }

    /**
     * Shows a non-cancelable spinner with the given message. showProgressDialog also dismisses
     * first, so the previous spinner is closed either way.
     */
    public static void showLoading(Context context, String msg) {
        dismissProgressDialog();
        try {
            showProgressDialog(context, false, msg);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike the other extension checks, this one does not lowercase, so a name ending in .7Z does
     * not match.
     */
    public static boolean is7zFile(String fileName) {
        if (fileName.endsWith(".7z")) {
            return true;
        }
        return false;
    }

    /**
     * Lowercases with the default locale before the suffix test, so .APK and .apk both match.
     */
    public static boolean isApkFile(String fileName) {
        return fileName.toLowerCase().endsWith(".apk");
    }

    /**
     * Matches nine document suffixes, case-insensitive. .html and .csv are not in this list, so
     * getFileIcon and openFileWithApp do not treat them as documents.
     */
    public static boolean isDocumentFile(String fileName) {
        return fileName.toLowerCase().endsWith(".doc") ||
                fileName.toLowerCase().endsWith(".pdf") ||
                fileName.toLowerCase().endsWith(".txt") ||
                fileName.toLowerCase().endsWith(".xml") ||
                fileName.toLowerCase().endsWith(".docx") ||
                fileName.toLowerCase().endsWith(".xls") ||
                fileName.toLowerCase().endsWith(".xlsx") ||
                fileName.toLowerCase().endsWith(".ppt") ||
                fileName.toLowerCase().endsWith(".pptx");
    }

    /**
     * Only png, jpg, jpeg and gif count as images; other image formats return false.
     */
    public static boolean isImageFile(String fileName) {
        return fileName.toLowerCase().endsWith(".png") ||
                fileName.toLowerCase().endsWith(".jpg") ||
                fileName.toLowerCase().endsWith(".jpeg") || fileName
                .toLowerCase().endsWith(".gif");
    }

    /**
     * Case-insensitive suffix test; the name may be a full path because only its ending is
     * examined.
     */
    public static boolean isAudioFile(String fileName) {
        String lowerCaseFileName = fileName.toLowerCase();

        // A .3gp file can hold audio or video, so it counts as audio only when
        // MediaUtils.isAudioInMediaStore answers true for it. Otherwise .3gp is not in the list
        // below (.3gpp does not end with .3gp), so the result is false and isVideoFile decides
        // instead.
        if (lowerCaseFileName.endsWith(".3gp") && MediaUtils.isAudioInMediaStore(BaseApplication.getInstance(), fileName))
            return true;

        return lowerCaseFileName.endsWith(".aa") ||
                lowerCaseFileName.endsWith(".aax") ||
                lowerCaseFileName.endsWith(".aiff") ||
                lowerCaseFileName.endsWith(".ape") ||
                lowerCaseFileName.endsWith(".ra") ||
                lowerCaseFileName.endsWith(".rm") ||
                lowerCaseFileName.endsWith(".tta") ||
                lowerCaseFileName.endsWith(".vox") ||
                lowerCaseFileName.endsWith(".wav") ||
                lowerCaseFileName.endsWith(".aac") ||
                lowerCaseFileName.endsWith(".arm") ||
                lowerCaseFileName.endsWith(".amr") ||
                lowerCaseFileName.endsWith(".ogg") ||
                lowerCaseFileName.endsWith(".mp3") ||
                lowerCaseFileName.endsWith(".sln") ||
                lowerCaseFileName.endsWith(".flac") ||
                lowerCaseFileName.endsWith(".wav") ||
                lowerCaseFileName.endsWith(".wav") ||
                lowerCaseFileName.endsWith(".m4a") ||
                lowerCaseFileName.endsWith(".3gpp") ||
                lowerCaseFileName.endsWith(".act") ||
                lowerCaseFileName.endsWith(".aiff") ||
                lowerCaseFileName.endsWith(".wma");
    }

    /**
     * Plain substring test, so it matches a full path that passes through the marker folder and
     * also a bare child name, as listFolders passes it.
     */
    public static boolean isRecycleBinPath(String path) {
        if (path.contains(".recyclebin_toh_2")) return true;
        return false;
    }

    /**
     * Returns the folder that hides the given path from media scanning, or null when there is none
     * or an exception occurs.
     */
    public static String findNoMediaRoot(String path) {
        try {

            // A hidden segment short-circuits the disk walk. The result is the prefix up to and
            // including the slash before the dot, so /sdcard/x/.cache/a.jpg gives /sdcard/x/.
            if (path.contains("/.")) {
                return path.substring(0, path.indexOf("/.") + 1);
            }

            // Otherwise checks the path itself and then each ancestor up to the filesystem root;
            // the first one that holds a .nomedia entry wins, so the nearest such folder is
            // returned.
            File file = new File(path);
            if (hasNoMediaFile(file)) return path;
            while (file.getParentFile() != null) {
                file = file.getParentFile();
                if (hasNoMediaFile(file)) return file.getAbsolutePath();
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Case-insensitive suffix test over eight video extensions. .3gp is included, so a .3gp file
     * that isAudioFile also accepts counts as both.
     */
    public static boolean isVideoFile(String fileName) {
        String lowerCaseFileName = fileName.toLowerCase();

        return lowerCaseFileName.endsWith(".ts") ||
                lowerCaseFileName.endsWith(".3gp") ||
                lowerCaseFileName.endsWith(".wmv") ||
                lowerCaseFileName.endsWith(".mkv") ||
                lowerCaseFileName.endsWith(".mp4") ||
                lowerCaseFileName.endsWith(".flv") ||
                lowerCaseFileName.endsWith(".mpg") ||
                lowerCaseFileName.endsWith(".mov");
    }

    /**
     * Null or empty names are rejected first. The suffix test against FileTypes.ARCHIVE_EXTENSIONS
     * is case-sensitive.
     */
    public static boolean isArchiveFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) return false;
        for (int i = 0; i < FileTypes.ARCHIVE_EXTENSIONS.length; i++) {
            if (fileName.endsWith(FileTypes.ARCHIVE_EXTENSIONS[i])) return true;
        }
        return false;
    }

    /**
     * Parses a UTC timestamp with a T separator and a literal Z into epoch milliseconds, and
     * returns 0 when parsing fails.
     */
    public static long parseIsoDate(String isoDate) {
        long parsedDate;
        try {
            // The quoted 'Z' is matched as a literal character and not read as a zone, which is
            // why the zone is fixed to GMT on the next line. SS reads the fraction digits as a
            // millisecond count.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SS'Z'", Locale.getDefault());
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = formatter.parse(isoDate);
            parsedDate = date.getTime();
        } catch (ParseException e) {
            parsedDate = 0;
        }

        return parsedDate;
    }

    /**
     * Always builds a new dialog after closing the previous one. When called off the main thread,
     * it shows the dialog only if the context is an Activity, by posting to that Activity's UI
     * thread; with any other context the dialog is created but never shown.
     */
    public static void showProgressDialog(final Context context, boolean cancelable, String message) {
        dismissProgressDialog();
        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(cancelable);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                progressDialog.show();
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Do Nothing
        }
    }

    /**
     * Returns the source unchanged when the query is not found; otherwise returns a Spannable of
     * the original text with a yellow background over each non-overlapping match.
     */
    public static CharSequence highlightMatch(String query, String source) {
        String originalSource = source;

        // Matching runs on a compatibility-normalized copy with combining marks removed and
        // lowercased, so accented and plain letters can match. The match indices from that copy
        // are then applied to the original string.
        source = Normalizer.normalize(source, Normalizer.Form.NFKC);
        source = source.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        source = source.toLowerCase();

        int startingIndex = source.toLowerCase().indexOf(query.toLowerCase());
        if (startingIndex < 0) return originalSource;

        Spannable spannable = new SpannableString(originalSource);
        // Both span bounds are clamped to the original length, so an index past its end cannot
        // make setSpan throw. The second argument also stores the match end in startingIndex, so
        // the next search starts after the current match.
        while (startingIndex >= 0) {
            spannable.setSpan(
                    new BackgroundColorSpan(Color.YELLOW),
                    startingIndex = Math.min(startingIndex, spannable.length()),
                    startingIndex = Math.min(startingIndex + query.length(), spannable.length()),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            // Example: query ab in xAbyab, normalized to xabyab. It first finds 1 and spans [1,3),
            // then searches from 3, finds 4 and spans [4,6), then searches from 6 and finds
            // nothing, which ends the loop.
            startingIndex = source.indexOf(query.toLowerCase(), startingIndex);
        }

        return spannable;
    }

    /**
     * Flattens a whole tree into FileInfo entries with only the path, name and isDirectory set;
     * sizes and dates are not filled in. A null, empty or missing path gives an empty list.
     */
    public static ArrayList<FileInfo> listFilesRecursive(String path) {

        ArrayList<FileInfo> files = new ArrayList<>();
        ArrayList<FileInfo> folder = new ArrayList<>();
        ArrayList<FileInfo> plainFiles = new ArrayList<>();

        if (TextUtils.isEmpty(path)) return files;
        final File f = new File(path);

        files.clear();
        if (f.exists()) {
            String[] list = f.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    // Keeps readable, non-hidden files and folders, so hidden subtrees are never
                    // descended into.
                    if ((sel.isFile() || sel.isDirectory()) && (!sel.isHidden()) && sel.canRead()) {
                        return true;
                    }
                    return false;
                }
            });

            if (list != null) {
                for (int i = 0; i < list.length; ++i) {
                    File fileInfo = new File(path, list[i]);
                    FileInfo oFileInfo = new FileInfo(fileInfo.getPath(), fileInfo.getName());


                    if (fileInfo.isDirectory()) {
                        oFileInfo.isDirectory = true;
                        folder.add(oFileInfo);
                        // A subfolder's whole subtree is appended as soon as that subfolder is
                        // seen, while this level's own folders and files are appended only at the
                        // end. For a root holding folder A with x.txt and file b.txt, the result
                        // is A/x.txt, A, b.txt.
                        files.addAll(listFilesRecursive(fileInfo.getPath()));
                    } else {
                        oFileInfo.isDirectory = false;
                        plainFiles.add(oFileInfo);
                    }

                }
            }
            files.addAll(folder);
            files.addAll(plainFiles);
        }

        return files;
    }

    /**
     * Returns only the directories directly under path, sorted by name, with the parent folder
     * inserted as the first entry so the list can offer a step upward.
     */
    public static ArrayList<FileInfo> listFolders(Context context, String path) {
        ArrayList<FileInfo> files = new ArrayList<>();
        if (path == null) return files;
        if (path.isEmpty()) return files;

        final File f = new File(path);

        // A missing or unreadable path makes list return null, and the result then holds only the
        // parent entry.
        String[] list = f.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                File sel = new File(dir, filename);
                if ((sel.isFile() || sel.isDirectory()) && (!sel.isHidden()) && sel.canRead()) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        if (list != null) {
            for (int i = 0; i < list.length; ++i) {

                // Checked on the bare child name before any File is built, so recycle-bin folders
                // never reach the list.
                if (FileUtils2.isRecycleBinPath(list[i])) continue;

                File fileInfo = new File(path, list[i]);
                FileInfo oFileInfo = new FileInfo();
                oFileInfo.setPath(fileInfo.getPath());
                oFileInfo.setName(fileInfo.getName());

                if (fileInfo.isDirectory()) {
                    files.add(oFileInfo);
                }
            }
        }

        // isDirectory is not set on these entries, so every entry carries the same value and the
        // sort reduces to the locale-aware name comparison.
        FileUtils2.sortFiles("NAME", context, files, true);

        // Added after sorting so the parent entry stays at index 0. The filesystem root has no
        // parent, so its list has no such entry.
        if (f.getParentFile() != null) {
            files.add(0, new FileInfo(f.getParentFile().getPath(), f.getParentFile().getName()));
        }

        return files;
    }

    /**
     * Maps the cloud type keys to fixed subfolders of the app's external cache directory and
     * creates the folder if it is missing; any other key leaves the path as an empty string.
     */
    public static String getCloudCachePath(Context context, String cloudType) {
        String sPath = "";
        String externalCachePath = context.getExternalCacheDir().getAbsolutePath();
        switch (cloudType) {
            case "GOOGLE_DRIVE":
                sPath = externalCachePath + "/google";
                break;
            case "DROPBOX":
                sPath = externalCachePath + "/dropbox";
                break;
            case "ONE_DRIVE":
                sPath = externalCachePath + "/drive";
                break;
            case "BOX":
                sPath = externalCachePath + "/box";
                break;
        }

        File file = new File(sPath);
        if (!file.exists()) file.mkdirs();

        return sPath;
    }

    public static void shareFile(Context context, String path) {
        try {
            final Uri uri = getUriForFile(context, path);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT < 24) {
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.setType("*/*");
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.lbl_choose_app)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists one folder level with folders first and files after, each group in the order File.list
     * returns; callers apply sortFiles for any other order. A null, empty or missing path gives an
     * empty list.
     */
    public static ArrayList<FileInfo> listFiles(Context context, String path) {
        ArrayList<FileInfo> files = new ArrayList<>();
        ArrayList<FileInfo> folder = new ArrayList<>();
        ArrayList<FileInfo> plainFiles = new ArrayList<>();

        if (path == null) return files;
        if (path.isEmpty()) return files;
        final File f = new File(path);

        files.clear();
        if (f.exists()) {
            String[] list = f.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    // The hidden-files setting is read once per entry, so hidden entries are kept
                    // only while AppSettings.shouldShowHiddenFiles is true.
                    if ((sel.isFile() || sel.isDirectory()) && (AppSettings.shouldShowHiddenFiles(context) || !sel.isHidden()) && sel.canRead()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            if (list != null) {
                for (int i = 0; i < list.length; ++i) {
                    File fileInfo = new File(path, list[i]);
                    // The display date is formatted with the user's date and time pattern, which
                    // getDateTimePattern rebuilds for each entry; modifyTime keeps the raw
                    // milliseconds that the DATE sort uses.
                    FileInfo oFileInfo = new FileInfo(fileInfo.getPath(), fileInfo.getName(), formatFileDate(fileInfo.getPath(), getDateTimePattern(context)));
                    oFileInfo.modifyTime = fileInfo.lastModified();
                    // Recycle-bin entries are dropped here, after their FileInfo has been built.
                    if (FileUtils2.isRecycleBinPath(fileInfo.getPath())) continue;

                    if (fileInfo.isDirectory()) {
                        oFileInfo.isDirectory = true;
                        folder.add(oFileInfo);
                    } else {
                        oFileInfo.isDirectory = false;
                        // Only plain files get a size, so folders keep the default sizeFile. That
                        // causes no problem for the SIZE sort because folders are compared only
                        // with other folders.
                        oFileInfo.sizeFile = fileInfo.length();
                        plainFiles.add(oFileInfo);
                    }

                }
            }
            files.addAll(folder);
            files.addAll(plainFiles);
        }

        return files;
    }

    /**
     * Returns null for a null or empty path and when the lookup throws, so callers must handle a
     * null Uri.
     */
    public static Uri getUriForFile(Context context, String path) {
        if (path == null) return null;
        if (path.isEmpty()) return null;
        Uri uri = null;

        try {
            if (Build.VERSION.SDK_INT < 24) {
                uri = Uri.fromFile(new File(path));
            } else {
                uri = FileUtils2.getMediaUri(path, context);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return uri;
    }

    /**
     * The dialog cannot be dismissed by back or outside touch; the cancel button has no listener,
     * so it only closes the dialog, and the okText button calls onClickListener.
     */
    public static void showConfirmDialog(Context context, String message, String okText, DialogInterface.OnClickListener onClickListener) {
        dismissAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(okText, onClickListener);
        try {
            alertDialog = builder.create();
            // Same threading rule as showProgressDialog: off the main thread the dialog is shown
            // only when the context is an Activity.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                alertDialog.show();
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            alertDialog.show();
                        }
                    });
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Prefix test against the detected SD card root. Each call reruns detection through
     * getSdCardPath, which can also rewrite the SDCARD_NAME preference.
     */
    public static boolean isInSdCard(Context context, String folderPath) {
        String sdCardPath = getSdCardPath(context);
        if (sdCardPath == null || sdCardPath.isEmpty()) return false;
        return folderPath.startsWith(sdCardPath);
    }

    /**
     * Any non-null result from getSdCardPath counts as an SD card, and each call repeats the whole
     * detection.
     */
    public static boolean hasSdCard(Context context) {
        String sdCardPath = getSdCardPath(context);
        if (sdCardPath == null) return false;
        return true;
    }


    /**
     * Takes the extension as MimeTypeMap parses it from a URL-style string and looks up its MIME
     * type, giving null when the extension has no known type.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Categories are tested in a fixed order, so a name that matches several takes the first; for
     * example a .3gp that isAudioFile accepts gets the audio icon, not the video icon.
     */
    public static int getFileIcon(String name) {
        if (FileUtils2.isAudioFile(name)) {
            return R.drawable.file_mp3;
        } else if (FileUtils2.isImageFile(name)) {
            // Within images only jpg, jpeg and png have their own icons; gif falls through to the
            // unknown icon.
            if (name.toLowerCase().endsWith(".jpg")
                    || name.toLowerCase().endsWith(".jpeg")) {
                return R.drawable.file_jpg;

            } else if (name.toLowerCase().endsWith(".png")) {
                return R.drawable.file_png;
            }
        } else if (FileUtils2.isVideoFile(name)) {
            return R.drawable.file_mov;
        } else if (FileUtils2.isArchiveFile(name) || FileUtils2.is7zFile(name)) {
            return R.drawable.file_zip;
        } else if (FileUtils2.isApkFile(name)) {
            return R.drawable.file_apk;
        } else if (FileUtils2.isDocumentFile(name)) {
            if (name.toLowerCase().endsWith(".doc")
                    || name.toLowerCase().endsWith(".docx")) {
                return R.drawable.file_doc;
            } else if (name.toLowerCase().endsWith(".pdf")) {
                return R.drawable.file_pdf;
            } else if (name.toLowerCase().endsWith(".txt")) {
                return R.drawable.file_txt;
            } else if (name.toLowerCase().endsWith(".xls")
                    || name.toLowerCase().endsWith(".xlsx")) {
                return R.drawable.file_xls;
            } else if (name.toLowerCase().endsWith(".html")) {
                return R.drawable.file_html;
            } else if (name.toLowerCase().endsWith(".ppt")
                    || name.toLowerCase().endsWith(".pptx")) {
                return R.drawable.file_ppt;
            } else if (name.toLowerCase().endsWith(".cvs")) {
                return R.drawable.file_csv;
            }
        }

        return R.drawable.file_unknown;
    }

    /**
     * Returns a file path inside a per-root cache folder, creating the folder but not the file.
     */
    public static String buildCachePath(Context context, String cloudType, String rootPath, String fileName) {
        // Each non-word character in rootPath becomes an underscore, so /Photos/Trip becomes
        // _Photos_Trip and the whole root path is a single folder name; roots that differ only in
        // punctuation share one folder.
        rootPath = rootPath.replaceAll("\\W", "_");
        String cachePath = getCloudCachePath(context, cloudType) + "/" + rootPath;

        File downloadPath = new File(cachePath);

        if (!downloadPath.exists()) {
            downloadPath.mkdirs();
        }
        return cachePath + "/" + fileName;
    }

    /**
     * Does nothing when no view has focus. Showing uses toggleSoftInput, which flips the
     * keyboard's current state rather than forcing it open, while hiding uses the focused view's
     * window token.
     */
    public static void toggleKeyboard(Activity activity, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            if (isShow) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }

    /**
     * Sorts in place by the NAME, TYPE, SIZE or DATE key; any other key leaves the list unchanged.
     * In every mode and in both directions folders stay ahead of files, and only the order inside
     * each group reverses. Collections.sort is stable, so ties keep their earlier order, and any
     * exception from a comparator is swallowed, leaving the list in whatever state the sort
     * reached.
     */
    public static void sortFiles(String sortType, Context context, List<FileInfo> listFileInfo, boolean isAscending) {
        if (listFileInfo.isEmpty()) return;
        try {
            if (isAscending) {
                switch (sortType) {
                    // Sort by Name
                    case "NAME":
                        Collections.sort(listFileInfo, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                FileInfo p1 = (FileInfo) o1;
                                FileInfo p2 = (FileInfo) o2;
                                // Only this ascending name comparator handles null entries; the
                                // other comparators cast and read fields directly.
                                if (p1 == null || p2 == null) {
                                    return 0;
                                }
                                if (p1.isDirectory != p2.isDirectory) {
                                    return p1.isDirectory ? -1 : 1;
                                } else {
                                    // Collator.getInstance uses the default locale, so names
                                    // compare as that language orders them instead of by raw char
                                    // codes.
                                    return Collator.getInstance().compare(p1.getName(), p2.getName());
                                }
                            }
                        });
                        break;

                    // Sort by Type
                    case "TYPE":
                        Collections.sort(listFileInfo, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                FileInfo p1 = (FileInfo) o1;
                                FileInfo p2 = (FileInfo) o2;
                                if (p1.isDirectory != p2.isDirectory) {
                                    return p1.isDirectory ? -1 : 1;
                                } else {
                                    // Compares the extension strings from getFileType with
                                    // String.compareTo, which is case-sensitive, so PDF sorts
                                    // before pdf.
                                    return FileUtils2.getFileType(p1, context).compareTo(FileUtils2.getFileType(p2, context));
                                }
                            }
                        });
                        break;

                    // Sort by Size
                    case "SIZE":
                        Collections.sort(listFileInfo, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                FileInfo p1 = (FileInfo) o1;
                                FileInfo p2 = (FileInfo) o2;
                                if (p1.isDirectory != p2.isDirectory) {
                                    return p1.isDirectory ? -1 : 1;
                                } else {

                                    // Sizes come from the sizeFile field set when the list was
                                    // built, not from disk.
                                    long p1Size = p1.sizeFile;
                                    long p2Size = p2.sizeFile;

                                    if (p1Size < p2Size) {
                                        return -1;
                                    } else if (p1Size == p2Size) {
                                        return 0;
                                    } else {
                                        return 1;
                                    }
                                }
                            }
                        });
                        break;

                    // Sort by Date
                    case "DATE":
                        Collections.sort(listFileInfo, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                FileInfo p1 = (FileInfo) o1;
                                FileInfo p2 = (FileInfo) o2;
                                if (p1.isDirectory != p2.isDirectory) {
                                    return p1.isDirectory ? -1 : 1;
                                } else {
                                    // Uses the modifyTime field, which listFiles fills from
                                    // lastModified; entries from other builders keep its default
                                    // value.
                                    long p1Date = p1.modifyTime;
                                    long p2Date = p2.modifyTime;

                                    if (p1Date < p2Date) {
                                        return -1;
                                    } else if (p1Date == p2Date) {
                                        return 0;
                                    } else {
                                        return 1;
                                    }
                                }
                            }
                        });
                        break;
                }
            } else {
                // The descending branch keeps folders first and reverses only the comparison
                // inside each group.
                switch (sortType) {
                    // Sort by Name
                    case "NAME":
                        Collections.sort(listFileInfo, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                FileInfo p1 = (FileInfo) o1;
                                FileInfo p2 = (FileInfo) o2;
                                if (p1.isDirectory != p2.isDirectory) {
                                    return p1.isDirectory ? -1 : 1;
                                } else {
                                    // Swapping the Collator arguments reverses the name order
                                    // within folders and within files.
                                    return Collator.getInstance().compare(p2.getName(), p1.getName());
                                }
                            }
                        });
                        break;

                    // Sort by Type
                    case "TYPE":
                        Collections.sort(listFileInfo, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                FileInfo p1 = (FileInfo) o1;
                                FileInfo p2 = (FileInfo) o2;
                                if (p1.isDirectory != p2.isDirectory) {
                                    return p1.isDirectory ? -1 : 1;
                                } else {
                                    return FileUtils2.getFileType(p2, context).compareTo(FileUtils2.getFileType(p1, context));
                                }
                            }
                        });
                        break;

                    // Sort by Size
                    case "SIZE":
                        Collections.sort(listFileInfo, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                FileInfo p1 = (FileInfo) o1;
                                FileInfo p2 = (FileInfo) o2;
                                if (p1.isDirectory != p2.isDirectory) {
                                    return p1.isDirectory ? -1 : 1;
                                } else {

                                    long p1Size = p1.sizeFile;
                                    long p2Size = p2.sizeFile;

                                    // The sign is inverted against the ascending branch, so larger
                                    // files come first.
                                    if (p1Size > p2Size) {
                                        return -1;
                                    } else if (p1Size == p2Size) {
                                        return 0;
                                    } else {
                                        return 1;
                                    }
                                }
                            }
                        });
                        break;

                    // Sort by Date
                    case "DATE":
                        Collections.sort(listFileInfo, new Comparator() {
                            public int compare(Object o1, Object o2) {
                                FileInfo p1 = (FileInfo) o1;
                                FileInfo p2 = (FileInfo) o2;
                                if (p1.isDirectory != p2.isDirectory) {
                                    return p1.isDirectory ? -1 : 1;
                                } else {
                                    long p1Date = p1.modifyTime;
                                    long p2Date = p2.modifyTime;

                                    if (p1Date > p2Date) {
                                        return -1;
                                    } else if (p1Date == p2Date) {
                                        return 0;
                                    } else {
                                        return 1;
                                    }
                                }
                            }
                        });
                        break;
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Same fallback as getTotalStorage. StatFs.getFreeBytes counts free blocks including those
     * reserved for the system, so it can exceed what an app can write.
     */
    public static long getFreeSpace(String statFsPath) {
        try {
            File file = new File(statFsPath);
            StatFs statFs = new StatFs(statFsPath);
            return Build.VERSION.SDK_INT < 18 ? file.getFreeSpace() : statFs.getFreeBytes();
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Returns the first existing SD card path candidate, or an empty string when none is found.
     */
    private static String getSecondaryStoragePath(Context context) {
        File file;
        try {
            // The SECONDARY_STORAGE environment variable is tried first; when it is unset, new
            // File("") does not exist, so the fixed list below is tried.
            String secondStoragePath = System.getenv("SECONDARY_STORAGE") == null ? "" : System.getenv("SECONDARY_STORAGE");
            file = new File(secondStoragePath);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        } catch (Exception ignored) {
            // An exception here returns an empty string at once, without trying the fixed list.
            return "";
        }
        String[] paths = {"/storage/sdcard1", "/storage/extsdcard", "/storage/sdcard0/external_sdcard", "/mnt/extsdcard", "/mnt/sdcard/external_sd", "/mnt/external_sd", "/mnt/media_rw/sdcard1", "/removable/microsd", "/mnt/emmc", "/storage/external_SD", "/storage/ext_sd", "/storage/removable/sdcard1", "/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4", "/sdcard1", "/sdcard2", "/storage/microsd"};
        // Candidates are tried in array order and the first one that exists is returned, so
        // earlier entries take priority.
        for (String sdCardPath : paths) {
            try {
                file = new File(sdCardPath);
                if (file.exists()) {
                    // On P01Y devices /storage/sdcard1 is not taken as the SD card
                    if (MyUtils.getInfoDevices(context).contains("P01Y") && file.getPath().contains("/storage/sdcard1")) {
                        continue;
                    }
                    return file.getAbsolutePath();
                }
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    /**
     * Sums the lengths of all files below f, recursing into subfolders. Directories add nothing
     * themselves, a folder that cannot be listed adds 0, and a missing path gives 0.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (f.exists()) {
            File[] listFiles = f.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    size += file.isDirectory() ? getFolderSize(file) : file.length();
                }
            }
            return size;
        }
        return size;
    }

    /**
     * Folders get the localized folder label; for files, the text after the last dot, for example
     * gz for a.tar.gz. A name without a dot gives lastIndexOf -1, so the whole name is returned.
     */
    public static String getFileType(FileInfo fileInfo, Context context) {
        if (fileInfo.isDirectory) {
            return context.getString(R.string.lbl_folder);
        } else {
            String fileName = fileInfo.getName();
            return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        }
    }

    /**
     * Picks a ring image in 10-point bands from resourceIds[1] to resourceIds[10]; a value outside
     * 0 to 100, or NaN, leaves the result at 0.
     */
    public static int getCircleDrawableId(double percentUsed) {
        int drawableId = 0;
        int[] resourceIds = new int[] {R.drawable.circle, R.drawable.circle2, R.drawable.circle3, R.drawable.circle4,
        R.drawable.circle5, R.drawable.circle6, R.drawable.circle7, R.drawable.circle8, R.drawable.circle9, R.drawable.circle10, R.drawable.circle11};

        // The loop has no break, so on a shared boundary the higher band wins: 30 lies in both
        // [20,30] and [30,40], and i = 4 overwrites, giving resourceIds[4]; 45 gives
        // resourceIds[5].
        for (int i = 1; i <= 10; i++) {
            if ((i - 1) * 10 <= percentUsed && percentUsed <= i * 10) {
                drawableId = resourceIds[i];
            }
        }

        return drawableId;
    }

    /**
     * rId serves as both placeholder and error image. If Glide throws before the load starts, for
     * example for a destroyed Activity, the view shows rId directly.
     */
    public static void loadImageWithPlaceholder(Context context, String url, int rId, ImageView imageView) {
        try {
            Glide.with(context)
                    .load(url)
                    .placeholder(rId)
                    .error(rId)
                    .centerCrop()
                    .into(imageView);

        } catch (Exception ex) {
            imageView.setImageResource(rId);
        }
    }

    /**
     * Counts the readable, non-hidden direct children. For a missing path or a non-directory,
     * listFiles returns null, and the exception from reading its length turns into 0.
     */
    public static int countVisibleFiles(String path) {
        File f = new File(path);
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                File sel = pathname;
                return (sel.isFile() || sel.isDirectory()) && !sel.isHidden() && sel.canRead();
            }
        };
        try {
            return f.listFiles(fileFilter).length;
        } catch (Exception exception) {
            return 0;
        }
    }


    /**
     * Sums the sizes of direct children, without recursion, that match the sourceType key image,
     * audio or video; any other key gives 0.
     */
    public static long getMediaSize(Context context, String path, String sourceType) {
        long size = 0;
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File f : files) {
                // The SD card test uses the folder path, not the child, so it gives the same
                // answer for every child; a folder on the SD card therefore totals 0.
                boolean isSdCard = FileOperations.isSdCardPath(context, path);
                if (f.canRead() && !f.isHidden() && !isSdCard) {
                    if (sourceType.equals("image") && FileUtils2.isImageFile(f.getPath())) {
                        size += f.length();
                    }

                    // For .3gp children this check queries MediaStore once per file through
                    // isAudioFile.
                    if (sourceType.equals("audio") && FileUtils2.isAudioFile(f.getPath())) {
                        size += f.length();
                    }

                    if (sourceType.equals("video") && FileUtils2.isVideoFile(f.getPath())) {
                        size += f.length();
                    }
                }
            }
            return size;
        }

        return size;
    }

    /**
     * Copies the content behind a URI into the Downloads folder and returns the new file, or null
     * on any failure.
     */
    public static File copyUriToFile(Context context, Uri uri) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentProviderClient contentProviderClient = contentResolver.acquireContentProviderClient(uri);

            // The whole content is read into one byte array before writing, so memory use grows
            // with the file size.
            byte[] fileBytes = FileContent.getFileBytes(contentProviderClient, uri);
            // Only the last path segment of the provider's name is kept, so the copy lands
            // directly in the folder that getDownloadFilePath chooses.
            String fileName = new File(FileContent.getValidFileName(contentResolver, uri)).getName();

            File file = new File(getDownloadFilePath(fileName));
            FileOutputStream fileOutputStream;

            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(fileBytes);
            fileOutputStream.close();

            contentProviderClient.release();

            return file;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Finds the SD card root and stores its last path segment under SDCARD_NAME as a side effect;
     * it returns null when no card is found or an exception occurs.
     */
    public static String getSdCardPath(Context context) {
        String sdCardPath = null;
        try {
            String secondaryStoragePath = getSecondaryStoragePath(context);
            if (secondaryStoragePath.isEmpty()) {
                // On this path, entries after index 0 of getExternalFilesDirs belong to secondary
                // volumes, and fewer than two entries means there is no removable volume.
                File[] fileDirs = ContextCompat.getExternalFilesDirs(context, "mounted");
                if (fileDirs == null || fileDirs.length < 2) {
                    return null;
                }
                for (int i = 1; i < fileDirs.length; i++) {
                    if (fileDirs[i] != null) {
                        String rootPath = fileDirs[i].getPath();
                        // Cuts the app-specific suffix to get the volume root, for example
                        // /storage/XXXX-XXXX/Android/data/pkg/files/mounted gives
                        // /storage/XXXX-XXXX.
                        int indexOfAndroid = rootPath.indexOf("/Android/data/");
                        sdCardPath = rootPath.substring(0, indexOfAndroid);
                        // A root is accepted only when File.length reports a non-zero value for
                        // it; otherwise the next volume is tried.
                        if (new File(sdCardPath).length() != 0) {
                            try {
                                String[] nodes = sdCardPath.split("\\/");
                                String sdCardPathName = nodes[nodes.length - 1];
                                SPUtils.getInstance().put("SDCARD_NAME", sdCardPathName);
                            } catch (Exception e) {
                            }
                            return rootPath.substring(0, indexOfAndroid);
                        }
                    }
                }
                return null;
            } else if (new File(secondaryStoragePath).length() == 0) {
                return null;
            } else {
                try {
                    String[] nodes = secondaryStoragePath.split("\\/");
                    String sdCardPathName = nodes[nodes.length - 1];
                    SPUtils.getInstance().put("SDCARD_NAME", sdCardPathName);
                } catch (Exception e2) {
                }
                return secondaryStoragePath;
            }
        } catch (Exception e3) {
            return null;
        }
    }

    /**
     * Opens one entry of a list. With a null type, or a type that the switch below does not
     * handle, the file goes to an external app; images, audio and video open in the in-app viewers
     * with a playlist built from the list.
     */
    public static void openFile(Context context, String type, List<FileInfo> fileInfos, int fileInfoIndex, boolean openAppChooser) {

        // An empty list or an index out of range returns without doing anything.
        if (fileInfos == null || fileInfos.isEmpty() || fileInfoIndex >= fileInfos.size() || fileInfoIndex < 0)
            return;

        FileInfo fileInfo = fileInfos.get(fileInfoIndex);

        if (type == null) {
            File file = new File(fileInfos.get(fileInfoIndex).path);
            openFileWithApp(file, context, openAppChooser);
        } else {
            int newIndex = fileInfoIndex;
            List<FileInfo> newListFileInfo = fileInfos;
            String newType = type;

            // When the tapped file's category differs from the caller's type, the playlist is
            // rebuilt from that category and the index is remapped. For example, with a.jpg, b.mp3
            // and c.jpg at index 2 and type all, the list becomes a.jpg and c.jpg with index 1.
            if (FileUtils2.isImageFile(fileInfo.getPath()) && !"image".equals(type)) {
                List<FileInfo> imageFileInfoList = new ArrayList<>();
                for (FileInfo fileInfoT : fileInfos) { 
                    if (FileUtils2.isImageFile(fileInfoT.getPath())) {
                        imageFileInfoList.add(fileInfoT);
                    }
                }
                // indexOf relies on FileInfo equality to find the tapped entry again in the
                // filtered list.
                newIndex = imageFileInfoList.indexOf(fileInfo);
                newListFileInfo = imageFileInfoList;
                newType = "image";
            } else if (FileUtils2.isAudioFile(fileInfo.getPath()) && !"audio".equals(type)) {
                List<FileInfo> audioFileInfoList = new ArrayList<>();
                for (FileInfo fileInfoT : fileInfos) {
                    // The audio and video branches both build one mixed list of audio and video
                    // entries, so the player can step between both kinds.
                    if (FileUtils2.isAudioFile(fileInfoT.getPath()) || FileUtils2.isVideoFile(fileInfoT.getPath())) {
                        audioFileInfoList.add(fileInfoT);
                    }
                }
                newIndex = audioFileInfoList.indexOf(fileInfo);
                newListFileInfo = audioFileInfoList;
                newType = "audio";
            } else if (FileUtils2.isVideoFile(fileInfo.getPath()) && !"video".equals(type)) {
                List<FileInfo> audioFileInfoList = new ArrayList<>();
                for (FileInfo fileInfoT : fileInfos) {
                    if (FileUtils2.isAudioFile(fileInfoT.getPath()) || FileUtils2.isVideoFile(fileInfoT.getPath())) {
                        audioFileInfoList.add(fileInfoT);
                    }
                }
                newIndex = audioFileInfoList.indexOf(fileInfo);
                newListFileInfo = audioFileInfoList;
                newType = "video";
            }

            switch (newType) {
                case "image":
                    Intent intent = new Intent(context, ImageViewerActivity.class);
                    Bundle bundle = new Bundle();
                    // The list is passed through FileInfoHolder instead of the Intent, and only
                    // the position goes in the bundle; if the start fails, the pending list is
                    // cleared.
                    FileInfoHolder.setPendingFiles(newType, newListFileInfo);
                    bundle.putInt("position", newIndex);
                    intent.putExtras(bundle);
                    // This flag is set to true before each in-app viewer launch.
                    SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        FileInfoHolder.clearPendingFiles();
                    }
                    break;
                case "video":
                case "audio":
                    // Video and audio both store their list under the audio key and start the same
                    // player at the remapped index.
                    FileInfoHolder.setPendingFiles("audio", newListFileInfo);
                    YTPlayerActivity.start(context, newIndex);
                    SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);
                    break;
                default:
                    File file = new File(fileInfos.get(fileInfoIndex).path);
                    openFileWithApp(file, context, openAppChooser);
                    break;
            }
        }
    }

    /**
     * Formats milliseconds as MM:SS, or as HH:MM:SS from one hour up; anything under one second,
     * including negative values, gives 00:00.
     */
    public static String formatDuration(long duration) {
        String output = "";
        try{
            if (duration < 1000) {
                output = "00:00";
                return output;
            } else if (duration >= 3600000) {
                // Whole hours and then whole minutes are subtracted before the seconds are read.
                // For example 3,725,000 ms gives 1 h, 2 min, 5 s, so 01:02:05; hours beyond 99
                // simply print with more digits.
                long hours = TimeUnit.MILLISECONDS.toHours(duration);
                duration -= TimeUnit.HOURS.toMillis(hours);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
                duration -= TimeUnit.MINUTES.toMillis(minutes);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                output = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                // Below an hour the minutes are 0 to 59; for example 65,000 ms prints as 01:05.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
                duration -= TimeUnit.MINUTES.toMillis(minutes);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
                output = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
            }
        }catch(Exception e){
            output = "0";
        }
        return output;
    }


    /**
     * Builds a VIEW intent for the file and starts it directly or through a chooser. Plain text
     * files open in the in-app editor instead, and APK files start the installer intent without a
     * chooser.
     */
    public static void openFileWithApp(File file, Context context, boolean isChooseApp) {
        Uri path = getUriForFile(context, file.getAbsolutePath());
        // This type comes from FileUtils.getMimeType, not from getMimeType in this class, and is
        // used for images and for documents other than .txt.
        String mimeType = FileUtils.getMimeType(file.getAbsolutePath());
        Intent intent = new Intent();
        // A null URI from getUriForFile ends the method without any message to the user.
        if (path == null) return;
        if (Build.VERSION.SDK_INT < 24) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        if (FileUtils2.isVideoFile(file.getName())) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "video/*");
        }

        if (FileUtils2.is7zFile(file.getName())) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/7z");
        }

        if (FileUtils2.isAudioFile(file.getName())) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "audio/*");
        }

        if (FileUtils2.isImageFile(file.getName())) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(path, mimeType);
        }

        if (FileUtils2.isDocumentFile(file.getName())) {
            // .txt files open in TextEditorActivity with the file path as an extra. With an
            // Activity context it starts for a result so that Activity can react when the editor
            // closes; any other context starts it plainly.
            if (file.getName().toLowerCase().endsWith(".txt")) {
                SPUtils.getInstance().put("KEY_APP_IS_UNLOCKED", true);

                final Intent viewerIntent = new Intent(context, TextEditorActivity.class);
                viewerIntent.setAction("ACTION_EDIT_LOCAL_FILE");
                viewerIntent.putExtra("PATH_TEXT", file.getAbsolutePath());

                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(viewerIntent, 1008);
                } else {
                    context.startActivity(viewerIntent);
                }
                return;
            } else {
                // Other documents need a known MIME type; without one the user sees the
                // not-handled toast and nothing starts.
                if (mimeType == null || mimeType.isEmpty()) {
                    ToastUtils.showShort(R.string.message_not_handle_this_file);
                    return;
                }
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(path, mimeType);
            }
        }

        if (FileUtils2.isApkFile(file.getName())) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/vnd.android.package-archive");
            // The APK start is not wrapped in a try, so an exception here reaches the caller.
            context.startActivity(intent);
            return;
        }

        // A name that matched none of the checks reaches this step with no action or data set, and
        // a failed start shows the same toast as an unknown type.
        if (isChooseApp) {
            try {
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_choose_app)));
            } catch (Exception ex) {
                ToastUtils.showShort(R.string.message_not_handle_this_file);
            }
        } else {
            try {
                context.startActivity(intent);
            } catch (Exception ex) {
                ToastUtils.showShort(R.string.message_not_handle_this_file);
            }
        }
    }

    /**
     * Asks another app to edit the file as text/plain; if no app accepts the intent, the
     * not-handled toast is shown.
     */
    public static void editFile(File file, Context context) {
        try {
            final Uri uri = getUriForFile(context, file.getAbsolutePath());
            final Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setDataAndType(uri, "text/plain");
            context.startActivity(intent);
        } catch (Exception ex) {
            ToastUtils.showShort(R.string.message_not_handle_this_file);
        }
    }

    /**
     * Formats the file's lastModified time, which is 0 for a missing file, so such a file shows
     * the epoch. A new SimpleDateFormat is made per call because instances are not safe to share
     * between threads.
     */
    public static String formatFileDate(String filePath, String pattern) {
        File file = new File(filePath);
        Date date = new Date(file.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * Same formatting as formatFileDate, but from a timestamp the caller supplies and with the
     * user's pattern from getDateTimePattern.
     */
    public static String formatDateTime(Context context, long dateInMillis) {
        Date date = new Date(dateInMillis);
        SimpleDateFormat sdf = new SimpleDateFormat(getDateTimePattern(context));
        return sdf.format(date);
    }

    /**
     * Joins the user's date and time patterns from system settings with a comma and a space, for
     * example M/d/yy and h:mm a give M/d/yy, h:mm a. The casts assume the platform returns
     * SimpleDateFormat instances.
     */
    public static String getDateTimePattern(Context context) {
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        String datePattern = ((SimpleDateFormat) dateFormat).toLocalizedPattern();
        String timePattern = ((SimpleDateFormat) timeFormat).toLocalizedPattern();
        return new StringBuilder(datePattern).append(", ").append(timePattern).toString();
    }

    /**
     * Same thresholds and output as formatFileSize, but taking a byte count; 1024 gives 1024 B and
     * any value at or below 0 gives 0 KB.
     */
    public static String formatFileSizeBytes(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        String sizeAsString;
        if (size >= 1024 * 1024 * 1024) {
            sizeAsString = df.format((double) size / 1024 / 1024 / 1024) + " GB";
        } else if (size >= 1024 * 1024) {
            sizeAsString = df.format((double) size / 1024 / 1024) + " MB";
        } else if (size > 1024) {
            sizeAsString = df.format((double) size / 1024) + " KB";
        } else {
            sizeAsString = size > 0 ? size + " B" : "0 KB";
        }

        return sizeAsString;
    }

    /**
     * Converts bytes to binary gigabytes rounded to two decimals; for example 1,610,612,736 bytes
     * gives 1.5. Zero and negative input give 0.
     */
    public static double bytesToGigabytes(double bytes) {
        double gigabytes = bytes > 0 ? bytes / (1024 * 1024 * 1024) : 0; // calculate number of gigabytes

        // Round the number to the nearest hundredth
        gigabytes = (double) Math.round(gigabytes * 100) / 100;
        return gigabytes;
    }

    /**
     * Loads a drawable resource with Glide; a null context returns at once and Glide errors are
     * ignored.
     */
    public static void loadImageResource(Context context, int drawable, ImageView imageview) {
        if (context == null) return;
        try {
            Glide.with(context)
                    .load(drawable)
                    .into(imageview);
        } catch (Exception ignore) {}
    }

    /**
     * Loads a center-cropped image from a URI, showing defaultImage while it loads; a null context
     * or URI returns without touching the view.
     */
    public static void loadImageUri(Context context, Uri drawable, ImageView imageview, int defaultImage) {
        if (context == null) return;
        if (drawable == null) return;
        try {
            Glide.with(context)
                    .load(drawable).centerCrop()
                    .placeholder(defaultImage)
                    .into(imageview);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Accepts any model Glide can load and uses defaultImage both while loading and when the load
     * fails.
     */
    public static void loadImageObject(Context context, Object drawable, ImageView imageview, int defaultImage) {
        if (context == null) return;
        if (drawable == null) return;
        try {
            Glide.with(context)
                    .load(drawable).centerCrop()
                    .error(defaultImage)
                    .placeholder(defaultImage)
                    .into(imageview);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }


    /**
     * Matches names that start with .nomedia, so variants with a suffix also count. A
     * non-directory or unreadable folder makes listFiles return null, which gives false.
     */
    public static boolean hasNoMediaFile(File file) {
        File[] files = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return name.startsWith(".nomedia");
            }
        });

        return files != null && files.length > 0;
    }

    /**
     * The two lists are caches owned and reused by the caller, and this method appends to them.
     * keptFolders is checked before skippedFolders, so a path in both counts as not skipped. On a
     * hit, the no-media root is cached rather than the file's own path, so later lookups match
     * only that exact root.
     */
    public static boolean shouldSkipFolder(File file, List<String> skippedFolders, List<String> keptFolders) {
        if (keptFolders.contains(file.getAbsolutePath())) return false;
        if (skippedFolders.contains(file.getAbsolutePath())) return true;
        // On a cache miss findNoMediaRoot lists each ancestor up to the root, so the cached
        // answers in both lists spare later calls that walk.
        String noMediaPath = findNoMediaRoot(file.getAbsolutePath());
        if (noMediaPath != null) {
            skippedFolders.add(noMediaPath);
            return true;
        } else {
            keptFolders.add(file.getAbsolutePath());
        }
        return false;
    }

    /**
     * Finds the MediaStore row whose DATA column equals the path and returns its content URI; when
     * there is no row, it inserts one and returns the inserted URI. A null cursor gives null.
     */
    public static Uri getMediaUri(String path, Context context) {
        ContentResolver resolver = context.getContentResolver();

        // Newest DATE_ADDED comes first, so when several rows share the same path, the most
        // recently added one is used.
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                        new String[]{ MediaStore.Files.FileColumns._ID },
                        MediaStore.Files.FileColumns.DATA + " = ?",
                        new String[]{ path },
                        MediaStore.Files.FileColumns.DATE_ADDED + " desc");

        if(cursor == null) return null;

        cursor.moveToFirst();
        // An empty result leaves the cursor after the last row. A row holding only the path is
        // then inserted; insert can return null, and that null reaches the caller.
        if (cursor.isAfterLast()) {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DATA, path);

            return resolver.insert(MediaStore.Files.getContentUri("external"), values);
        }
        else {
            // The content URI is built by appending the row id to the external files URI.
            int fileId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            Uri filePath = MediaStore.Files.getContentUri("external").buildUpon()
                    .appendPath(Integer.toString(fileId)).build();
            cursor.close();

            return filePath;
        }
    }

    /**
     * Stores the granted tree URI and checks that it really points at the SD card root; it returns
     * true only when that check passes.
     */
    public static boolean setTreeUri(Context context, Uri treeUri) {

        SPUtils.getInstance().put("TREE_URI", treeUri.toString());

        String sdCardPath = FileOperations.findSdCardPath(context);

        // The current time in milliseconds serves as a folder name that is unlikely to exist
        // already.
        String timestamp = String.valueOf(System.currentTimeMillis());

        try {
            androidx.documentfile.provider.DocumentFile documentFile = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, treeUri);
            documentFile.createDirectory(timestamp);
            // A probe folder is created through the document tree and then looked for through a
            // plain File under the SD card path; finding it there proves both views refer to the
            // same place. The probe is deleted in both outcomes.
            if (new File(sdCardPath, timestamp).exists()) {
                documentFile.findFile(timestamp).delete();
                return true;
            } else {
                // On a mismatch the stored tree URI is cleared, so no later caller finds a URI for
                // the wrong volume.
                SPUtils.getInstance().put("TREE_URI", "");
                documentFile.findFile(timestamp).delete();
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Shares several paths in one chooser intent, with one URI per path in the given order and the
     * same flag rules as shareFile; exceptions are only printed.
     */
    public static void shareMultipleFiles(Context context, List<String> selectedItems) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> fileUris = new ArrayList<Uri>();
            for (String filePath : selectedItems) {
                fileUris.add(getUriForFile(context, filePath));
            }
            if (Build.VERSION.SDK_INT < 24) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.lbl_choose_app)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Note that the height comes before the width in the parameters. The larger of the two scale
     * factors makes the image cover the whole target, and the overflow is split evenly between
     * both sides.
     */
    public static Bitmap centerCropBitmap(Bitmap srcBmp, int dstHeight, int dstWidth) {

        int srcWidth = srcBmp.getWidth();
        int srcHeight = srcBmp.getHeight();
        float wScale = (float) dstWidth / (float) srcWidth;
        float hScale = (float) dstHeight / (float) srcHeight;
        float scale = Math.max(wScale, hScale);
        float sx = srcWidth * scale;
        float sy = srcHeight * scale;
        // Example: a 200x100 source into 100x100 gives scales 0.5 and 1, so the scale is 1; the
        // image is drawn 200x100 at x = -50, and only its middle 100 pixels stay visible.
        float dx = (dstWidth - sx) / 2.0f;
        float dy = (dstHeight - sy) / 2.0f;

        RectF targetRect = new RectF(dx, dy, dx + sx, dy + sy);
        Bitmap dstBmp = Bitmap.createBitmap(dstWidth, dstHeight, srcBmp.getConfig());

        Canvas canvas = new Canvas(dstBmp);
        canvas.drawBitmap(srcBmp, null, targetRect, null);

        return dstBmp;
    }

    /**
     * Reads the package name from the APK file and reports whether a package with that name is
     * installed; the version and signature are not compared.
     */
    public static boolean isAppInstalled(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            // An unreadable archive makes getPackageArchiveInfo return null, and a missing package
            // throws NameNotFoundException; both land in the catch and give false.
            pm.getPackageInfo(info.applicationInfo.packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception ignore) {
            // Do nothing
        }
        return false;
    }

    /**
     * Posts six hide attempts at 0, 100, up to 500 ms, so a keyboard that opens shortly after the
     * call is still closed.
     */
    public static void hideKeyboardDelayed(Activity activity) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the main thread.
        Handler handler = new Handler();
        for (int i = 0; i <= 5; i++) {
            handler.postDelayed(() -> {
                if (activity == null) return;
                // When no view has focus, getCurrentFocus returns null, and the catch turns that
                // attempt into a no-op.
                try {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e){}
            }, i * 100);
        }
    }

    /**
     * Resolves the drawable against the context's theme and returns a copy tinted with color
     * through TintHelper.
     */
    public static Drawable getTintedDrawable(Context context, int id, int color) {
        return com.kabouzeid.appthemehelper.util.TintHelper.createTintedDrawable(getDrawableCompat(context.getResources(), id, context.getTheme()), color);
    }

    /**
     * Resources.getDrawable with a theme exists from API 21; older releases inflate the resource
     * through VectorDrawableCompat instead.
     */
    public static Drawable getDrawableCompat(Resources resources, int id, Resources.Theme theme) {
        return Build.VERSION.SDK_INT >= 21 ? resources.getDrawable(id, theme) : androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(resources, id, theme);
    }

    /**
     * Loads a cover through CoverModel, using rId as placeholder and error image, and ignores any
     * exception.
     */
    public static void loadGlideImage(Context context, String path, int rId, ImageView imageView) {
        try {
            File file= new File(path);
            // The signature includes the file's lastModified time, so the disk cache is reused
            // until the file changes; a missing file gives 0 there.
            Glide.with(context)
                    .load(new CoverModel(path))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(rId)
                    .error(rId)
                    .signature(new com.bumptech.glide.signature.MediaStoreSignature("", file.lastModified(), 0))
                    .into(imageView);
        } catch (Exception ignored) {
        }
    }

    /**
     * Truncates toward zero, so 1 of 3 gives 33. With total 0, a positive n gives Infinity and
     * casts to Integer.MAX_VALUE, while n = 0 gives NaN and casts to 0.
     */
    public static int getPercentage(long n, long total) {
        double proportion = ((double) n) / ((double) total);
        return (int) (proportion * 100);
    }

    public static Uri getDropboxUri(FileMetadata fileMetadata) {
        Uri.Builder builder = new Uri.Builder();

        return builder.scheme("dropbox").authority("dropbox").path(fileMetadata.getPathLower()).build();
    }

    /**
     * Returns the second argument as a percentage of the first; for example 200 and 50 give 25. A
     * zero first argument gives Infinity or NaN.
     */
    public static double getPercentOf(double smallerNumber, double biggerNumber) {
        return (biggerNumber * 100) / smallerNumber;
    }
}
