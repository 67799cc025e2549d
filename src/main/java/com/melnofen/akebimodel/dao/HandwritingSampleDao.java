package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "HandwritingSample".
*/
public class HandwritingSampleDao extends d.a.a.a_2<HandwritingSample, Long> {

    public static final String TABLENAME = "HandwritingSample";

    /**
     * Properties of entity HandwritingSample.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The leading numbers follow the column order in createTable and the cursor offsets.
         */
        public final static d.a.a.g Id = new d.a.a.g(0, Long.class, "id", true, "_id");
        public final static d.a.a.g Sample = new d.a.a.g(1, byte[].class, "sample", false, "SAMPLE");
    }


    public HandwritingSampleDao(d.a.a.i.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without "IF NOT EXISTS ", execSQL throws if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"HandwritingSample\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SAMPLE\" BLOB NOT NULL );"); // 1: sample
    }

    /** @inheritdoc */
    @Override
    protected void a(SQLiteStatement stmt, HandwritingSample entity) {
        // Clearing first lets a null id leave position 1 as NULL, so SQLite assigns the row id
        // instead of reusing an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Fills SAMPLE; a null array makes bindBlob throw, matching the NOT NULL column.
        stmt.bindBlob(2, entity.getData());
    }

    /** @inheritdoc */
    @Override
    public Long b(Cursor cursor, int offset) {
        // A NULL key column gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HandwritingSample a(Cursor cursor, int offset) {
        HandwritingSample entity = new HandwritingSample(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getBlob(offset + 1) // sample
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected Long a(HandwritingSample entity, long rowId) {
        // Stores the assigned row id on the entity so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long d(HandwritingSample entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean g() {
        return true;
    }
    
}
