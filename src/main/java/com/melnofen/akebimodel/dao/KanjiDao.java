/*
 * Maps Kanji entities to a four-column table keyed by the CHARACTER text instead of a generated
 * number. bindValues binds the character, a count, a date as epoch milliseconds and a flag as 1 or
 * 0; readKey and the readEntity methods read the same columns back from a cursor offset. Because
 * each entity brings its own key, updateKeyAfterInsert ignores SQLite's row id and returns the
 * character.
 */
package com.melnofen.akebimodel.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/** 
 * DAO for table "Kanji".
*/
public class KanjiDao extends de.greenrobot.dao.AbstractDao<Kanji, String> {

    public static final String TABLENAME = "Kanji";

    /**
     * Properties of entity Kanji.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static de.greenrobot.dao.Property Character = new de.greenrobot.dao.Property(0, String.class, "character", true, "CHARACTER");
        public final static de.greenrobot.dao.Property CurrentKnowledge = new de.greenrobot.dao.Property(1, int.class, "currentKnowledge", false, "CURRENT_KNOWLEDGE");
        public final static de.greenrobot.dao.Property LastTested = new de.greenrobot.dao.Property(2, Date.class, "lastTested", false, "LAST_TESTED");
        public final static de.greenrobot.dao.Property IsNew = new de.greenrobot.dao.Property(3, boolean.class, "isNew", false, "IS_NEW");
    }


    public KanjiDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CHARACTER is PRIMARY KEY NOT NULL UNIQUE, so a plain INSERT of a character that is
        // already stored violates the key.
        db.execSQL("CREATE TABLE " + constraint + "\"Kanji\" (" +
                "\"CHARACTER\" TEXT PRIMARY KEY NOT NULL UNIQUE ," + // 0: character
                "\"CURRENT_KNOWLEDGE\" INTEGER NOT NULL ," + // 1: currentKnowledge
                "\"LAST_TESTED\" INTEGER NOT NULL ," + // 2: lastTested
                "\"IS_NEW\" INTEGER NOT NULL );"); // 3: isNew
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Kanji entity) {
        stmt.clearBindings();
 
        // There is no null-id branch: the character is always bound at position 1, and bindString
        // rejects null, so every entity needs its character before it is written.
        stmt.bindString(1, entity.getCharacter());
        // CURRENT_KNOWLEDGE, column 1, is filled from getStrokeCount() and restored through
        // setStrokeCount or the constructor's second argument.
        stmt.bindLong(2, entity.getStrokeCount());
        // getLastStudied() must be non-null; a Date with getTime() 0 is stored as 0 and read back
        // as new Date(0).
        stmt.bindLong(3, entity.getLastStudied().getTime());
        // Written as 1 or 0; the read side treats any nonzero value as true.
        stmt.bindLong(4, entity.isStarred() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // No null check is made because the key column is declared NOT NULL.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Kanji readEntity(Cursor cursor, int offset) {
        Kanji entity = new Kanji(
            cursor.getString(offset + 0), // character
            cursor.getInt(offset + 1), // currentKnowledge
            new java.util.Date(cursor.getLong(offset + 2)), // lastTested
            cursor.getShort(offset + 3) != 0 // isNew
        );
        return entity;
    }

    /** Fills an existing entity from the cursor row starting at offset. */
    @Override
    public void readEntity(Cursor cursor, Kanji entity, int offset) {
        // Also overwrites the character, so the entity ends up with the key of the cursor's
        // current row.
        entity.setCharacter(cursor.getString(offset + 0));
        entity.setStrokeCount(cursor.getInt(offset + 1));
        entity.setLastStudied(new java.util.Date(cursor.getLong(offset + 2)));
        entity.setStarred(cursor.getShort(offset + 3) != 0);
    }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Kanji entity, long rowId) {
        // rowId is unused; the key is the character already held by the entity, returned
        // unchanged.
        return entity.getCharacter();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Kanji entity) {
        if(entity != null) {
            return entity.getCharacter();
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
