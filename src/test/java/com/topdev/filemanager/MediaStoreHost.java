/*
 * Gives the app a MediaStore it can query. index lazily creates one in-memory SQLite table,
 * registers this provider under the media authority, and then inserts one row per file. query
 * turns the URI into a filter on media_type or _id and applies the caller's own selection on top.
 * The database is static, so rows accumulate across index calls until reset drops it; the next
 * index then makes a fresh table and registers again.
 */
package com.topdev.filemanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;

/**
 * The device's media index, which Robolectric lacks: a "media" provider over one SQLite table of the
 * files a test made, answering the app's queries with their own selections.
 */
public class MediaStoreHost extends ContentProvider {
    /**
     * Shared between the static index method and the provider instance Robolectric creates, which
     * has no other way to reach the rows.
     */
    private static SQLiteDatabase db;

    /** Registers the provider and indexes the given files, typed by their extension. */
    public static void index(File... files) {
        if (db == null) {
            // A null path makes an in-memory database that disappears once the reference is
            // dropped.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                    + " mime_type TEXT, media_type INTEGER, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " bucket_display_name TEXT, duration INTEGER, is_ringtone INTEGER, is_notification INTEGER,"
                    + " is_alarm INTEGER, is_music INTEGER)");
            Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
        }
        for (File file : files) {
            String name = file.getName();
            // Takes the text after the last dot, in lower case, e.g. "Photo.JPG" gives "jpg",
            // which becomes "image/jpeg". A name without a dot yields the whole name, which
            // usually matches no type.
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            String mime = ext.matches("jpe?g|png") ? "image/" + ext.replace("jpg", "jpeg")
                    : ext.equals("mp3") ? "audio/mpeg" : ext.equals("mp4") ? "video/mp4"
                    : ext.equals("zip") ? "application/zip" : ext.equals("pdf") ? "application/pdf"
                    : ext.equals("txt") ? "text/plain" : ext.equals("apk") ? "application/vnd.android.package-archive" : null;
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            row.put("title", name);
            row.put("mime_type", mime);
            // query filters image, audio and video URIs on 1, 2 and 3. Any other type, including
            // an unknown one, gets 0 and is returned only by URIs that do not filter on a type.
            row.put("media_type", mime == null ? 0 : mime.startsWith("image") ? 1 : mime.startsWith("audio") ? 2 : mime.startsWith("video") ? 3 : 0);
            row.put("_size", file.length());
            // File.lastModified gives milliseconds; these columns hold seconds.
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            // The parent folder's name serves as the bucket, so a file must have a parent folder.
            row.put("bucket_display_name", file.getParentFile().getName());
            row.put("duration", 0);
            db.insert("files", null, row);
        }
    }

    /** Forgets the index between tests. */
    public static void reset() {
        db = null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        String path = uri.getPath();
        // A row's own URI ends in its id.
        if (path.matches(".*/\\d+")) builder.appendWhere("_id = " + ContentUris.parseId(uri));
        else if (path.contains("/images/")) builder.appendWhere("media_type = 1");
        else if (path.contains("/audio/")) builder.appendWhere("media_type = 2");
        else if (path.contains("/video/")) builder.appendWhere("media_type = 3");
        // The caller's selection and arguments are ANDed with the appended condition; grouping and
        // having are not used.
        return builder.query(db, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row's id is appended to the given URI, which query later recognises by its
        // trailing digits.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The URI is ignored, so deletes and updates act on every row the selection matches.
        return db.delete("files", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, selection, args);
    }
}
