package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * Each row pairs a radical with a nickname. One radical may have several nicknames, but each pair
 * may be stored only once.
 */
public class RadicalNicknameDao extends de.greenrobot.dao.AbstractDao<RadicalNickname, Long> {

    public static final String TABLENAME = "RadicalNickname";

    public static class Properties {
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property Radical = new de.greenrobot.dao.Property(1, String.class, "radical", false, "RADICAL");
        public final static de.greenrobot.dao.Property Nickname = new de.greenrobot.dao.Property(2, String.class, "nickname", false, "NICKNAME");
    }


    public RadicalNicknameDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The unique index covers (RADICAL, NICKNAME), so inserting a pair that already exists
        // fails. IF NOT EXISTS applies to the index as well as the table.
        db.execSQL("CREATE TABLE " + constraint + "\"RadicalNickname\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"RADICAL\" TEXT NOT NULL ," + // 1: radical
                "\"NICKNAME\" TEXT NOT NULL );"); // 2: nickname
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "uniqueTuple ON RadicalNickname" +
                " (\"RADICAL\",\"NICKNAME\");");
    }

    /** Builds an entity from the cursor row starting at offset. */
    @Override
    public RadicalNickname readEntity(Cursor cursor, int offset) {
        // _id is an INTEGER PRIMARY KEY and so aliases SQLite's rowid. RADICAL and NICKNAME are
        // NOT NULL and are read without a check.
        RadicalNickname entity = new RadicalNickname( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // radical
                cursor.getString(offset + 2) // nickname
        );
        return entity;
    }

    /** Fills an existing entity from the cursor row starting at offset. */
    @Override
    public void readEntity(Cursor cursor, RadicalNickname entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRadical(cursor.getString(offset + 1));
        entity.setNickname(cursor.getString(offset + 2));
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(RadicalNickname entity) {
        return entity != null ? entity.getId() : null;
    }

    /** Stores the row id assigned on insert as the entity's id. */
    @Override
    protected Long updateKeyAfterInsert(RadicalNickname entity, long rowId) {
        // The row id assigned by SQLite is written back, so a later update or delete of this
        // entity reaches the same row.
        entity.setId(rowId);
        return rowId;
    }

    /** Binds the entity's columns to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, RadicalNickname entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // If id is null, _id stays unbound and SQLite picks the next rowid. If id is set, that
        // exact row is written.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // There is no null check here; bindString throws on null, matching the NOT NULL columns.
        stmt.bindString(2, entity.getRadical());
        stmt.bindString(3, entity.getNickname());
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
