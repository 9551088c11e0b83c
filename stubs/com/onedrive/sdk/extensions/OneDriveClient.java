// Stand-in for the OneDrive SDK's OneDriveClient: its requests work on a local folder standing for the
// OneDrive account (settable with setLocalRoot; by default <filesDir>/cloud/onedrive). Item ids are
// "root" for that folder and paths relative to it (with '/') for everything inside. A file item's
// "@content.downloadUrl" is the file:// URL of the local file, or, once setDownloadBaseUrl was given,
// that base URL followed by "/" and the item's path with each segment URL-encoded.
package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.content.Context;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.DefaultExecutors;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.core.OneDriveErrorCodes;
import com.onedrive.sdk.logger.ILogger;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class OneDriveClient implements IOneDriveClient {
    static final String ROOT_ID = "root";
    private static final String ROOT_PATH = "/drive/root:";
    private static final String DRIVE_ID = "local";

    private static File localRoot;
    private static String downloadBaseUrl;

    private final IClientConfig config;
    private final Context context;

    /**
     * Neither setter exists in the SDK. Both are static, so a change reaches every client at once.
     */
    public static synchronized void setLocalRoot(File root) {
        localRoot = root;
    }

    public static synchronized void setDownloadBaseUrl(String baseUrl) {
        downloadBaseUrl = baseUrl;
    }

    OneDriveClient(IClientConfig config, Context context) {
        this.config = config;
        this.context = context;
    }

    @Override
    public DriveRequestBuilder getDrive() {
        return new DriveRequestBuilder(this);
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return config.getAuthenticator();
    }

    @Override
    public ILogger getLogger() {
        return config.getLogger();
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        /** Signs in through the config's authenticator, then hands the client to the callback on the main thread. */
        public void loginAndBuildClient(final Activity activity, final ICallback<IOneDriveClient> callback) {
            final IClientConfig config = this.config;
            final Context context = activity != null ? activity.getApplicationContext() : null;
            DefaultExecutors.performOnBackground(() -> {
                try {
                    IAuthenticator authenticator = config.getAuthenticator();
                    authenticator.init(activity, config.getLogger());
                    if (authenticator.loginSilent() == null && authenticator.login(null) == null) {
                        throw new ClientException("Unable to sign in", null, OneDriveErrorCodes.AuthenticationFailure);
                    }
                    DefaultExecutors.performOnForeground((IOneDriveClient) new OneDriveClient(config, context), callback);
                } catch (ClientException e) {
                    DefaultExecutors.performOnForeground(e, callback);
                } catch (RuntimeException e) {
                    DefaultExecutors.performOnForeground(
                            new ClientException("Unable to sign in", e, OneDriveErrorCodes.AuthenticationFailure), callback);
                }
            });
        }
    }

    // ---- the local folder standing for the account ----

    /** Runs work in the background and gives its result, or its failure, to the callback on the main thread. */
    <T> void perform(final Callable<T> work, final ICallback<T> callback) {
        DefaultExecutors.performOnBackground(() -> {
            try {
                DefaultExecutors.performOnForeground(work.call(), callback);
            } catch (ClientException e) {
                DefaultExecutors.performOnForeground(e, callback);
            } catch (Exception e) {
                DefaultExecutors.performOnForeground(
                        new ClientException(String.valueOf(e.getMessage()), e, OneDriveErrorCodes.GeneralException), callback);
            }
        });
    }

    File root() {
        File root;
        synchronized (OneDriveClient.class) {
            root = localRoot;
        }
        if (root == null) {
            // Built without an activity: the running application's files dir.
            Context c = context != null ? context : com.blankj.utilcode.util.Utils.getApp();
            root = new File(c.getFilesDir(), "cloud" + File.separator + "onedrive");
        }
        if (!root.isDirectory()) {
            root.mkdirs();
        }
        return root;
    }

    /** The local file of an item id, whether or not it exists yet. */
    File locate(String id) {
        if (id == null) {
            throw new ClientException("No item id", null, OneDriveErrorCodes.InvalidRequest);
        }
        File root = root();
        if (ROOT_ID.equals(id) || id.isEmpty()) {
            return root;
        }
        File f = new File(root, id);
        try {
            String r = root.getCanonicalPath();
            String p = f.getCanonicalPath();
            if (!p.equals(r) && !p.startsWith(r + File.separator)) {
                throw new ClientException("Item not found: " + id, null, OneDriveErrorCodes.ItemNotFound);
            }
        } catch (IOException e) {
            throw new ClientException("Item not found: " + id, e, OneDriveErrorCodes.ItemNotFound);
        }
        return f;
    }

    File fileOf(String id) {
        File f = locate(id);
        if (!f.exists()) {
            throw new ClientException("Item not found: " + id, null, OneDriveErrorCodes.ItemNotFound);
        }
        return f;
    }

    File folderOf(String id) {
        File f = fileOf(id);
        if (!f.isDirectory()) {
            throw new ClientException("Not a folder: " + id, null, OneDriveErrorCodes.InvalidRequest);
        }
        return f;
    }

    /** The id of the item called name inside the item parentId. */
    static String childId(String parentId, String name) {
        checkName(name);
        return parentId == null || ROOT_ID.equals(parentId) || parentId.isEmpty() ? name : parentId + "/" + name;
    }

    static void checkName(String name) {
        if (name == null || name.trim().isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            throw new ClientException("Invalid name: " + name, null, OneDriveErrorCodes.InvalidRequest);
        }
    }

    String idOf(File f) {
        String rel = relative(f);
        return rel.isEmpty() ? ROOT_ID : rel;
    }

    private String relative(File f) {
        try {
            String root = root().getCanonicalPath();
            String path = f.getCanonicalPath();
            return path.equals(root) ? "" : path.substring(root.length() + 1).replace(File.separatorChar, '/');
        } catch (IOException e) {
            throw new ClientException(String.valueOf(e.getMessage()), e, OneDriveErrorCodes.GeneralException);
        }
    }

    static boolean isPartialUpload(File f) {
        return f.isFile() && f.getName().startsWith(".") && f.getName().endsWith(".part");
    }

    private static File partFile(File target) {
        return new File(target.getParentFile(), "." + target.getName() + ".part");
    }

    Item item(File f, boolean withChildren) {
        return Item.fromJson(itemJson(f, withChildren));
    }

    private JsonObject itemJson(File f, boolean withChildren) {
        JsonObject o = new JsonObject();
        String rel = relative(f);
        boolean isRoot = rel.isEmpty();
        // Ids here are paths, so a rename or move gives the item a new id, unlike OneDrive, whose
        // item ids stay fixed.
        o.addProperty("id", isRoot ? ROOT_ID : rel);
        o.addProperty("name", isRoot ? ROOT_ID : f.getName());
        // A folder's size sums every file below it, hidden unfinished uploads included.
        o.addProperty("size", f.isDirectory() ? sizeOf(f) : f.length());
        String modified = isoDate(f.lastModified());
        // createdDateTime repeats the last-modified time here, while OneDrive reports when the
        // item was created.
        o.addProperty("createdDateTime", modified);
        o.addProperty("lastModifiedDateTime", modified);
        JsonObject fileSystemInfo = new JsonObject();
        fileSystemInfo.addProperty("createdDateTime", modified);
        fileSystemInfo.addProperty("lastModifiedDateTime", modified);
        o.add("fileSystemInfo", fileSystemInfo);
        if (isRoot) {
            o.add("root", new JsonObject());
        } else {
            JsonObject parent = new JsonObject();
            parent.addProperty("driveId", DRIVE_ID);
            String parentRel = relative(f.getParentFile());
            parent.addProperty("id", parentRel.isEmpty() ? ROOT_ID : parentRel);
            parent.addProperty("path", parentRel.isEmpty() ? ROOT_PATH : ROOT_PATH + "/" + parentRel);
            o.add("parentReference", parent);
        }
        if (f.isDirectory()) {
            File[] children = listChildren(f);
            JsonObject folder = new JsonObject();
            folder.addProperty("childCount", children.length);
            o.add("folder", folder);
            if (withChildren) {
                JsonArray array = new JsonArray();
                for (File c : children) {
                    array.add(itemJson(c, false));
                }
                o.add("children", array);
            }
        } else {
            JsonObject file = new JsonObject();
            String mime = URLConnection.guessContentTypeFromName(f.getName());
            file.addProperty("mimeType", mime != null ? mime : "application/octet-stream");
            o.add("file", file);
            o.addProperty("@content.downloadUrl", downloadUrl(f, rel));
        }
        // Thumbnails are always an empty list in this stub, whereas OneDrive can give thumbnails
        // for images.
        o.add("thumbnails", new JsonArray());
        return o;
    }

    private static File[] listChildren(File dir) {
        File[] children = dir.listFiles(c -> !isPartialUpload(c));
        if (children == null) {
            return new File[0];
        }
        Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return children;
    }

    private static String downloadUrl(File f, String rel) {
        String base;
        synchronized (OneDriveClient.class) {
            base = downloadBaseUrl;
        }
        if (base == null) {
            return f.toURI().toString();
        }
        StringBuilder url = new StringBuilder(base.endsWith("/") ? base.substring(0, base.length() - 1) : base);
        try {
            for (String segment : rel.split("/")) {
                url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    private static long sizeOf(File f) {
        if (!f.isDirectory()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                total += sizeOf(c);
            }
        }
        return total;
    }

    static String isoDate(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Moves and/or renames an item; a null name or parent keeps the current one. Fails on a name in use. */
    Item update(String id, String newName, String newParentId) {
        File f = fileOf(id);
        if (f.equals(root())) {
            throw new ClientException("The root can't be changed", null, OneDriveErrorCodes.AccessDenied);
        }
        File parent = newParentId == null ? f.getParentFile() : folderOf(newParentId);
        String name = newName == null ? f.getName() : newName;
        checkName(name);
        File target = new File(parent, name);
        if (!target.equals(f)) {
            if (f.isDirectory() && (parent.getAbsolutePath() + File.separator).startsWith(f.getAbsolutePath() + File.separator)) {
                throw new ClientException("A folder can't be moved into itself", null, OneDriveErrorCodes.InvalidRequest);
            }
            if (target.exists()) {
                throw new ClientException("Name already exists: " + name, null, OneDriveErrorCodes.NameAlreadyExists);
            }
            if (!f.renameTo(target)) {
                throw new ClientException("Could not move " + id, null, OneDriveErrorCodes.GeneralException);
            }
        }
        return item(target, false);
    }

    Item createFolder(String parentId, String name) {
        File parent = folderOf(parentId);
        checkName(name);
        File folder = new File(parent, name);
        if (folder.exists()) {
            throw new ClientException("Name already exists: " + name, null, OneDriveErrorCodes.NameAlreadyExists);
        }
        if (!folder.mkdir()) {
            throw new ClientException("Could not create " + name, null, OneDriveErrorCodes.GeneralException);
        }
        return item(folder, false);
    }

    Item copy(String id, String parentId, String newName) throws IOException {
        File f = fileOf(id);
        File parent = parentId == null ? f.getParentFile() : folderOf(parentId);
        String name = newName == null ? f.getName() : newName;
        checkName(name);
        File target = new File(parent, name);
        if (target.exists()) {
            throw new ClientException("Name already exists: " + name, null, OneDriveErrorCodes.NameAlreadyExists);
        }
        if (f.isDirectory() && (parent.getAbsolutePath() + File.separator).startsWith(f.getAbsolutePath() + File.separator)) {
            throw new ClientException("A folder can't be copied into itself", null, OneDriveErrorCodes.InvalidRequest);
        }
        copyTree(f, target);
        return item(target, false);
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.mkdir()) {
                throw new IOException("Could not create " + to);
            }
            File[] children = from.listFiles();
            if (children != null) {
                for (File c : children) {
                    copyTree(c, new File(to, c.getName()));
                }
            }
        } else {
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    /**
     * The item is removed for good here, not moved to the recycle bin as OneDrive does.
     */
    void delete(String id) {
        File f = fileOf(id);
        if (f.equals(root())) {
            throw new ClientException("The root can't be deleted", null, OneDriveErrorCodes.AccessDenied);
        }
        if (!deleteTree(f)) {
            throw new ClientException("Could not delete " + id, null, OneDriveErrorCodes.GeneralException);
        }
    }

    private static boolean deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        return f.delete();
    }

    /**
     * Writes the contents of the item id (a file, existing or new) from a stream, telling progress after
     * every chunk (on the main thread when onForeground is set, else on this thread). conflictBehavior
     * is "replace", "fail" or "rename", as in OneDrive.
     */
    public Item writeContent(String id, InputStream in, long size, String conflictBehavior, int chunkSize,
                             IProgressCallback<?> progress, boolean onForeground) {
        File target = locate(id);
        File parent = target.getParentFile();
        if (parent == null || !parent.isDirectory()) {
            throw new ClientException("Parent folder not found for " + id, null, OneDriveErrorCodes.ItemNotFound);
        }
        if (target.isDirectory()) {
            throw new ClientException("A folder has that name: " + id, null, OneDriveErrorCodes.NameAlreadyExists);
        }
        if (target.exists()) {
            if ("fail".equals(conflictBehavior)) {
                throw new ClientException("Name already exists: " + target.getName(), null, OneDriveErrorCodes.NameAlreadyExists);
            }
            if ("rename".equals(conflictBehavior)) {
                target = freeName(target);
            }
        }
        File part = partFile(target);
        try (OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[Math.max(1, chunkSize)];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (progress != null) {
                    if (onForeground) {
                        DefaultExecutors.performOnForeground(done, size, progress);
                    } else {
                        progress.progress(done, size);
                    }
                }
            }
        } catch (IOException e) {
            part.delete();
            throw new ClientException("Upload failed: " + e.getMessage(), e, OneDriveErrorCodes.GeneralException);
        }
        if ((target.exists() && !target.delete()) || !part.renameTo(target)) {
            part.delete();
            throw new ClientException("Could not write " + id, null, OneDriveErrorCodes.GeneralException);
        }
        return item(target, false);
    }

    private static File freeName(File target) {
        String name = target.getName();
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            File f = new File(target.getParentFile(), stem + " " + i + ext);
            if (!f.exists()) {
                return f;
            }
        }
    }

    JsonObject driveJson() {
        File root = root();
        JsonObject o = new JsonObject();
        o.addProperty("id", DRIVE_ID);
        // driveType is always personal and the quota state always normal here, whatever the free
        // space, unlike OneDrive, which also reports states such as nearing or exceeded.
        o.addProperty("driveType", "personal");
        JsonObject user = new JsonObject();
        user.addProperty("displayName", System.getProperty("onedrive.user.name", "OneDrive user"));
        user.addProperty("id", DRIVE_ID);
        JsonObject owner = new JsonObject();
        owner.add("user", user);
        o.add("owner", owner);
        JsonObject quota = new JsonObject();
        quota.addProperty("total", root.getTotalSpace());
        quota.addProperty("remaining", root.getUsableSpace());
        // Used counts every local file under the root, unfinished uploads too, while remaining is
        // the disk's usable space, so total need not equal used plus remaining.
        quota.addProperty("used", sizeOf(root));
        quota.addProperty("state", "normal");
        o.add("quota", quota);
        return o;
    }
}
