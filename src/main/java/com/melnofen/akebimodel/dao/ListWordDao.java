package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

/** 
 * DAO for table "ListWord".
*/
public class ListWordDao extends d.a.a.a_2<ListWord, Long> {

    public static final String TABLENAME = "ListWord";

    /**
     * Properties of entity ListWord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The leading numbers 0 to 8 follow the column order in createTable, the bind positions
         * minus one, and the cursor offsets; moving one column means moving all of them.
         */
        public final static d.a.a.g Id = new d.a.a.g(0, Long.class, "id", true, "_id");
        public final static d.a.a.g Reference = new d.a.a.g(1, byte[].class, "reference", false, "REFERENCE");
        public final static d.a.a.g Hidden = new d.a.a.g(2, boolean.class, "hidden", false, "HIDDEN");
        public final static d.a.a.g NumTests = new d.a.a.g(3, int.class, "numTests", false, "NUM_TESTS");
        public final static d.a.a.g NumCorrect = new d.a.a.g(4, int.class, "numCorrect", false, "NUM_CORRECT");
        /**
         * The column is spelled NUM_IN_AROW; SQL written by hand must use that exact name.
         */
        public final static d.a.a.g NumInARow = new d.a.a.g(5, int.class, "numInARow", false, "NUM_IN_AROW");
        /**
         * Held as an INTEGER of epoch milliseconds.
         */
        public final static d.a.a.g LastTimeTested = new d.a.a.g(6, Date.class, "lastTimeTested", false, "LAST_TIME_TESTED");
        public final static d.a.a.g ParentOrderKey = new d.a.a.g(7, long.class, "parentOrderKey", false, "PARENT_ORDER_KEY");
        public final static d.a.a.g ParentWordList = new d.a.a.g(8, long.class, "parentWordList", false, "PARENT_WORD_LIST");
    }

    /**
     * Kept because a(ListWord) hands it to every entity passed through that method.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to getListWordsByParentWordList and reused after that.
     */
    private d.a.a.j.f<ListWord> parentWordListQuery;

    public ListWordDao(d.a.a.i.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column but _id is NOT NULL, and PARENT_WORD_LIST has no foreign key clause.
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
    protected void a(SQLiteStatement stmt, ListWord entity) {
        // Clearing first lets a null id leave position 1 as NULL, so SQLite assigns the row id
        // instead of reusing an earlier binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // A null array makes bindBlob throw.
        stmt.bindBlob(2, entity.getContent());
        // Booleans are stored as 1 or 0.
        stmt.bindLong(3, entity.isChecked() ? 1L: 0L);
        stmt.bindLong(4, entity.getRepeatCount());
        stmt.bindLong(5, entity.getPosition());
        stmt.bindLong(6, entity.getLevel());
        // Epoch milliseconds, e.g. a Date of 1000 ms stores 1000; a null Date throws here.
        stmt.bindLong(7, entity.getCreatedDate().getTime());
        stmt.bindLong(8, entity.getTimestamp());
        stmt.bindLong(9, entity.getParentWordListId());
    }

    /** @inheritdoc */
    @Override
    public Long b(Cursor cursor, int offset) {
        // A NULL key column gives a null key, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ListWord a(Cursor cursor, int offset) {
        // Column k is read at offset + k, so with offset 1 the word list id comes from cursor
        // column 9; the flag reads as true for any nonzero value.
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
    
    /** @inheritdoc */
    @Override
    protected Long a(ListWord entity, long rowId) {
        // Stores the assigned row id on the entity so it carries its key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long d(ListWord entity) {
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
    
    /** Queries the list words whose parent word list has the given id. */
    public List<ListWord> getListWordsByParentWordList(long parentWordListId) {
        // The lock makes concurrent first calls build the cached query only once.
        synchronized (this) {
            if (parentWordListQuery == null) {
                d.a.a.j.g<ListWord> queryBuilder = i();
                queryBuilder.a(Properties.ParentWordList.a(null));
                parentWordListQuery = queryBuilder.a();
            }
        }
        // Each call works on the object b() returns and passes the id to it with index 0, leaving
        // the cached field as it is.
        d.a.a.j.f<ListWord> query = parentWordListQuery.b();
        query.a(0, parentWordListId);
        return query.c();
    }

    @Override
    protected void a(ListWord entity) {
        // The inherited step runs first, then the entity gets the session stored by the
        // constructor.
        super.a(entity);
        entity.setDaoSession(daoSession);
    }

}
