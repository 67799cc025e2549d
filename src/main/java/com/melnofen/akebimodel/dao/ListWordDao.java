/*
 * Maps ListWord entities to a nine-column table holding a reference blob, a hidden flag, three
 * counters, a date, an order key and the id of a parent word list. bindValues, readKey and
 * readEntity move values between entities, statements and cursor rows in column order, and
 * updateKeyAfterInsert copies a generated row id into the entity. getListWordsByParentWordList
 * builds its query once under a lock and runs it on each call for one parent id. Each entity
 * passed to attachEntity receives the DAO's session.
 */
package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

/** 
 * DAO for table "ListWord".
*/
public class ListWordDao extends de.greenrobot.dao.AbstractDao<ListWord, Long> {

    public static final String TABLENAME = "ListWord";

    /**
     * Properties of entity ListWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property Reference = new de.greenrobot.dao.Property(1, byte[].class, "reference", false, "REFERENCE");
        public final static de.greenrobot.dao.Property Hidden = new de.greenrobot.dao.Property(2, boolean.class, "hidden", false, "HIDDEN");
        public final static de.greenrobot.dao.Property NumTests = new de.greenrobot.dao.Property(3, int.class, "numTests", false, "NUM_TESTS");
        public final static de.greenrobot.dao.Property NumCorrect = new de.greenrobot.dao.Property(4, int.class, "numCorrect", false, "NUM_CORRECT");
        public final static de.greenrobot.dao.Property NumInARow = new de.greenrobot.dao.Property(5, int.class, "numInARow", false, "NUM_IN_AROW");
        public final static de.greenrobot.dao.Property LastTimeTested = new de.greenrobot.dao.Property(6, Date.class, "lastTimeTested", false, "LAST_TIME_TESTED");
        public final static de.greenrobot.dao.Property ParentOrderKey = new de.greenrobot.dao.Property(7, long.class, "parentOrderKey", false, "PARENT_ORDER_KEY");
        public final static de.greenrobot.dao.Property ParentWordList = new de.greenrobot.dao.Property(8, long.class, "parentWordList", false, "PARENT_WORD_LIST");
    }

    /**
     * Kept because attachEntity(ListWord) hands it to every entity passed through that method.
     */
    private DaoSession daoSession;

    /**
     * Built by the first call to getListWordsByParentWordList and reused afterwards; it is
     * assigned only inside that method's synchronized block.
     */
    private de.greenrobot.dao.query.Query<ListWord> parentWordListQuery;

    public ListWordDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PARENT_WORD_LIST is a plain INTEGER NOT NULL with no foreign-key clause, so the table
        // itself does not check that the parent list exists.
        db.execSQL("CREATE TABLE " + constraint + "\"ListWord\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"REFERENCE\" BLOB NOT NULL ," + // 1: reference
                "\"HIDDEN\" INTEGER NOT NULL ," + // 2: hidden
                "\"NUM_TESTS\" INTEGER NOT NULL ," + // 3: numTests
                "\"NUM_CORRECT\" INTEGER NOT NULL ," + // 4: numCorrect
                "\"NUM_IN_AROW\" INTEGER NOT NULL ," + // 5: numInARow
                "\"LAST_TIME_TESTED\" INTEGER NOT NULL ," + // 6: lastTimeTested
                "\"PARENT_ORDER_KEY\" INTEGER NOT NULL ," + // 7: parentOrderKey
                "\"PARENT_WORD_LIST\" INTEGER NOT NULL );"); // 8: parentWordList
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ListWord entity) {
        // Clearing first keeps an earlier entity's id from staying bound when this entity's id is
        // null.
        stmt.clearBindings();
 
        // A null id leaves position 1 NULL, so SQLite assigns the row id on insert and
        // updateKeyAfterInsert copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // REFERENCE, column 1, takes getContent(); bindBlob rejects null, so the content must be
        // set.
        stmt.bindBlob(2, entity.getContent());
        // Stored as 1 or 0 and read back with getShort(...) != 0.
        stmt.bindLong(3, entity.isChecked() ? 1L: 0L);
        // Positions 4 to 6 fill NUM_TESTS, NUM_CORRECT and NUM_IN_AROW from getRepeatCount(),
        // getPosition() and getLevel(), in that order; readEntity restores them through the
        // matching setters.
        stmt.bindLong(4, entity.getRepeatCount());
        stmt.bindLong(5, entity.getPosition());
        stmt.bindLong(6, entity.getLevel());
        // getCreatedDate() must be non-null; its epoch milliseconds go to LAST_TIME_TESTED, so
        // 86400000 is stored as is and read back as new Date(86400000).
        stmt.bindLong(7, entity.getCreatedDate().getTime());
        stmt.bindLong(8, entity.getTimestamp());
        stmt.bindLong(9, entity.getParentWordListId());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Every column is read relative to offset; the id is column offset+0 and is null only when
        // that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ListWord readEntity(Cursor cursor, int offset) {
        ListWord entity = new ListWord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getBlob(offset + 1), // reference
            cursor.getShort(offset + 2) != 0, // hidden
            cursor.getInt(offset + 3), // numTests
            cursor.getInt(offset + 4), // numCorrect
            cursor.getInt(offset + 5), // numInARow
            new java.util.Date(cursor.getLong(offset + 6)), // lastTimeTested
            cursor.getLong(offset + 7), // parentOrderKey
            cursor.getLong(offset + 8) // parentWordList
        );
        return entity;
    }

    /** Fills an existing entity from the cursor row starting at offset. */
    @Override
    public void readEntity(Cursor cursor, ListWord entity, int offset) {
        // Overwrites the id too, so a refreshed entity takes the key of the cursor's current row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.getBlob(offset + 1));
        entity.setChecked(cursor.getShort(offset + 2) != 0);
        entity.setRepeatCount(cursor.getInt(offset + 3));
        entity.setPosition(cursor.getInt(offset + 4));
        entity.setLevel(cursor.getInt(offset + 5));
        entity.setCreatedDate(new java.util.Date(cursor.getLong(offset + 6)));
        entity.setTimestamp(cursor.getLong(offset + 7));
        entity.setParentWordListId(cursor.getLong(offset + 8));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ListWord entity, long rowId) {
        // rowId is the id SQLite reported for the insert; once stored, getKey returns it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ListWord entity) {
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
    
    /** Queries the list words whose parent word list has the given id. */
    public List<ListWord> getListWordsByParentWordList(long parentWordListId) {
        // Locking on this makes the first caller build and cache the query while concurrent
        // callers wait; later calls find the query set and skip the build.
        synchronized (this) {
            if (parentWordListQuery == null) {
                de.greenrobot.dao.query.QueryBuilder<ListWord> queryBuilder = queryBuilder();
                // The condition is on PARENT_WORD_LIST, column 8, which bindValues fills from
                // getParentWordListId().
                queryBuilder.where(Properties.ParentWordList.eq(null));
                parentWordListQuery = queryBuilder.build();
            }
        }
        // Each call works on the object forCurrentThread() returns and passes the id to it with index 0, leaving
        // the cached field as it is.
        de.greenrobot.dao.query.Query<ListWord> query = parentWordListQuery.forCurrentThread();
        query.setParameter(0, parentWordListId);
        // Returns every matching row as an entity; a parent id with no words gives an empty list.
        return query.list();
    }

    @Override
    protected void attachEntity(ListWord entity) {
        // The base class attaches first, then the entity receives the session.
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

}
