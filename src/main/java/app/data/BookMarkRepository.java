/*
 * Stores file bookmarks and per-package app state in a greenDAO database. The constructor opens
 * the database, session and bookmark DAO once. If that fails, the error is only printed and later
 * calls find those fields unset. Lookups by path load every bookmark ordered by type and scan them
 * with a case-insensitive path match, and removal uses that same scan to find ids it does not
 * already have.
 */
package app.data;

import android.content.Context;

import com.app.resource.models.AppDataDao;
import com.app.resource.models.DaoMaster;
import com.app.resource.models.DaoSession;
import com.app.resource.models.FileBookMarkDao;
import com.app.resource.models.actionfile.FileInfo;
import com.app.resource.models.appdata.AppData;
import com.app.resource.models.bookmark.FileBookMark;
import com.blankj.utilcode.util.ToastUtils;
import com.topdev.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class BookMarkRepository {
    private Database database;
    private DaoSession session;
    private FileBookMarkDao bookMarkDao;
    private Context context;
    private static String DB_NAME="book_mark_db";
    public BookMarkRepository(Context con) {
        this.context=con;
        try {
            // A writable handle is needed because the same database serves inserts, updates and
            // deletes.
            database = new BookMarkOpenHelper(context, DB_NAME).getWritableDb();
            DaoMaster daoMaster = new DaoMaster(database);
            session = daoMaster.newSession();
            bookMarkDao=session.getFileBookMarkDao();
        } catch (Exception ignored){
            ignored.printStackTrace();
        }
    }
    private FileBookMark toBookMark(FileInfo fileInfo){
        FileBookMark mark=new FileBookMark();
        mark.setName(fileInfo.getName());
        mark.setPathFile(fileInfo.getPath());
       return mark;
    }
    public void closeDatabase(){
        if (database != null) {
            database.close();
        }
    }
    /**
     * Builds a fresh entity keyed by idFileMark, so the update overwrites the row with that id and
     * sets its creation time to now.
     */
    public void updateBookMark(FileInfo fileInfo){
        FileBookMark mark=new FileBookMark();
        mark.setName(fileInfo.getName());
        mark.setId(fileInfo.idFileMark);
        mark.setPathFile(fileInfo.getPath());
        mark.setTimeMillisecondsCreate(System.currentTimeMillis());
        bookMarkDao.update(mark);
    }
    public void addBookMark(FileInfo fileInfo){
        try {
            FileBookMark mark=toBookMark(fileInfo);
            bookMarkDao.insert(mark);
            ToastUtils.showShort(R.string.msg_save_favorites);
        } catch (Exception ignored){
            ignored.printStackTrace();
        }

    }
    public boolean isBookMarked(String path){
        Query<FileBookMark> query = queryBookMarks();
        List<FileBookMark> list=query.list();
        boolean isHas=false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPathFile().equalsIgnoreCase(path)){
                isHas=true;
                break;
            }
        }
        return isHas;
    }
    public void removeBookMarks(List<FileInfo> list){
        List<Long> idExits = new ArrayList<>();
        for (FileInfo mList : list) {

            // A value of -1 marks a file whose bookmark id is not yet known, so its id is looked
            // up by path. A path with no bookmark yields -1 again, and that is passed on as a key.
            if (mList.idFileMark!=-1) {
                idExits.add(mList.idFileMark);
            } else {
                idExits.add(getBookMarkId(mList.getPath()));
            }
        }
        // All keys are deleted in one transaction.
        bookMarkDao.deleteByKeyInTx(idExits);

    }
    public int countExistingBookMarks(){
        int count=0;
        QueryBuilder<FileBookMark> builder=bookMarkDao.queryBuilder();
        builder.orderAsc(FileBookMarkDao.Properties.Type);
        Query<FileBookMark> query = builder.build();
        List<FileBookMark> list=query.list();
        for (int i = 0; i < list.size(); i++) {
          // Only bookmarks whose path still exists on disk are counted; stale entries stay in the
          // table.
          if (new File(list.get(i).getPathFile()).exists()) count++;
        }
        return count;
    }
    public Query<FileBookMark> queryBookMarks(){
        QueryBuilder<FileBookMark> builder=bookMarkDao.queryBuilder();
        builder.orderAsc(FileBookMarkDao.Properties.Type);
        return builder.build();
}

    public long getBookMarkId(String path){
        Query<FileBookMark> query = queryBookMarks();
        List<FileBookMark> list=query.list();
        long id=-1;
        for (int i = 0; i < list.size(); i++) {
            // Returns the first match in type order, or -1 when no bookmark has this path.
            if (path.equalsIgnoreCase(list.get(i).getPathFile())){
                id=list.get(i).getId();
                break;
            }
        }
        return id;
    }
    public long saveAppData(String packagename, String state){
        try {
            AppData data=AppData.from(packagename,state);
          // insertOrReplace overwrites a row with the same key and returns its row id; any
          // exception becomes -1.
          return   session.getAppDataDao().insertOrReplace(data);
        } catch (Exception ignored) {
        }
        return -1;
    }
    public AppData findAppData(String packagename){
        try {
            QueryBuilder<AppData> builder=session.getAppDataDao().queryBuilder();
            builder.where(AppDataDao.Properties.Packagename.eq(packagename));
            // unique() gives null when nothing matches. An exception, for example from more than
            // one matching row, also ends in null.
            return builder.unique();
        } catch (Exception ignored) {
        }
        return null;
    }
}
