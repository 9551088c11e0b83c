/*
 * Maps FileBookMark entities to rows of FILE_BOOK_MARK and back. On insert or update greenDAO
 * calls bindValues to fill a prepared statement, and on load it calls readKey and readEntity with
 * a cursor and a column offset. The Properties ordinals, the CREATE TABLE column order, the bind
 * indices (ordinal plus one) and the cursor positions must all agree, or values land in the wrong
 * columns. The TYPE column goes through one NoteTypeConverter in both directions.
 */
package com.app.resource.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.app.resource.models.bookmark.FileBookMark;
import com.app.resource.models.bookmark.NoteTypeConverter;
import com.app.resource.models.bookmark.TypeMark;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILE_BOOK_MARK", in greenDAO's generated form. type is stored as the TypeMark
 * constant name through NoteTypeConverter; a null type stays NULL.
 */
public class FileBookMarkDao extends AbstractDao<FileBookMark, Long> {

    public static final String TABLENAME = "FILE_BOOK_MARK";

    /**
     * Properties of entity FileBookMark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the row; _id is an INTEGER PRIMARY KEY,
         * so a row inserted without an id gets a new row id from SQLite.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PathFile = new Property(2, String.class, "pathFile", false, "PATH_FILE");
        /**
         * A primitive long, so its column is NOT NULL and it is always bound and read without a
         * null check; a value never set is stored as 0.
         */
        public final static Property TimeMillisecondsCreate = new Property(3, long.class, "timeMillisecondsCreate", false, "TIME_MILLISECONDS_CREATE");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
    }

    private final NoteTypeConverter typeConverter = new NoteTypeConverter();

    public FileBookMarkDao(DaoConfig config) {
        super(config);
    }

    public FileBookMarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_BOOK_MARK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PATH_FILE\" TEXT," + // 2: pathFile
                "\"TIME_MILLISECONDS_CREATE\" INTEGER NOT NULL ," + // 3: timeMillisecondsCreate
                "\"TYPE\" TEXT);"); // 4: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_BOOK_MARK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileBookMark entity) {
        // Statements are reused from one entity to the next, so earlier values must be cleared;
        // any parameter left unbound below then goes in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id bound, _id receives NULL and SQLite assigns the next row id instead.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String pathFile = entity.getPathFile();
        if (pathFile != null) {
            stmt.bindString(3, pathFile);
        }
        stmt.bindLong(4, entity.getTimeMillisecondsCreate());

        TypeMark type = entity.getType();
        if (type != null) {
            stmt.bindString(5, typeConverter.convertToDatabaseValue(type));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileBookMark entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column 0 is _id; a NULL there gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileBookMark readEntity(Cursor cursor, int offset) {
        // offset is added to every ordinal, so the same code reads columns starting anywhere in
        // the cursor row; with offset 5, for example, name is read from column 6 and type from
        // column 9.
        FileBookMark entity = new FileBookMark( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pathFile
            cursor.getLong(offset + 3), // timeMillisecondsCreate
            cursor.isNull(offset + 4) ? null : typeConverter.convertToEntityProperty(cursor.getString(offset + 4)) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileBookMark entity, int offset) {
        // Overwrites every field of the existing object in place, nulls included, so nothing from
        // its earlier state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPathFile(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimeMillisecondsCreate(cursor.getLong(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : typeConverter.convertToEntityProperty(cursor.getString(offset + 4)));
    }

    @Override
    protected final Long updateKeyAfterInsert(FileBookMark entity, long rowId) {
        // Copies the new row id into the entity, so getKey and hasKey see it and later updates and
        // deletes target that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileBookMark entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileBookMark entity) {
        // True once an id is present, whether the caller set it or updateKeyAfterInsert did.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
