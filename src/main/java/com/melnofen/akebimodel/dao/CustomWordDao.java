package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "CustomWord".
*/
public class CustomWordDao extends d.a.a.a_2<CustomWord, String> {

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
        public final static d.a.a.g Guid = new d.a.a.g(0, String.class, "guid", true, "GUID");
        public final static d.a.a.g Data = new d.a.a.g(1, byte[].class, "data", false, "DATA");
    }


    public CustomWordDao(d.a.a.i.a_2 config, DaoSession daoSession) {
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
    protected void a(SQLiteStatement stmt, CustomWord entity) {
        stmt.clearBindings();
 
        // The key is always bound here, unlike the numeric-key tables; a null GUID or data array
        // makes the bind throw.
        stmt.bindString(1, entity.getGuid());
        stmt.bindBlob(2, entity.getData());
    }

    /** @inheritdoc */
    @Override
    public String b(Cursor cursor, int offset) {
        // No null check, since GUID is declared NOT NULL.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CustomWord a(Cursor cursor, int offset) {
        CustomWord entity = new CustomWord(
            cursor.getString(offset + 0), // guid
            cursor.getBlob(offset + 1) // data
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected String a(CustomWord entity, long rowId) {
        // The row id SQLite returns is ignored; the key is the GUID the entity already holds.
        return entity.getGuid();
    }
    
    /** @inheritdoc */
    @Override
    public String d(CustomWord entity) {
        if(entity != null) {
            return entity.getGuid();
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
