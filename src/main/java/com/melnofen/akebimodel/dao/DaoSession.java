package com.melnofen.akebimodel.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * Session that holds one DAO per entity.
 *
 * @see d.a.a.c_2
 */
public class DaoSession extends d.a.a.c_2 {

    /**
     * Each config is cloned from the shared map before the type is applied. The change therefore
     * stays within this session, and later sessions start from the unmodified map entries.
     */
    private final d.a.a.i.a_2 customWordDaoConfig;
    private final d.a.a.i.a_2 listWordDaoConfig;
    private final d.a.a.i.a_2 wordListDaoConfig;
    private final d.a.a.i.a_2 listFolderDaoConfig;
    private final d.a.a.i.a_2 kanjiDaoConfig;
    private final d.a.a.i.a_2 kanjiGroupDaoConfig;
    private final d.a.a.i.a_2 kanjiSetDaoConfig;
    private final d.a.a.i.a_2 optionDaoConfig;
    private final d.a.a.i.a_2 radicalNicknameDaoConfig;
    private final d.a.a.i.a_2 searchHistoryDaoConfig;
    private final d.a.a.i.a_2 handwritingSampleDaoConfig;
    private final d.a.a.i.a_2 ankiDeckRefDaoConfig;

    /**
     * There is one DAO per entity type. Each is built in the constructor and kept for the whole
     * life of the session.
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

    /**
     * daoConfigMap must hold an entry for every DAO class used below. A missing entry makes get
     * return null, and the clone call then throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, d.a.a.h.d_2 type, Map<Class<? extends d.a.a.a_2<?, ?>>, d.a.a.i.a_2> daoConfigMap) {
        super(db);
        customWordDaoConfig = daoConfigMap.get(CustomWordDao.class).clone();
        customWordDaoConfig.a(type);
        listWordDaoConfig = daoConfigMap.get(ListWordDao.class).clone();
        listWordDaoConfig.a(type);
        wordListDaoConfig = daoConfigMap.get(WordListDao.class).clone();
        wordListDaoConfig.a(type);
        listFolderDaoConfig = daoConfigMap.get(ListFolderDao.class).clone();
        listFolderDaoConfig.a(type);
        kanjiDaoConfig = daoConfigMap.get(KanjiDao.class).clone();
        kanjiDaoConfig.a(type);
        kanjiGroupDaoConfig = daoConfigMap.get(KanjiGroupDao.class).clone();
        kanjiGroupDaoConfig.a(type);
        kanjiSetDaoConfig = daoConfigMap.get(KanjiSetDao.class).clone();
        kanjiSetDaoConfig.a(type);
        optionDaoConfig = daoConfigMap.get(OptionDao.class).clone();
        optionDaoConfig.a(type);
        radicalNicknameDaoConfig = daoConfigMap.get(RadicalNicknameDao.class).clone();
        radicalNicknameDaoConfig.a(type);
        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.a(type);
        handwritingSampleDaoConfig = daoConfigMap.get(HandwritingSampleDao.class).clone();
        handwritingSampleDaoConfig.a(type);
        ankiDeckRefDaoConfig = daoConfigMap.get(AnkiDeckRefDao.class).clone();
        ankiDeckRefDaoConfig.a(type);

        // DAOs are built only after every config has been cloned. Each DAO receives this session,
        // so entities can reach other DAOs through it.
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

        // Entity classes are mapped to DAOs by class, not by name. ListFolder2 goes to
        // WordListDao, and CacheRecord goes to SearchHistoryDao.
        a(CustomWord.class, customWordDao);
        a(ListWord.class, listWordDao);
        a(ListFolder2.class, wordListDao);
        a(ListFolder.class, listFolderDao);
        a(Kanji.class, kanjiDao);
        a(KanjiGroup.class, kanjiGroupDao);
        a(KanjiSet.class, kanjiSetDao);
        a(Option.class, optionDao);
        a(RadicalNickname.class, radicalNicknameDao);
        a(CacheRecord.class, searchHistoryDao);
        a(HandwritingSample.class, handwritingSampleDao);
        a(AnkiDeckRef.class, ankiDeckRefDao);
    }

    /**
     * Every getter returns the same instance for the lifetime of this session.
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
