package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

/** DAO for table "WordList". */
public class WordListDao extends d.a.a.a_2<ListFolder2, Long> {

    /**
     * Ordinals 0 to 3 must match the column order in createTable and the cursor offsets used when
     * reading rows.
     */
    public static class Properties {
        public final static d.a.a.g Id = new d.a.a.g(0, Long.class, "id", true, "_id");
        public final static d.a.a.g Name = new d.a.a.g(1, String.class, "name", false, "NAME");
        public final static d.a.a.g ParentOrderKey = new d.a.a.g(2, long.class, "parentOrderKey", false, "PARENT_ORDER_KEY");
        public final static d.a.a.g ParentListFolder = new d.a.a.g(3, long.class, "parentListFolder", false, "PARENT_LIST_FOLDER");
    }


    public static final String TABLENAME = "WordList";

    /**
     * Kept so this DAO can pass the same session to each entity it attaches.
     */
    private DaoSession daoSession;

    /** Standard constructor, pass in DaoConfig and optionally a SessionDao. */
    public WordListDao(d.a.a.i.a_2 config, DaoSession daoSession) {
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
    public ListFolder2 a(Cursor cursor, int offset) {
        ListFolder2 entity = new ListFolder2( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // name
                cursor.getLong(offset + 2), // parentOrderKey
                cursor.getLong(offset + 3) // parentListFolder
        );
        return entity;
    }

    /** Stores the row id assigned on insert as the entity's key. */
    @Override
    protected Long a(ListFolder2 entity, long rowId) {
        entity.setKey(rowId);
        return rowId;
    }

    /** Internal query to resolve the "wordLists" to-many relationship of ListFolder. */
    public List<ListFolder2> findByParentListFolder(long parentListFolder) {
        // The lock ensures that two threads calling at once build the cached query only once. The
        // parent id is supplied separately on each call.
        synchronized (this) {
            if (parentListFolderQuery == null) {
                d.a.a.j.g<ListFolder2> queryBuilder = i();
                queryBuilder.a(Properties.ParentListFolder.a(null));
                parentListFolderQuery = queryBuilder.a();
            }
        }
        d.a.a.j.f<ListFolder2> query = parentListFolderQuery.b();
        query.a(0, parentListFolder);
        return query.c();
    }

    /** Binds the entity's columns to the statement. */
    @Override
    protected void a(SQLiteStatement stmt, ListFolder2 entity) {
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
    protected void a(ListFolder2 entity) {
        super.a(entity);
        // The base handling in super runs first, and then the entity receives the session this DAO
        // was built with.
        entity.setSession(daoSession);
    }

    /** Reads the key from the cursor row starting at offset. */
    @Override
    public Long b(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** Returns the entity's key, or null for a null entity. */
    @Override
    public Long d(ListFolder2 entity) {
        return entity != null ? entity.getKey() : null;
    }

    /** Entities of this type can be updated. */
    @Override
    protected boolean g() {
        return true;
    }

    /**
     * Created lazily by findByParentListFolder and only under this DAO's monitor.
     */
    private d.a.a.j.f<ListFolder2> parentListFolderQuery;

}
