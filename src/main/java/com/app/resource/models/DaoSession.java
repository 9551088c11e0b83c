/*
 * Gives out the AppData and FileBookMark DAOs built from the configurations DaoMaster registered.
 * Each session clones those configurations, so its identity scope, the cache of entities it has
 * loaded, belongs to it alone and is not shared with other sessions over the same database.
 */
package com.app.resource.models;

import com.app.resource.models.appdata.AppData;
import com.app.resource.models.bookmark.FileBookMark;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session over the bookmark database, in greenDAO's generated form: one DAO per entity, each with
 * its own identity scope.
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig appDataDaoConfig;
    private final DaoConfig fileBookMarkDaoConfig;

    private final AppDataDao appDataDao;
    private final FileBookMarkDao fileBookMarkDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone leaves the master's configuration untouched; initIdentityScope then gives this
        // session its own cache of the requested type.
        appDataDaoConfig = daoConfigMap.get(AppDataDao.class).clone();
        appDataDaoConfig.initIdentityScope(type);

        fileBookMarkDaoConfig = daoConfigMap.get(FileBookMarkDao.class).clone();
        fileBookMarkDaoConfig.initIdentityScope(type);

        appDataDao = new AppDataDao(appDataDaoConfig, this);
        fileBookMarkDao = new FileBookMarkDao(fileBookMarkDaoConfig, this);

        registerDao(AppData.class, appDataDao);
        registerDao(FileBookMark.class, fileBookMarkDao);
    }

    public void clear() {
        // Empties both caches, so the next load builds fresh entities from the database instead of
        // returning objects already held.
        appDataDaoConfig.clearIdentityScope();
        fileBookMarkDaoConfig.clearIdentityScope();
    }

    public AppDataDao getAppDataDao() {
        return appDataDao;
    }

    public FileBookMarkDao getFileBookMarkDao() {
        return fileBookMarkDao;
    }

}
