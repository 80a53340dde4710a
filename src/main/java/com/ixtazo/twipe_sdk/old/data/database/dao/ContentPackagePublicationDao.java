/*
 * Maps ContentPackagePublication objects, the publications of a content package, to rows of a
 * six-column table keyed by publication ID. A CONTENT_PACKAGE_ID column links each row to its
 * package. One column order ties together the Properties ordinals, createTable, bindValues and
 * both readEntity methods. The DAO also answers the lookup of all publications of one package,
 * using a query that is built once and then copied per thread.
 */
package com.ixtazo.twipe_sdk.old.data.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtazo.twipe_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "CONTENT_PACKAGE_PUBLICATION" (in the form greenDAO's generator writes).
 */
public class ContentPackagePublicationDao extends AbstractDao<ContentPackagePublication, Long> {

    public static final String TABLENAME = "CONTENT_PACKAGE_PUBLICATION";

    /**
     * Properties of entity ContentPackagePublication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property PublicationID = new Property(0, long.class, "publicationID", true, "_id");
        /**
         * Not unique: many publications can share one content package ID. This is the column that
         * _queryContentPackage_Publications filters on.
         */
        public final static Property ContentPackageID = new Property(1, long.class, "contentPackageID", false, "CONTENT_PACKAGE_ID");
        public final static Property Downloaded = new Property(2, boolean.class, "downloaded", false, "DOWNLOADED");
        public final static Property Main = new Property(3, boolean.class, "main", false, "MAIN");
        public final static Property ShelfDate = new Property(4, java.util.Date.class, "shelfDate", false, "SHELF_DATE");
        public final static Property PageCount = new Property(5, int.class, "pageCount", false, "PAGE_COUNT");
    }

    /**
     * Built on the first lookup and kept for the DAO's life. Its creation is guarded by
     * synchronizing on this DAO.
     */
    private Query<ContentPackagePublication> contentPackage_PublicationsQuery;

    public ContentPackagePublicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only SHELF_DATE may be NULL. Every other column is NOT NULL, which is why bindValues
        // binds every slot except 5 unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTENT_PACKAGE_PUBLICATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: publicationID
                "\"CONTENT_PACKAGE_ID\" INTEGER NOT NULL ," + // 1: contentPackageID
                "\"DOWNLOADED\" INTEGER NOT NULL ," + // 2: downloaded
                "\"MAIN\" INTEGER NOT NULL ," + // 3: main
                "\"SHELF_DATE\" INTEGER," + // 4: shelfDate
                "\"PAGE_COUNT\" INTEGER NOT NULL );"); // 5: pageCount
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContentPackagePublication entity) {
        // Clearing first leaves slot 5 NULL when the shelf date is null, rather than a value left
        // over from the previous entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPublicationID());
        stmt.bindLong(2, entity.getContentPackageID());
        stmt.bindLong(3, entity.getDownloaded() ? 1L : 0L);
        // Both booleans are written as 1 or 0. Note that the "main" getter is isMain, not getMain.
        stmt.bindLong(4, entity.isMain() ? 1L : 0L);

        java.util.Date shelfDate = entity.getShelfDate();
        if (shelfDate != null) {
            stmt.bindLong(5, shelfDate.getTime());
        }
        // Bound last, at slot 6, to match PAGE_COUNT's position as the sixth column in
        // createTable.
        stmt.bindLong(6, entity.getPageCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContentPackagePublication entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public ContentPackagePublication readEntity(Cursor cursor, int offset) {
        ContentPackagePublication entity = new ContentPackagePublication( //
                cursor.getLong(offset + 0), // publicationID
                cursor.getLong(offset + 1), // contentPackageID
                cursor.getShort(offset + 2) != 0, // downloaded
                cursor.getShort(offset + 3) != 0, // main
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // shelfDate
        );
        // The constructor takes only the first five columns, so the page count is read from
        // offset+5 and set afterwards.
        entity.setPageCount(cursor.getInt(offset + 5));
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContentPackagePublication entity, int offset) {
        entity.setPublicationID(cursor.getLong(offset + 0));
        entity.setContentPackageID(cursor.getLong(offset + 1));
        entity.setDownloaded(cursor.getShort(offset + 2) != 0);
        entity.setMain(cursor.getShort(offset + 3) != 0);
        entity.setShelfDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setPageCount(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(ContentPackagePublication entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, SQLite's alias of the rowid, so the insert's row ID
        // becomes the publication ID.
        entity.setPublicationID(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContentPackagePublication entity) {
        if (entity != null) {
            return entity.getPublicationID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContentPackagePublication entity) {
        // Always throws, so callers cannot ask whether a publication has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "publications" to-many relationship of ContentPackage. */
    public List<ContentPackagePublication> _queryContentPackage_Publications(long contentPackageID) {
        // Synchronized so that two threads cannot both see null and build the query twice. Only
        // the creation is guarded; the use below runs outside the lock.
        synchronized (this) {
            if (contentPackage_PublicationsQuery == null) {
                QueryBuilder<ContentPackagePublication> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause. Its real value is set on
                // each call below.
                queryBuilder.where(Properties.ContentPackageID.eq(null));
                contentPackage_PublicationsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the shared query, so setting the
        // parameter here does not change another thread's lookup.
        Query<ContentPackagePublication> query = contentPackage_PublicationsQuery.forCurrentThread();
        // Example: ID 42 returns every row whose CONTENT_PACKAGE_ID is 42. An ID with no rows
        // returns an empty list.
        query.setParameter(0, contentPackageID);
        return query.list();
    }

}
