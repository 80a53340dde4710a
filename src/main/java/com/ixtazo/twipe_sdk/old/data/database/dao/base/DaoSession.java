/*
 * Holds one instance of each of the three DAOs for a single database session. For each DAO, the
 * constructor copies its config from the master's map, gives the copy an identity scope of the
 * requested type, builds the DAO with it and registers it under its entity class. The generic
 * greenDAO session methods can then find the right DAO for an entity.
 */
package com.ixtazo.twipe_sdk.old.data.database.dao.base;

import com.ixtazo.twipe_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.twipe_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.twipe_sdk.old.data.database.dao.PublicationPageContentDao;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPageContent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final ContentPackageDao contentPackageDao;
    private final ContentPackagePublicationDao contentPackagePublicationDao;
    private final PublicationPageContentDao publicationPageContentDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that this session's identity scope belongs to it alone, and sessions from the
        // same master don't share cached entities. If a DAO class was never registered in
        // DaoMaster, get returns null and this line throws a NullPointerException.
        DaoConfig contentPackageDaoConfig = daoConfigMap.get(ContentPackageDao.class).clone();
        contentPackageDaoConfig.initIdentityScope(type);

        DaoConfig contentPackagePublicationDaoConfig = daoConfigMap.get(ContentPackagePublicationDao.class).clone();
        contentPackagePublicationDaoConfig.initIdentityScope(type);

        DaoConfig publicationPageContentDaoConfig = daoConfigMap.get(PublicationPageContentDao.class).clone();
        publicationPageContentDaoConfig.initIdentityScope(type);

        contentPackageDao = new ContentPackageDao(contentPackageDaoConfig, this);
        contentPackagePublicationDao = new ContentPackagePublicationDao(contentPackagePublicationDaoConfig, this);
        publicationPageContentDao = new PublicationPageContentDao(publicationPageContentDaoConfig, this);

        // Maps each entity class to its DAO. AbstractDaoSession's insert, update, delete and
        // load-by-class calls dispatch through this map.
        registerDao(ContentPackage.class, contentPackageDao);
        registerDao(ContentPackagePublication.class, contentPackagePublicationDao);
        registerDao(PublicationPageContent.class, publicationPageContentDao);
    }

    public ContentPackageDao getContentPackageDao() {
        return contentPackageDao;
    }

    public ContentPackagePublicationDao getContentPackagePublicationDao() {
        return contentPackagePublicationDao;
    }

    public PublicationPageContentDao getPublicationPageContentDao() {
        return publicationPageContentDao;
    }

}
