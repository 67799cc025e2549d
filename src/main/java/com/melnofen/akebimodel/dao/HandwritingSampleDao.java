/*
 * Stores HandwritingSample entities in a two-column table: an INTEGER id that SQLite can assign,
 * and a non-null SAMPLE blob. bindValues writes an entity into a statement, readKey and both
 * readEntity methods read a cursor row back from an offset, and updateKeyAfterInsert puts the
 * generated row id into the entity. The SAMPLE column is filled from getData() and restored
 * through setData or the constructor.
 */
package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "HandwritingSample".
*/
public class HandwritingSampleDao extends de.greenrobot.dao.AbstractDao<HandwritingSample, Long> {

    public static final String TABLENAME = "HandwritingSample";

    /**
     * Properties of entity HandwritingSample.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the column order in createTable, the bind positions minus one and
         * the cursor offsets.
         */
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property Sample = new de.greenrobot.dao.Property(1, byte[].class, "sample", false, "SAMPLE");
    }


    public HandwritingSampleDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HandwritingSample\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SAMPLE\" BLOB NOT NULL );"); // 1: sample
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HandwritingSample entity) {
        // Clearing first keeps an earlier id from staying bound at position 1 when this entity's
        // id is null.
        stmt.clearBindings();
 
        // With no id bound, position 1 is NULL, so SQLite picks the row id on insert;
        // updateKeyAfterInsert then copies it into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // SAMPLE is NOT NULL and bindBlob rejects null, so getData() must return an array; an
        // empty array is stored as a zero-length blob.
        stmt.bindBlob(2, entity.getData());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HandwritingSample readEntity(Cursor cursor, int offset) {
        HandwritingSample entity = new HandwritingSample(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getBlob(offset + 1) // sample
        );
        return entity;
    }

    /** Fills an existing entity from the cursor row starting at offset. */
    @Override
    public void readEntity(Cursor cursor, HandwritingSample entity, int offset) {
        // Replaces the id as well as the data, so the entity takes the key of the row the cursor
        // is on.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setData(cursor.getBlob(offset + 1));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(HandwritingSample entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HandwritingSample entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
