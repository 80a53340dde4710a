/*
 * Maps ContentPackage objects to and from rows of a five-column SQLite table through greenDAO. The
 * column order is fixed by the Properties ordinals: createTable declares the columns in that
 * order, bindValues fills statement slots 1 to 5 from the entity's getters, and readEntity reads
 * cursor columns offset+0 to offset+4 back. These three must change together. Booleans are stored
 * as 1 or 0 and dates as millisecond times, and null strings and dates become SQL NULL. The key is
 * the package ID itself, held in _id.
 */
package com.ixtazo.twipe_sdk.old.data.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtazo.twipe_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONTENT_PACKAGE" (in the form greenDAO's generator writes).
 */
public class ContentPackageDao extends AbstractDao<ContentPackage, Long> {

    /**
     * Must match the table name written in createTable.
     */
    public static final String TABLENAME = "CONTENT_PACKAGE";

    /**
     * Properties of entity ContentPackage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set: the package ID lives in the "_id" column, and
         * readKey reads it from column 0.
         */
        public final static Property ContentPackageID = new Property(0, long.class, "contentPackageID", true, "_id");
        public final static Property ContentPackagePrice = new Property(1, String.class, "contentPackagePrice", false, "CONTENT_PACKAGE_PRICE");
        public final static Property PaymentMethod = new Property(2, String.class, "paymentMethod", false, "PAYMENT_METHOD");
        public final static Property ContentPackageDownloaded = new Property(3, boolean.class, "contentPackageDownloaded", false, "CONTENT_PACKAGE_DOWNLOADED");
        public final static Property ContentPackagePublicationDate = new Property(4, java.util.Date.class, "contentPackagePublicationDate", false, "CONTENT_PACKAGE_PUBLICATION_DATE");
    }

    public ContentPackageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing. With false, the
        // statement fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONTENT_PACKAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: contentPackageID
                "\"CONTENT_PACKAGE_PRICE\" TEXT," + // 1: contentPackagePrice
                "\"PAYMENT_METHOD\" TEXT," + // 2: paymentMethod
                "\"CONTENT_PACKAGE_DOWNLOADED\" INTEGER NOT NULL ," + // 3: contentPackageDownloaded
                "\"CONTENT_PACKAGE_PUBLICATION_DATE\" INTEGER);"); // 4: contentPackagePublicationDate
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContentPackage entity) {
        // Statements are reused, and a null field skips its bind. Without clearing, that slot
        // would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getContentPackageID());

        String contentPackagePrice = entity.getContentPackagePrice();
        if (contentPackagePrice != null) {
            stmt.bindString(2, contentPackagePrice);
        }

        String paymentMethod = entity.getPaymentMethod();
        if (paymentMethod != null) {
            stmt.bindString(3, paymentMethod);
        }
        // Stored as 1 or 0 because the column is INTEGER NOT NULL. readEntity turns any non-zero
        // value back into true.
        stmt.bindLong(4, entity.getContentPackageDownloaded() ? 1L : 0L);

        java.util.Date contentPackagePublicationDate = entity.getContentPackagePublicationDate();
        if (contentPackagePublicationDate != null) {
            // Stored as milliseconds since the epoch. readEntity rebuilds it with new
            // Date(millis), so a round trip keeps the exact time.
            stmt.bindLong(5, contentPackagePublicationDate.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContentPackage entity) {
        // Wraps the raw Android statement so that both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the DAO read an entity whose columns start partway through a cursor row. The
        // first column of that block is the key.
        return cursor.getLong(offset + 0);
    }

    @Override
    public ContentPackage readEntity(Cursor cursor, int offset) {
        // Columns are read in Properties order starting at offset. For example, with offset 3 the
        // price is read from cursor column 4 and the date from column 7.
        ContentPackage entity = new ContentPackage( //
                cursor.getLong(offset + 0), // contentPackageID
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contentPackagePrice
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // paymentMethod
                cursor.getShort(offset + 3) != 0, // contentPackageDownloaded
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // contentPackagePublicationDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContentPackage entity, int offset) {
        entity.setContentPackageID(cursor.getLong(offset + 0));
        entity.setContentPackagePrice(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPaymentMethod(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContentPackageDownloaded(cursor.getShort(offset + 3) != 0);
        entity.setContentPackagePublicationDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
    }

    @Override
    protected final Long updateKeyAfterInsert(ContentPackage entity, long rowId) {
        // _id is declared INTEGER PRIMARY KEY, which SQLite makes an alias of the rowid. The row
        // ID returned by the insert is therefore the package ID, and it is written back to the
        // entity.
        entity.setContentPackageID(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContentPackage entity) {
        if (entity != null) {
            return entity.getContentPackageID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContentPackage entity) {
        // Always throws, so callers cannot test whether a package has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
