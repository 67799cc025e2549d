/*
 * Maps AnkiDeckRef entities to a twelve-column SQLite table. createTable defines the columns.
 * bindValues copies an entity's fields into a statement by position 1 to 12, and readKey and the
 * two readEntity methods read the same columns back from a cursor, starting at a given offset.
 * After an insert, updateKeyAfterInsert stores the new row id in the entity, so getKey returns it
 * from then on. Several columns are filled from accessors whose names differ from the column
 * names, so a change to a column must follow the getter and setter pairs used here, not the
 * property names.
 */
package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/** 
 * DAO for table "AnkiDeckRef".
*/
public class AnkiDeckRefDao extends de.greenrobot.dao.AbstractDao<AnkiDeckRef, Long> {

    /**
     * Must match the quoted table name in createTable's SQL; the two strings are separate and must
     * change together.
     */
    public static final String TABLENAME = "AnkiDeckRef";

    /**
     * Properties of entity AnkiDeckRef.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The leading numbers 0 to 11 follow the column order in createTable, the bind positions
         * minus one, and the cursor offsets in readEntity(Cursor, int); moving one column means moving all
         * four together.
         */
        public final static de.greenrobot.dao.Property Id = new de.greenrobot.dao.Property(0, Long.class, "id", true, "_id");
        public final static de.greenrobot.dao.Property UsageMode = new de.greenrobot.dao.Property(1, int.class, "usageMode", false, "USAGE_MODE");
        public final static de.greenrobot.dao.Property DeckId = new de.greenrobot.dao.Property(2, long.class, "deckId", false, "DECK_ID");
        public final static de.greenrobot.dao.Property DeckName = new de.greenrobot.dao.Property(3, String.class, "deckName", false, "DECK_NAME");
        public final static de.greenrobot.dao.Property IsPinned = new de.greenrobot.dao.Property(4, boolean.class, "isPinned", false, "IS_PINNED");
        public final static de.greenrobot.dao.Property LastUsed = new de.greenrobot.dao.Property(5, Date.class, "lastUsed", false, "LAST_USED");
        public final static de.greenrobot.dao.Property ModelIsDeckRef = new de.greenrobot.dao.Property(6, boolean.class, "modelIsDeckRef", false, "MODEL_IS_DECK_REF");
        public final static de.greenrobot.dao.Property ModelId = new de.greenrobot.dao.Property(7, long.class, "modelId", false, "MODEL_ID");
        public final static de.greenrobot.dao.Property ModelName = new de.greenrobot.dao.Property(8, String.class, "modelName", false, "MODEL_NAME");
        public final static de.greenrobot.dao.Property ModelBinding = new de.greenrobot.dao.Property(9, byte[].class, "modelBinding", false, "MODEL_BINDING");
        public final static de.greenrobot.dao.Property ModelDoDupeCheck = new de.greenrobot.dao.Property(10, boolean.class, "modelDoDupeCheck", false, "MODEL_DO_DUPE_CHECK");
        public final static de.greenrobot.dao.Property ModelTags = new de.greenrobot.dao.Property(11, String.class, "modelTags", false, "MODEL_TAGS");
    }


    /**
     * The session goes only to the superclass; this DAO keeps no session field and does not
     * override attachEntity.
     */
    public AnkiDeckRefDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted with a NULL id gets
        // the next free row id; every other column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"AnkiDeckRef\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USAGE_MODE\" INTEGER NOT NULL ," + // 1: usageMode
                "\"DECK_ID\" INTEGER NOT NULL ," + // 2: deckId
                "\"DECK_NAME\" TEXT NOT NULL ," + // 3: deckName
                "\"IS_PINNED\" INTEGER NOT NULL ," + // 4: isPinned
                "\"LAST_USED\" INTEGER NOT NULL ," + // 5: lastUsed
                "\"MODEL_IS_DECK_REF\" INTEGER NOT NULL ," + // 6: modelIsDeckRef
                "\"MODEL_ID\" INTEGER NOT NULL ," + // 7: modelId
                "\"MODEL_NAME\" TEXT NOT NULL ," + // 8: modelName
                "\"MODEL_BINDING\" BLOB NOT NULL ," + // 9: modelBinding
                "\"MODEL_DO_DUPE_CHECK\" INTEGER NOT NULL ," + // 10: modelDoDupeCheck
                "\"MODEL_TAGS\" TEXT NOT NULL );"); // 11: modelTags
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AnkiDeckRef entity) {
        // Clearing comes first because, if the statement is reused, a null id would otherwise
        // leave the previous entity's id bound at position 1.
        stmt.clearBindings();
 
        // A null id leaves position 1 NULL, so SQLite assigns the row id on insert and
        // updateKeyAfterInsert copies it back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind positions are column index plus one: position 2 is column 1, USAGE_MODE, which is
        // filled from getIndex() and restored through setIndex or the constructor's second
        // argument.
        stmt.bindLong(2, entity.getIndex());
        stmt.bindLong(3, entity.getDeckId());
        // bindString rejects null and DECK_NAME is NOT NULL, so the deck name must be set before
        // any insert or update.
        stmt.bindString(4, entity.getDeckName());
        // Booleans are stored as 1 or 0. Reads use getShort(...) != 0, so true is written as 1 and
        // read back as true, and any nonzero value counts as true.
        stmt.bindLong(5, entity.isEnabled() ? 1L: 0L);
        // The Date is stored as epoch milliseconds, so getLastReviewed() must not return null; a
        // Date whose getTime() is 1500 is stored as 1500 and read back as new Date(1500).
        stmt.bindLong(6, entity.getLastReviewed().getTime());
        stmt.bindLong(7, entity.isActive() ? 1L: 0L);
        stmt.bindLong(8, entity.getUpdatedAt());
        // Like position 4, positions 9, 10 and 12 reject null, so the note, data and label must
        // all be non-null.
        stmt.bindString(9, entity.getNote());
        stmt.bindBlob(10, entity.getData());
        stmt.bindLong(11, entity.isFlag() ? 1L: 0L);
        stmt.bindString(12, entity.getLabel());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Every column is read relative to offset; with offset 3 the id comes from column 3 and
        // DECK_NAME from column 6. Returns null only when that id column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AnkiDeckRef readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; the trailing comments give the column each value comes
        // from, while the entity's setters carry other names.
        AnkiDeckRef entity = new AnkiDeckRef(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // usageMode
            cursor.getLong(offset + 2), // deckId
            cursor.getString(offset + 3), // deckName
            cursor.getShort(offset + 4) != 0, // isPinned
            new java.util.Date(cursor.getLong(offset + 5)), // lastUsed
            cursor.getShort(offset + 6) != 0, // modelIsDeckRef
            cursor.getLong(offset + 7), // modelId
            cursor.getString(offset + 8), // modelName
            cursor.getBlob(offset + 9), // modelBinding
            cursor.getShort(offset + 10) != 0, // modelDoDupeCheck
            cursor.getString(offset + 11) // modelTags
        );
        return entity;
    }

    /** Fills an existing entity from the cursor row starting at offset. */
    @Override
    public void readEntity(Cursor cursor, AnkiDeckRef entity, int offset) {
        // Overwrites every field, including the id, so the entity takes on the identity of
        // whatever row the cursor is on.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIndex(cursor.getInt(offset + 1));
        entity.setDeckId(cursor.getLong(offset + 2));
        entity.setDeckName(cursor.getString(offset + 3));
        entity.setEnabled(cursor.getShort(offset + 4) != 0);
        entity.setLastReviewed(new java.util.Date(cursor.getLong(offset + 5)));
        entity.setActive(cursor.getShort(offset + 6) != 0);
        entity.setUpdatedAt(cursor.getLong(offset + 7));
        entity.setNote(cursor.getString(offset + 8));
        entity.setData(cursor.getBlob(offset + 9));
        entity.setFlag(cursor.getShort(offset + 10) != 0);
        entity.setLabel(cursor.getString(offset + 11));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AnkiDeckRef entity, long rowId) {
        // rowId is the id SQLite reported for the insert; storing it in the entity is what makes
        // later updates and getKey use the right row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AnkiDeckRef entity) {
        // A null entity gives a null key instead of an exception. An entity not yet inserted also
        // gives null, since its id is still unset.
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
    
}
