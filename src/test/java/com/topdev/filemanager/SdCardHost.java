/*
 * Simulates a second storage volume and the documents provider that serves it. mount picks a
 * folder beside the primary external storage, creates the app's data folder there, and registers
 * Documents under the external-storage authority. Volumes and Documents both read the static root
 * that mount sets, so they only work between mount and unmount. Volumes adds the card's files
 * folder as the second entry of getExternalFilesDirs. Documents maps document ids to files under
 * root for queries, for opening files, and for the create, rename and delete calls
 * DocumentsContract makes.
 */
package com.topdev.filemanager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * A removable SD card, which Robolectric lacks: the volume shows in getExternalFilesDirs (a test
 * that mounts one runs with {@code @Config(shadows = SdCardHost.Volumes.class)}), and the system's
 * external-storage documents provider serves its tree, as the tree picker grants it.
 */
public final class SdCardHost {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    /**
     * Null when no card is mounted; Volumes then reports only primary storage.
     */
    private static File root;

    private SdCardHost() {
    }

    /** Mounts a card at a folder named name beside the internal storage; returns its root. */
    public static File mount(String name) {
        // The card is a sibling of the external storage directory, so its files lie outside what
        // the app treats as primary storage.
        root = new File(android.os.Environment.getExternalStorageDirectory().getParentFile(), name);
        // Creating Android/data/<package> up front leaves Volumes to add only files/<type> below
        // it.
        new File(root, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
        Robolectric.setupContentProvider(Documents.class, AUTHORITY);
        return root;
    }

    public static void unmount() {
        root = null;
    }

    /** The tree URI the picker returns for the whole card. */
    public static Uri treeUri() {
        // The root document id is the card's name and a colon with an empty relative path, which
        // Documents.file maps back to root itself; e.g. a card named "card" gives "card:".
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, root.getName() + ":");
    }

    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Volumes extends ShadowContextImpl {
        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File primary = getExternalFilesDir(type);
            if (root == null) {
                return new File[]{primary};
            }
            // Mirrors the device layout Android/data/<package>/files/<type> on the card.
            File card = new File(root, "Android/data/" + RuntimeEnvironment.getApplication().getPackageName() + "/files/" + type);
            // Made on every call, so the returned path exists as it would on a device.
            card.mkdirs();
            return new File[]{primary, card};
        }
    }

    /**
     * The system's external-storage documents provider over the card, answering as it does on a
     * device: document ids are "name:relative/path"; queries list a document or its children, and
     * calls create, rename and delete documents.
     */
    public static class Documents extends ContentProvider {
        private static final String[] COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

        private static File file(String id) {
            // Everything after the first colon is the path under root, and the volume name before
            // it is ignored; e.g. "card:DCIM/a.jpg" gives root/DCIM/a.jpg.
            String relative = id.substring(id.indexOf(':') + 1);
            return relative.isEmpty() ? root : new File(root, relative);
        }

        private static String id(File file) {
            // Inverse of file: strips root's path and the leading separator, so root becomes
            // "name:" and root/DCIM/a.jpg becomes "name:DCIM/a.jpg". The file must lie under root.
            String relative = file.getPath().substring(root.getPath().length());
            return root.getName() + ":" + (relative.startsWith("/") ? relative.substring(1) : relative);
        }

        private static void row(MatrixCursor cursor, File file) {
            // Every document allows delete, rename and write; only folders also allow creating
            // children.
            int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME | Document.FLAG_SUPPORTS_WRITE
                    | (file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : 0);
            cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, id(file)).add(Document.COLUMN_DISPLAY_NAME, file.getName())
                    .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                    .add(Document.COLUMN_FLAGS, flags).add(Document.COLUMN_SIZE, file.length())
                    .add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
        }

        private static void delete(File file) {
            // Deletes depth-first because File.delete fails on a non-empty folder. listFiles
            // returns null for a plain file, which ends the recursion.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
            file.delete();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Without a projection, all six columns are returned. With one, the row builder fills
            // only the columns the cursor has.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
            File file = file(DocumentsContract.getDocumentId(uri));
            // A children URI lists the document's direct children, and lists nothing for a file or
            // a missing folder. Any other URI returns one row, and only if the document exists.
            if (uri.getPath().endsWith("/children")) {
                File[] children = file.listFiles();
                for (File child : children != null ? children : new File[0]) {
                    row(cursor, child);
                }
            } else if (file.exists()) {
                row(cursor, file);
            }
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // DocumentsContract sends the target document's URI in the extras under "uri" and
            // reads the result back under the same key.
            Uri uri = extras.getParcelable("uri");
            File file = file(DocumentsContract.getDocumentId(uri));
            Bundle out = new Bundle();
            if (method.equals("android:createDocument")) {
                File created = new File(file, extras.getString(Document.COLUMN_DISPLAY_NAME));
                boolean made;
                try {
                    // The directory MIME type makes a folder, and any other type makes an empty
                    // file. A name that already exists fails, because mkdir and createNewFile
                    // return false then.
                    made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? created.mkdir() : created.createNewFile();
                } catch (IOException e) {
                    made = false;
                }
                if (!made) {
                    throw new IllegalStateException("Failed to create " + created);
                }
                // The new document's URI keeps the tree from the request, so the caller's tree
                // grant covers it.
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, id(created)));
            } else if (method.equals("android:renameDocument")) {
                // A rename stays in the same folder; only the name changes.
                File renamed = new File(file.getParentFile(), extras.getString(Document.COLUMN_DISPLAY_NAME));
                if (!file.renameTo(renamed)) {
                    throw new IllegalStateException("Failed to rename " + file);
                }
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, id(renamed)));
            } else if (method.equals("android:deleteDocument")) {
                // A delete reports nothing back. It gets the same empty Bundle that unknown
                // methods get.
                delete(file);
            }
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns modes such as "r", "w" or "rw" into open flags. The card's file is
            // opened directly, so writes land in its folder.
            return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
