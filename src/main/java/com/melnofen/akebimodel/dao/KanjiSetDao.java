/*
 * Persists KanjiSet entities in a three-column table of id, name and PARENT_ORDER_KEY, and moves
 * values between entities, statements and cursor rows in that column order. After an insert, the
 * generated row id is written back into the entity. Each entity passed to attachEntity also
 * receives the session this DAO was built with. PARENT_ORDER_KEY is filled from getSortOrder() and
 * restored through setSortOrder or the constructor's third argument.
 */
package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "KanjiSet".
*/
public class KanjiSetDao extends de.greenrobot.dao.AbstractDao<KanjiSet, Long> {

    public static final String TABLENAME = "KanjiSet";

    /**
     * Properties of entity KanjiSet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 2 match the column order in createTable, the bind positions minus one and
         * the cursor offsets; moving one column means changing all four places.
         */
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property Name = new de.greenrobot.dao.Property(1, String.class, "name", false, "NAME");
        public final static de.greenrobot.dao.Property ParentOrderKey = new de.greenrobot.dao.Property(2, long.class, "parentOrderKey", false, "PARENT_ORDER_KEY");
    }

    /**
     * Kept because attachEntity(KanjiSet) hands it to every entity passed through that method.
     */
    private DaoSession daoSession;


    public KanjiSetDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY lets SQLite assign the id whenever position 1 is left NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"KanjiSet\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"PARENT_ORDER_KEY\" INTEGER NOT NULL );"); // 2: parentOrderKey
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, KanjiSet entity) {
        // Clearing first stops a previous entity's id from staying bound when this entity has
        // none.
        stmt.clearBindings();
 
        // A null id leaves position 1 NULL, so the insert gets a fresh row id, which
        // updateKeyAfterInsert copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // NAME is NOT NULL and bindString rejects null, so the name must be set before writing.
        stmt.bindString(2, entity.getName());
        stmt.bindLong(3, entity.getSortOrder());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public KanjiSet readEntity(Cursor cursor, int offset) {
        KanjiSet entity = new KanjiSet(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2) // parentOrderKey
        );
        return entity;
    }

    /** Fills an existing entity from the cursor row starting at offset. */
    @Override
    public void readEntity(Cursor cursor, KanjiSet entity, int offset) {
        // Overwrites the id too, so a refreshed entity carries the key of the cursor's current
        // row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setSortOrder(cursor.getLong(offset + 2));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(KanjiSet entity, long rowId) {
        // Storing the returned row id is what lets getKey find the row for later updates and
        // deletes.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(KanjiSet entity) {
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
    
    @Override
    protected void attachEntity(KanjiSet entity) {
        // The base class attaches the entity first; the session is then set on that same entity.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

}
