package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * Stores CacheRecord entities. The entity accessors map to columns as follows: recordKey to _id,
 * modified to DATE, data to REFERENCE, preview to QUERY.
 */
public class SearchHistoryDao extends de.greenrobot.dao.AbstractDao<CacheRecord, Long> {

    public static final String TABLENAME = "SearchHistory";

    public static class Properties {
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property Date = new de.greenrobot.dao.Property(1, java.util.Date.class, "date", false, "DATE");
        public final static de.greenrobot.dao.Property Reference = new de.greenrobot.dao.Property(2, byte[].class, "reference", false, "REFERENCE");
        public final static de.greenrobot.dao.Property Query = new de.greenrobot.dao.Property(3, byte[].class, "query", false, "QUERY");
    }

    public SearchHistoryDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DATE is nullable and indexed. Both blob columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SearchHistory\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATE\" INTEGER," + // 1: date
                "\"REFERENCE\" BLOB NOT NULL ," + // 2: reference
                "\"QUERY\" BLOB NOT NULL );"); // 3: query
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_SearchHistory_DATE_DESC" +
                " ON SearchHistory" +
                " (\"DATE\");");
    }

    /** Builds an entity from the cursor row starting at offset. */
    @Override
    public CacheRecord readEntity(Cursor cursor, int offset) {
        CacheRecord entity = new CacheRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // date
                cursor.getBlob(offset + 3), // query
                cursor.getBlob(offset + 2) // reference
        );
        return entity;
    }

    /** Fills an existing entity from the cursor row starting at offset. */
    @Override
    public void readEntity(Cursor cursor, CacheRecord entity, int offset) {
        entity.setRecordKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModified(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setData(cursor.getBlob(offset + 2));
        entity.setPreview(cursor.getBlob(offset + 3));
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(CacheRecord cacheRecord) {
        return cacheRecord != null ? cacheRecord.getRecordKey() : null;
    }

    /** Stores the row id assigned on insert as the entity's key. */
    @Override
    protected Long updateKeyAfterInsert(CacheRecord cacheRecord, long rowId) {
        // The row id is stored as recordKey, so updates and deletes of this record address the
        // inserted row.
        cacheRecord.setRecordKey(rowId);
        return rowId;
    }

    /** Binds the entity's columns to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, CacheRecord entity) {
        stmt.clearBindings();

        Long recordKey = entity.getRecordKey();
        if (recordKey != null) {
            stmt.bindLong(1, recordKey);
        }

        Date date = entity.getModified();
        // A null modified date leaves DATE unbound, which stores SQL NULL.
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }
        // Android's bindBlob throws on null, so getData and getPreview must both return non-null
        // arrays.
        stmt.bindBlob(3, entity.getData());
        stmt.bindBlob(4, entity.getPreview());
    }

    /** Reads the key from the cursor row starting at offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Entities of this type can be updated. */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
