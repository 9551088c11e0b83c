/*
 * Opens the greenDAO bookmark database under a name chosen by the caller and passes schema
 * upgrades straight to the DaoMaster helper's own handling.
 */
package app.data;

import android.content.Context;

import com.app.resource.models.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class BookMarkOpenHelper extends DaoMaster.OpenHelper {
    public BookMarkOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }
}
