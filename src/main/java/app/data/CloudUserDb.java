/*
 * Keeps signed-in cloud accounts in a one-table SQLite database. Every method takes the static
 * lock shared by all instances, opens the database, does its work and closes it again, so no
 * handle is kept between calls. insertAccount first asks accountExists whether the type and
 * account pair is already stored. That makes the pair act as a uniqueness key, while the display
 * name is ignored.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.resource.models.UserAccount;

import java.util.ArrayList;
import java.util.List;

public class CloudUserDb extends SQLiteOpenHelper {
    /**
     * Static, so separate CloudUserDb instances still serialise their opening and closing of the
     * same file.
     */
    private static final Object lock = new Object();
    public CloudUserDb(Context context) {
        super(context, "cloud_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters here, because getAllAccounts reads the columns by position, 0 to 3.
        db.execSQL(" CREATE TABLE cloud_user( _id INTEGER PRIMARY KEY AUTOINCREMENT,account_type TEXT, account_name TEXT, account_account TEXT )");
    }

    /**
     * The database is created at version 1, and nothing is done on a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    public void insertAccount(UserAccount account){
        // Runs before taking the lock; accountExists takes the same lock itself.
        if (accountExists(account.type, account.account)) {
            return;
        }
        synchronized (lock){
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv=new ContentValues();
            cv.put("account_type", account.type);
            cv.put("account_name", account.name);
            cv.put("account_account", account.account);
            db.insert("cloud_user", null, cv);
            db.close();
        }
    }
    public void deleteAccount(UserAccount account) {
        if (account == null)
            return;
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            // Rows are matched by id only, so the account must carry the id that was read from the
            // table.
            db.delete("cloud_user", "_id" + "= ?", new String[]{String.valueOf(account.id)});
            db.close();
        }
    }
    public boolean accountExists(String accountType, String account) {
        synchronized (lock) {
            StringBuilder query = new StringBuilder(" SELECT * FROM ").append("cloud_user").append(" WHERE ").append("account_type")
                    .append("=?").append(" AND ").append("account_account").append("=?").append(";");

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            try {

                // The values are bound as arguments rather than joined into the SQL text.
                Cursor cursor = sqLiteDatabase.rawQuery(query.toString(), new String[]{accountType, account});

                if (cursor.moveToFirst()) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ignored) {

            } finally {
                sqLiteDatabase.close();
            }
            // Reached only when the query throws, so an error is reported as not found.
            return false;
        }
    }
    public boolean hasAccountType(String accountType) {
        synchronized (lock) {
            StringBuilder query = new StringBuilder(" SELECT * FROM ").append("cloud_user").append(" WHERE ").append("account_type")
                    .append("=?").append(";");

            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            try {

                // True when at least one account of this type is stored.
                Cursor cursor = sqLiteDatabase.rawQuery(query.toString(), new String[]{accountType});

                if (cursor.moveToFirst()) {
                    return true;
                } else {
                    return false;
                }
            } catch (Exception ignored) {

            } finally {
                sqLiteDatabase.close();
            }
            return false;
        }
    }
    public List<UserAccount> getAllAccounts(){
        List<UserAccount> accountList = new ArrayList<>();
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            String query = " SELECT * FROM cloud_user";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    UserAccount account = new UserAccount();
                    // The _id column comes back as text and is parsed. An empty table returns an
                    // empty list.
                    account.id = Integer.parseInt(cursor.getString(0));
                    account.type = cursor.getString(1);
                    account.name = cursor.getString(2);
                    account.account = cursor.getString(3);
                    accountList.add(account);
                } while (cursor.moveToNext());
            }
            db.close();
        }
        return accountList;
    }
}
