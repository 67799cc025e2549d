package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

/** DAO for table "WordList". */
public class WordListDao extends de.greenrobot.dao.AbstractDao<ListFolder2, Long> {

    /**
     * Ordinals 0 to 3 must match the column order in createTable and the cursor offsets used when
     * reading rows.
     */
    public static class Properties {
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property Name = new de.greenrobot.dao.Property(1, String.class, "name", false, "NAME");
        public final static de.greenrobot.dao.Property ParentOrderKey = new de.greenrobot.dao.Property(2, long.class, "parentOrderKey", false, "PARENT_ORDER_KEY");
        public final static de.greenrobot.dao.Property ParentListFolder = new de.greenrobot.dao.Property(3, long.class, "parentListFolder", false, "PARENT_LIST_FOLDER");
    }


    public static final String TABLENAME = "WordList";

    /**
     * Kept so this DAO can pass the same session to each entity it attaches.
     */
    private DaoSession daoSession;

    /** Standard constructor, pass in DaoConfig and optionally a SessionDao. */
    public WordListDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }



    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WordList\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"PARENT_ORDER_KEY\" INTEGER NOT NULL ," + // 2: parentOrderKey
                "\"PARENT_LIST_FOLDER\" INTEGER NOT NULL );"); // 3: parentListFolder
    }


    /** Builds an entity from the cursor row starting at offset. */
    @Override
    public ListFolder2 readEntity(Cursor cursor, int offset) {
        ListFolder2 entity = new ListFolder2( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // name
                cursor.getLong(offset + 2), // parentOrderKey
                cursor.getLong(offset + 3) // parentListFolder
        );
        return entity;
    }

    /** Fills an existing entity from the cursor row starting at offset. */
    @Override
    public void readEntity(Cursor cursor, ListFolder2 entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setSortOrder(cursor.getLong(offset + 2));
        entity.setParentFolderId(cursor.getLong(offset + 3));
    }

    /** Stores the row id assigned on insert as the entity's key. */
    @Override
    protected Long updateKeyAfterInsert(ListFolder2 entity, long rowId) {
        entity.setKey(rowId);
        return rowId;
    }

    /** Internal query to resolve the "wordLists" to-many relationship of ListFolder. */
    public List<ListFolder2> findByParentListFolder(long parentListFolder) {
        // The lock ensures that two threads calling at once build the cached query only once. The
        // parent id is supplied separately on each call.
        synchronized (this) {
            if (parentListFolderQuery == null) {
                de.greenrobot.dao.query.QueryBuilder<ListFolder2> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ParentListFolder.eq(null));
                parentListFolderQuery = queryBuilder.build();
            }
        }
        de.greenrobot.dao.query.Query<ListFolder2> query = parentListFolderQuery.forCurrentThread();
        query.setParameter(0, parentListFolder);
        return query.list();
    }

    /** Binds the entity's columns to the statement. */
    @Override
    protected void bindValues(SQLiteStatement stmt, ListFolder2 entity) {
        stmt.clearBindings();

        Long key = entity.getKey();
        if (key != null) {
            stmt.bindLong(1, key);
        }
        // Entity accessors map to columns as follows: title to NAME, sortOrder to
        // PARENT_ORDER_KEY, parentFolderId to PARENT_LIST_FOLDER. A null title throws in
        // bindString.
        stmt.bindString(2, entity.getTitle());
        stmt.bindLong(3, entity.getSortOrder());
        stmt.bindLong(4, entity.getParentFolderId());
    }

    /** Attaches the entity and hands it the session. */
    @Override
    protected void attachEntity(ListFolder2 entity) {
        super.attachEntity(entity);
        // The base handling in super runs first, and then the entity receives the session this DAO
        // was built with.
        entity.setSession(daoSession);
    }

    /** Reads the key from the cursor row starting at offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long getKey(ListFolder2 entity) {
        return entity != null ? entity.getKey() : null;
    }

    /** Entities of this type can be updated. */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Created lazily by findByParentListFolder and only under this DAO's monitor.
     */
    private de.greenrobot.dao.query.Query<ListFolder2> parentListFolderQuery;

}
