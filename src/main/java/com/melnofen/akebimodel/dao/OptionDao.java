package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Rows are keyed by caller-chosen text, so the database never assigns a key and inserting a key
 * that already exists conflicts with the existing row.
 */
public class OptionDao extends de.greenrobot.dao.AbstractDao<Option, String> {

    public static final String TABLENAME = "Option";

    public static class Properties {
        public final static de.greenrobot.dao.Property Key = new de.greenrobot.dao.Property(0, String.class, "key", true, "KEY");
        public final static de.greenrobot.dao.Property Value = new de.greenrobot.dao.Property(1, String.class, "value", false, "VALUE");
    }

    public OptionDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema changes nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"Option\" (" + //
                "\"KEY\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: key
                "\"VALUE\" TEXT);"); // 1: value
    }

    /** Builds an entity from the cursor row starting at offset. */
    @Override
    public Option readEntity(Cursor cursor, int offset) {
        // Offsets must follow the column order in createTable. VALUE may be NULL and is checked.
        // KEY is NOT NULL and is read directly.
        Option entity = new Option( //
                cursor.getString(offset + 0), // key
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // value
        );
        return entity;
    }

    /** Fills an existing entity from the cursor row starting at offset. */
    @Override
    public void readEntity(Cursor cursor, Option entity, int offset) {
        entity.setKey(cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public String getKey(Option entity) {
        return entity != null ? entity.getKey() : null;
    }

    /** The key is not generated on insert, so the entity's own key is returned. */
    @Override
    protected String updateKeyAfterInsert(Option entity, long rowId) {
        return entity.getKey();
    }

    /** Binds the entity's columns to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, Option entity) {
        stmt.clearBindings();

        // Android's bindString throws on null, so an Option whose key is null fails here.
        stmt.bindString(1, entity.getKey());

        String value = entity.getValue();
        // A null value is left unbound after clearBindings, which stores SQL NULL.
        if (value != null) {
            stmt.bindString(2, value);
        }
    }

    /** Reads the key from the cursor row starting at offset. */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    /** Entities of this type can be updated. */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
