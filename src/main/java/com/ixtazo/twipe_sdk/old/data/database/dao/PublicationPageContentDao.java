/*
 * Maps PublicationPageContent objects to a two-column table. The content ID is the primary key
 * held in _id, and PUBLICATION_ID links each row to a publication. The Properties ordinals,
 * createTable, bindValues and readEntity all share this column order. Neither column can be NULL,
 * so bindValues binds both slots for every entity.
 */
package com.ixtazo.twipe_sdk.old.data.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixtazo.twipe_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPageContent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PUBLICATION_PAGE_CONTENT" (in the form greenDAO's generator writes).
 */
public class PublicationPageContentDao extends AbstractDao<PublicationPageContent, Long> {

    public static final String TABLENAME = "PUBLICATION_PAGE_CONTENT";

    /**
     * Properties of entity PublicationPageContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property ContentID = new Property(0, long.class, "contentID", true, "_id");
        /**
         * Not unique: several contents can share one publication ID.
         */
        public final static Property PublicationID = new Property(1, long.class, "publicationID", false, "PUBLICATION_ID");
    }

    public PublicationPageContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Both columns are NOT NULL, matching the entity's two primitive long fields, which cannot
        // hold null.
        db.execSQL("CREATE TABLE " + constraint + "\"PUBLICATION_PAGE_CONTENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: contentID
                "\"PUBLICATION_ID\" INTEGER NOT NULL );"); // 1: publicationID
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PublicationPageContent entity) {
        stmt.clearBindings();
        // Slot 1 takes the key and slot 2 the publication ID, in table column order.
        stmt.bindLong(1, entity.getContentID());
        stmt.bindLong(2, entity.getPublicationID());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PublicationPageContent entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public PublicationPageContent readEntity(Cursor cursor, int offset) {
        // Reads column offset+0 as the content ID and offset+1 as the publication ID. For example,
        // with offset 0 a row (7, 3) gives content 7 of publication 3.
        PublicationPageContent entity = new PublicationPageContent( //
                cursor.getLong(offset + 0), // contentID
                cursor.getLong(offset + 1) // publicationID
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PublicationPageContent entity, int offset) {
        entity.setContentID(cursor.getLong(offset + 0));
        entity.setPublicationID(cursor.getLong(offset + 1));
    }

    @Override
    protected final Long updateKeyAfterInsert(PublicationPageContent entity, long rowId) {
        // INTEGER PRIMARY KEY aliases SQLite's rowid, so the inserted row ID is the content ID,
        // and it is stored back on the entity.
        entity.setContentID(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PublicationPageContent entity) {
        if (entity != null) {
            return entity.getContentID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PublicationPageContent entity) {
        // Always throws, so callers cannot ask whether a content row has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
