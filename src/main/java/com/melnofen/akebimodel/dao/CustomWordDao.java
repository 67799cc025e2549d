package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "CustomWord".
*/
public class CustomWordDao extends de.greenrobot.dao.AbstractDao<CustomWord, String> {

    public static final String TABLENAME = "CustomWord";

    /**
     * Properties of entity CustomWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key is the GUID text, not a numeric row id; the leading numbers follow the column
         * order in createTable.
         */
        public final static de.greenrobot.dao.Property Guid = new de.greenrobot.dao.Property(0, String.class, "guid", true, "GUID");
        public final static de.greenrobot.dao.Property Data = new de.greenrobot.dao.Property(1, byte[].class, "data", false, "DATA");
    }


    public CustomWordDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID is PRIMARY KEY and UNIQUE, so inserting a second row with the same GUID fails with
        // a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"CustomWord\" (" +
                "\"GUID\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: guid
                "\"DATA\" BLOB NOT NULL );"); // 1: data
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CustomWord entity) {
        stmt.clearBindings();
 
        // The key is always bound here, unlike the numeric-key tables; a null GUID or data array
        // makes the bind throw.
        stmt.bindString(1, entity.getText());
        stmt.bindBlob(2, entity.getStrokes());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // No null check, since GUID is declared NOT NULL.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomWord readEntity(Cursor cursor, int offset) {
        CustomWord entity = new CustomWord(
            cursor.getString(offset + 0), // guid
            cursor.getBlob(offset + 1) // data
        );
        return entity;
    }

    /** Fills an existing entity from the cursor row starting at offset. */
    @Override
    public void readEntity(Cursor cursor, CustomWord entity, int offset) {
        // The text is the key and has no setter; a row read back for the same key only
        // brings new strokes.
        entity.setStrokes(cursor.getBlob(offset + 1));
    }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(CustomWord entity, long rowId) {
        // The row id SQLite returns is ignored; the key is the GUID the entity already holds.
        return entity.getText();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CustomWord entity) {
        if(entity != null) {
            return entity.getText();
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
