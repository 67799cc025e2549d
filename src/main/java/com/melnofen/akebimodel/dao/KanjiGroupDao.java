package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

/** 
 * DAO for table "KanjiGroup".
*/
public class KanjiGroupDao extends de.greenrobot.dao.AbstractDao<KanjiGroup, Long> {

    public static final String TABLENAME = "KanjiGroup";

    /**
     * Properties of entity KanjiGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property Name = new de.greenrobot.dao.Property(1, String.class, "name", false, "NAME");
        public final static de.greenrobot.dao.Property Kanjis = new de.greenrobot.dao.Property(2, String.class, "kanjis", false, "KANJIS");
        /**
         * Both parent columns are plain NOT NULL INTEGERs; createTable declares no foreign key for
         * them.
         */
        public final static de.greenrobot.dao.Property ParentOrderKey = new de.greenrobot.dao.Property(3, long.class, "parentOrderKey", false, "PARENT_ORDER_KEY");
        public final static de.greenrobot.dao.Property ParentKanjiSet = new de.greenrobot.dao.Property(4, long.class, "parentKanjiSet", false, "PARENT_KANJI_SET");
    }

    /**
     * Kept because attachEntity(KanjiGroup) hands it to every entity passed through that method.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to getKanjiGroupsByParentKanjiSet and reused after that.
     */
    private de.greenrobot.dao.query.Query<KanjiGroup> parentKanjiSetQuery;

    public KanjiGroupDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"KanjiGroup\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"KANJIS\" TEXT NOT NULL ," + // 2: kanjis
                "\"PARENT_ORDER_KEY\" INTEGER NOT NULL ," + // 3: parentOrderKey
                "\"PARENT_KANJI_SET\" INTEGER NOT NULL );"); // 4: parentKanjiSet
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, KanjiGroup entity) {
        // Clearing first lets a null id leave position 1 as NULL, so SQLite assigns the row id
        // instead of reusing an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Positions 2 to 5 are always bound; a null string makes bindString throw.
        stmt.bindString(2, entity.getReading());
        stmt.bindString(3, entity.getMeaning());
        stmt.bindLong(4, entity.getKanjiId());
        stmt.bindLong(5, entity.getParentKanjiSetId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public KanjiGroup readEntity(Cursor cursor, int offset) {
        // Column k is read at offset + k, so with offset 2 the name comes from cursor column 3.
        KanjiGroup entity = new KanjiGroup(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // kanjis
            cursor.getLong(offset + 3), // parentOrderKey
            cursor.getLong(offset + 4) // parentKanjiSet
        );
        return entity;
    }

    /** Fills an existing entity from the cursor row starting at offset. */
    @Override
    public void readEntity(Cursor cursor, KanjiGroup entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReading(cursor.getString(offset + 1));
        entity.setMeaning(cursor.getString(offset + 2));
        entity.setKanjiId(cursor.getLong(offset + 3));
        entity.setParentKanjiSetId(cursor.getLong(offset + 4));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(KanjiGroup entity, long rowId) {
        // Stores the assigned row id on the entity so it carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(KanjiGroup entity) {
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
    
    /** Queries the kanji groups whose parent kanji set has the given id. */
    public List<KanjiGroup> getKanjiGroupsByParentKanjiSet(long parentKanjiSetId) {
        // The lock makes concurrent first calls build the cached query only once.
        synchronized (this) {
            if (parentKanjiSetQuery == null) {
                de.greenrobot.dao.query.QueryBuilder<KanjiGroup> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParentKanjiSet.eq(null));
                parentKanjiSetQuery = queryBuilder.build();
            }
        }
        // Each call works on the object forCurrentThread() returns and passes the id to it with index 0, leaving
        // the cached field as it is.
        de.greenrobot.dao.query.Query<KanjiGroup> query = parentKanjiSetQuery.forCurrentThread();
        query.setParameter(0, parentKanjiSetId);
        return query.list();
    }

    @Override
    protected void attachEntity(KanjiGroup entity) {
        // The inherited step runs first, then the entity gets the session stored by the
        // constructor.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

}
