// Stand-in for PaperDB's Paper: a small file-backed key-value store. Each book is a folder under the
// app's files dir (the default book is "io.paperdb"), each key one file in it (see Book).
package io.paperdb;

import android.content.Context;

import java.io.File;

public class Paper {
    static final String DEFAULT_DB_NAME = "io.paperdb";

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Book book() {
        return book(DEFAULT_DB_NAME);
    }

    public static Book book(String name) {
        // Unlike PaperDB, which caches one Book per name, this stub returns a new Book on every
        // call.
        return new Book(new File(context().getFilesDir(), name));
    }

    private static Context context() {
        if (mContext == null) {
            // Like PaperDB, the store needs Paper.init(context) first; the running application is
            // taken when the app did not call it.
            try {
                init(com.blankj.utilcode.util.Utils.getApp());
            } catch (RuntimeException e) {
                throw new PaperDbException("Paper.init is not called");
            }
        }
        return mContext;
    }
}
