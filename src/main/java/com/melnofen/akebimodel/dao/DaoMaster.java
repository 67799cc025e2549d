/*
 * Sets up the greenDAO schema at version 3100. createAllTables issues the table creation for the
 * twelve DAOs, and the nested open helper runs it when a database is first created. The
 * constructor registers the same twelve DAO classes so that newSession can build a DaoSession from
 * their configurations.
 */
package com.melnofen.akebimodel.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Master of DAO (schema version 3100): knows all DAOs.
*/
public class DaoMaster extends de.greenrobot.dao.AbstractDaoMaster {

    /**
     * Passed both to SQLiteOpenHelper and to the base master. Raising it makes Android call
     * onUpgrade on existing databases, and DatabaseOpenHelper leaves that method for subclasses to
     * implement.
     */
    public static final int SCHEMA_VERSION = 3100;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // The flag is handed unchanged to each createTable. OptionDao, RadicalNicknameDao,
        // SearchHistoryDao and WordListDao turn true into IF NOT EXISTS, so only true tolerates
        // tables that already exist.
        CustomWordDao.createTable(db, ifNotExists);
        ListWordDao.createTable(db, ifNotExists);
        WordListDao.createTable(db, ifNotExists);
        ListFolderDao.createTable(db, ifNotExists);
        KanjiDao.createTable(db, ifNotExists);
        KanjiGroupDao.createTable(db, ifNotExists);
        KanjiSetDao.createTable(db, ifNotExists);
        OptionDao.createTable(db, ifNotExists);
        RadicalNicknameDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        HandwritingSampleDao.createTable(db, ifNotExists);
        AnkiDeckRefDao.createTable(db, ifNotExists);
    }

    public static abstract class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate only runs for a new database file, where no table
            // exists yet.
            createAllTables(db, false);
        }
    }

    /**
     * Each registration records that DAO's DaoConfig in daoConfigMap. newSession later clones
     * these configs per session, so a DAO left out here makes DaoSession's map lookup return null
     * and fail on clone.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CustomWordDao.class);
        registerDaoClass(ListWordDao.class);
        registerDaoClass(WordListDao.class);
        registerDaoClass(ListFolderDao.class);
        registerDaoClass(KanjiDao.class);
        registerDaoClass(KanjiGroupDao.class);
        registerDaoClass(KanjiSetDao.class);
        registerDaoClass(OptionDao.class);
        registerDaoClass(RadicalNicknameDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(HandwritingSampleDao.class);
        registerDaoClass(AnkiDeckRefDao.class);
    }

    /**
     * Uses the Session identity scope by default, so within one session, loading the same key
     * again yields the same entity object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, de.greenrobot.dao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(de.greenrobot.dao.identityscope.IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
