// Stand-in for the Box Android SDK's BoxRequest: the base of every request. send() does the request's
// work on the local folder standing for the Box account (BoxConfig.getLocalRoot); Box ids are "0" for
// that folder and paths relative to it (with '/') for everything inside.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;

public abstract class BoxRequest<T, R extends BoxRequest<T, R>> {
    public static final String ROOT_FOLDER_ID = "0";

    public enum ContentTypes {
        JSON("application/json"), URL_ENCODED("application/x-www-form-urlencoded"), JSON_PATCH("application/json-patch+json");

        private final String mName;

        ContentTypes(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    protected final BoxSession mSession;
    protected ContentTypes mContentType = ContentTypes.JSON;
    /**
     * The timeout is only stored here and nothing in this stub reads it, while the SDK applies it
     * to the HTTP connection.
     */
    protected int mTimeout;

    protected BoxRequest(BoxSession session) {
        mSession = session;
    }

    @SuppressWarnings("unchecked")
    protected R self() {
        return (R) this;
    }

    public R setTimeOut(int timeOut) {
        mTimeout = timeOut;
        return self();
    }

    public int getTimeOut() {
        return mTimeout;
    }

    /**
     * The content type is stored but ignored, since this stub sends no HTTP body; in the SDK it
     * sets the request's Content-Type header.
     */
    public R setContentType(ContentTypes contentType) {
        mContentType = contentType;
        return self();
    }

    public final T send() throws BoxException {
        try {
            return onSend();
        } catch (IOException e) {
            throw new BoxException(e.getMessage(), e);
        }
    }

    protected abstract T onSend() throws BoxException, IOException;

    // ---- the local folder standing for the account ----

    protected File root() {
        return BoxConfig.getLocalRoot(mSession.getApplicationContext());
    }

    /** The local file of a Box id; it must exist. */
    protected File fileOf(String id) throws BoxException {
        File f = locate(id);
        if (!f.exists()) {
            throw new BoxException("not_found: no item with id " + id);
        }
        return f;
    }

    protected File folderOf(String id) throws BoxException {
        File f = fileOf(id);
        if (!f.isDirectory()) {
            throw new BoxException("not_found: " + id + " is not a folder");
        }
        return f;
    }

    private File locate(String id) throws BoxException {
        if (id == null) {
            throw new BoxException("bad_request: no id");
        }
        File root = root();
        if (ROOT_FOLDER_ID.equals(id) || id.isEmpty()) {
            return root;
        }
        File f = new File(root, id);
        if (!inside(root, f)) {
            throw new BoxException("not_found: no item with id " + id);
        }
        return f;
    }

    protected String idOf(File f) throws BoxException {
        try {
            String root = root().getCanonicalPath();
            String path = f.getCanonicalPath();
            if (path.equals(root)) {
                return ROOT_FOLDER_ID;
            }
            return path.substring(root.length() + 1).replace(File.separatorChar, '/');
        } catch (IOException e) {
            throw new BoxException(e.getMessage(), e);
        }
    }

    private static boolean inside(File root, File f) throws BoxException {
        try {
            String r = root.getCanonicalPath();
            String p = f.getCanonicalPath();
            return p.equals(r) || p.startsWith(r + File.separator);
        } catch (IOException e) {
            throw new BoxException(e.getMessage(), e);
        }
    }

    /** Checks a new item name the way Box does, and gives the file it would have in parent. */
    protected File child(File parent, String name) throws BoxException {
        if (name == null || name.trim().isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            throw new BoxException("bad_request: invalid name " + name);
        }
        File f = new File(parent, name);
        if (f.exists()) {
            throw new BoxException("item_name_in_use: " + name);
        }
        return f;
    }

    /** The Box item for a local file, with only the given fields (and type and id) when fields is set. */
    protected BoxItem itemOf(File f, Collection<String> fields) throws BoxException {
        JsonObject o = new JsonObject();
        boolean folder = f.isDirectory();
        o.addProperty(BoxItem.FIELD_TYPE, folder ? BoxFolder.TYPE : BoxFile.TYPE);
        String id = idOf(f);
        o.addProperty(BoxItem.FIELD_ID, id);
        if (want(fields, BoxItem.FIELD_NAME)) {
            o.addProperty(BoxItem.FIELD_NAME, ROOT_FOLDER_ID.equals(id) ? "All Files" : f.getName());
        }
        if (want(fields, BoxItem.FIELD_MODIFIED_AT)) {
            o.addProperty(BoxItem.FIELD_MODIFIED_AT, BoxItem.dateFormat().format(new Date(f.lastModified())));
        }
        if (want(fields, BoxItem.FIELD_SIZE)) {
            o.addProperty(BoxItem.FIELD_SIZE, folder ? sizeOf(f) : f.length());
        }
        if (want(fields, BoxItem.FIELD_PARENT) && !ROOT_FOLDER_ID.equals(id)) {
            JsonObject parent = new JsonObject();
            parent.addProperty(BoxItem.FIELD_TYPE, BoxFolder.TYPE);
            parent.addProperty(BoxItem.FIELD_ID, idOf(f.getParentFile()));
            o.add(BoxItem.FIELD_PARENT, parent);
        }
        return folder ? new BoxFolder(o) : new BoxFile(o);
    }

    private static boolean want(Collection<String> fields, String field) {
        return fields == null || fields.isEmpty() || fields.contains(field);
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

    /** Renames and/or moves an item; a null name or parent keeps the current one. */
    protected File update(String id, String newName, String newParentId) throws BoxException {
        File f = fileOf(id);
        if (f.equals(root()) || ROOT_FOLDER_ID.equals(id)) {
            throw new BoxException("access_denied: the root folder can't be changed");
        }
        File parent = newParentId == null ? f.getParentFile() : folderOf(newParentId);
        String name = newName == null ? f.getName() : newName;
        if (parent.equals(f.getParentFile()) && name.equals(f.getName())) {
            return f;
        }
        if (f.isDirectory() && inside(f, parent)) {
            throw new BoxException("bad_request: a folder can't be moved into itself");
        }
        File target = child(parent, name);
        if (!f.renameTo(target)) {
            throw new BoxException("internal_server_error: could not move " + id);
        }
        return target;
    }

    /** Copies an item (a folder with everything in it) into a folder. */
    protected File copy(String id, String parentId, String newName) throws BoxException, IOException {
        File f = fileOf(id);
        File parent = folderOf(parentId);
        if (f.isDirectory() && inside(f, parent)) {
            throw new BoxException("bad_request: a folder can't be copied into itself");
        }
        File target = child(parent, newName == null ? f.getName() : newName);
        copyTree(f, target);
        return target;
    }

    private static void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!to.mkdir()) {
                throw new IOException("could not create " + to);
            }
            File[] children = from.listFiles();
            if (children != null) {
                for (File c : children) {
                    copyTree(c, new File(to, c.getName()));
                }
            }
        } else {
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
                copyStream(in, out, from.length(), null);
            }
        }
        to.setLastModified(System.currentTimeMillis());
    }

    protected void delete(String id) throws BoxException {
        File f = fileOf(id);
        if (ROOT_FOLDER_ID.equals(id) || f.equals(root())) {
            throw new BoxException("access_denied: the root folder can't be deleted");
        }
        if (!deleteTree(f)) {
            throw new BoxException("internal_server_error: could not delete " + id);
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

    /** An upload still being written (see BoxRequestsFile): not an item yet. */
    protected static File partFile(File target) {
        return new File(target.getParentFile(), "." + target.getName() + ".part");
    }

    protected static boolean isPartialUpload(File f) {
        return f.isFile() && f.getName().startsWith(".") && f.getName().endsWith(".part");
    }

    /** Copies a stream, telling the listener (when there is one) after every chunk. */
    protected static long copyStream(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long done = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done += n;
            if (listener != null) {
                listener.onProgressChanged(done, total);
            }
        }
        out.flush();
        return done;
    }
}
