package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "KanjiSet".
*/
public class KanjiSetDao extends d.a.a.a_2<KanjiSet, Long> {

    public static final String TABLENAME = "KanjiSet";

    /**
     * Properties of entity KanjiSet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The leading numbers 0 to 2 follow the column order in createTable and the cursor
         * offsets.
         */
        public final static d.a.a.g Id = new d.a.a.g(0, Long.class, "id", true, "_id");
        public final static d.a.a.g Name = new d.a.a.g(1, String.class, "name", false, "NAME");
        public final static d.a.a.g ParentOrderKey = new d.a.a.g(2, long.class, "parentOrderKey", false, "PARENT_ORDER_KEY");
    }

    /**
     * Kept because a(KanjiSet) hands it to every entity passed through that method.
     */
    private DaoSession daoSession;


    public KanjiSetDao(d.a.a.i.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without "IF NOT EXISTS ", execSQL throws if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"KanjiSet\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"PARENT_ORDER_KEY\" INTEGER NOT NULL );"); // 2: parentOrderKey
    }

    /** @inheritdoc */
    @Override
    protected void a(SQLiteStatement stmt, KanjiSet entity) {
        // Clearing first lets a null id leave position 1 as NULL, so SQLite assigns the row id
        // instead of reusing an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound; a null name makes bindString throw.
        stmt.bindString(2, entity.getName());
        stmt.bindLong(3, entity.getSortOrder());
    }

    /** @inheritdoc */
    @Override
    public Long b(Cursor cursor, int offset) {
        // A NULL key column gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public KanjiSet a(Cursor cursor, int offset) {
        KanjiSet entity = new KanjiSet(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2) // parentOrderKey
        );
        return entity;
    }
    
    /** @inheritdoc */
    @Override
    protected Long a(KanjiSet entity, long rowId) {
        // Stores the assigned row id on the entity so it carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long d(KanjiSet entity) {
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
    
    @Override
    protected void a(KanjiSet entity) {
        // The inherited step runs first, then the entity gets the session stored by the
        // constructor.
        super.a(entity);
        entity.setDaoSession(daoSession);
    }

}
