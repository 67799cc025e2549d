/*
 * Builds one session's set of DAOs from the master's shared configurations. The constructor clones
 * each DaoConfig so that the identity scope it creates stays private to this session. It then
 * builds each DAO from its clone and this session, and registers each DAO under its entity class
 * so the base session's generic methods can route by entity type. The getters hand out those same
 * DAO instances for the life of the session. Entities that receive this session use it to resolve
 * their relations.
 */
package com.melnofen.akebimodel.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Session that holds one DAO per entity.
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends de.greenrobot.dao.AbstractDaoSession {

    /**
     * Per-session copies of the master's configurations, each carrying this session's identity
     * scope.
     */
    private final de.greenrobot.dao.internal.DaoConfig customWordDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig listWordDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig wordListDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig listFolderDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig kanjiDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig kanjiGroupDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig kanjiSetDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig optionDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig radicalNicknameDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig searchHistoryDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig handwritingSampleDaoConfig;
    private final de.greenrobot.dao.internal.DaoConfig ankiDeckRefDaoConfig;

    /**
     * Created once in the constructor; every call to the matching getter returns the same
     * instance.
     */
    private final CustomWordDao customWordDao;
    private final ListWordDao listWordDao;
    private final WordListDao wordListDao;
    private final ListFolderDao listFolderDao;
    private final KanjiDao kanjiDao;
    private final KanjiGroupDao kanjiGroupDao;
    private final KanjiSetDao kanjiSetDao;
    private final OptionDao optionDao;
    private final RadicalNicknameDao radicalNicknameDao;
    private final SearchHistoryDao searchHistoryDao;
    private final HandwritingSampleDao handwritingSampleDao;
    private final AnkiDeckRefDao ankiDeckRefDao;

    public DaoSession(SQLiteDatabase db, de.greenrobot.dao.identityscope.IdentityScopeType type, Map<Class<? extends de.greenrobot.dao.AbstractDao<?, ?>>, de.greenrobot.dao.internal.DaoConfig> daoConfigMap) {
        super(db);
        // Cloning before initIdentityScope keeps the scope on this session's copy. Initializing
        // the master's shared config instead would let different sessions share cached entities.
        customWordDaoConfig = daoConfigMap.get(CustomWordDao.class).clone();
        // type picks the cache behaviour. With Session, the default from newSession, repeated
        // loads of one key in this session return one object.
        customWordDaoConfig.initIdentityScope(type);
        listWordDaoConfig = daoConfigMap.get(ListWordDao.class).clone();
        listWordDaoConfig.initIdentityScope(type);
        wordListDaoConfig = daoConfigMap.get(WordListDao.class).clone();
        wordListDaoConfig.initIdentityScope(type);
        listFolderDaoConfig = daoConfigMap.get(ListFolderDao.class).clone();
        listFolderDaoConfig.initIdentityScope(type);
        kanjiDaoConfig = daoConfigMap.get(KanjiDao.class).clone();
        kanjiDaoConfig.initIdentityScope(type);
        kanjiGroupDaoConfig = daoConfigMap.get(KanjiGroupDao.class).clone();
        kanjiGroupDaoConfig.initIdentityScope(type);
        kanjiSetDaoConfig = daoConfigMap.get(KanjiSetDao.class).clone();
        kanjiSetDaoConfig.initIdentityScope(type);
        optionDaoConfig = daoConfigMap.get(OptionDao.class).clone();
        optionDaoConfig.initIdentityScope(type);
        radicalNicknameDaoConfig = daoConfigMap.get(RadicalNicknameDao.class).clone();
        radicalNicknameDaoConfig.initIdentityScope(type);
        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);
        handwritingSampleDaoConfig = daoConfigMap.get(HandwritingSampleDao.class).clone();
        handwritingSampleDaoConfig.initIdentityScope(type);
        ankiDeckRefDaoConfig = daoConfigMap.get(AnkiDeckRefDao.class).clone();
        ankiDeckRefDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is ready. Each DAO receives this session, and
        // WordListDao, for example, passes it on to every entity it attaches.
        customWordDao = new CustomWordDao(customWordDaoConfig, this);
        listWordDao = new ListWordDao(listWordDaoConfig, this);
        wordListDao = new WordListDao(wordListDaoConfig, this);
        listFolderDao = new ListFolderDao(listFolderDaoConfig, this);
        kanjiDao = new KanjiDao(kanjiDaoConfig, this);
        kanjiGroupDao = new KanjiGroupDao(kanjiGroupDaoConfig, this);
        kanjiSetDao = new KanjiSetDao(kanjiSetDaoConfig, this);
        optionDao = new OptionDao(optionDaoConfig, this);
        radicalNicknameDao = new RadicalNicknameDao(radicalNicknameDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        handwritingSampleDao = new HandwritingSampleDao(handwritingSampleDaoConfig, this);
        ankiDeckRefDao = new AnkiDeckRefDao(ankiDeckRefDaoConfig, this);

        // Maps entity classes to DAOs for the base session's generic insert, load and delete. A
        // new entity needs an entry here as well as a config above.
        registerDao(CustomWord.class, customWordDao);
        registerDao(ListWord.class, listWordDao);
        // Entity and DAO names differ here: ListFolder2 rows belong to WordListDao and its
        // WordList table.
        registerDao(ListFolder2.class, wordListDao);
        registerDao(ListFolder.class, listFolderDao);
        registerDao(Kanji.class, kanjiDao);
        registerDao(KanjiGroup.class, kanjiGroupDao);
        registerDao(KanjiSet.class, kanjiSetDao);
        registerDao(Option.class, optionDao);
        registerDao(RadicalNickname.class, radicalNicknameDao);
        // CacheRecord rows are stored by SearchHistoryDao in the SearchHistory table.
        registerDao(CacheRecord.class, searchHistoryDao);
        registerDao(HandwritingSample.class, handwritingSampleDao);
        registerDao(AnkiDeckRef.class, ankiDeckRefDao);
    }

    /**
     * Each getter returns the instance built in the constructor; no DAO is created lazily.
     */
    public AnkiDeckRefDao getAnkiDeckRefDao() {
        return ankiDeckRefDao;
    }

    public CustomWordDao getCustomWordDao() {
        return customWordDao;
    }

    public HandwritingSampleDao getHandwritingSampleDao() {
        return handwritingSampleDao;
    }

    public KanjiDao getKanjiDao() {
        return kanjiDao;
    }

    public KanjiGroupDao getKanjiGroupDao() {
        return kanjiGroupDao;
    }

    public KanjiSetDao getKanjiSetDao() {
        return kanjiSetDao;
    }

    public ListFolderDao getListFolderDao() {
        return listFolderDao;
    }

    public ListWordDao getListWordDao() {
        return listWordDao;
    }

    public OptionDao getOptionDao() {
        return optionDao;
    }

    public RadicalNicknameDao getRadicalNicknameDao() {
        return radicalNicknameDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public WordListDao getWordListDao() {
        return wordListDao;
    }
}
