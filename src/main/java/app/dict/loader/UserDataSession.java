/*
 * Builds one set of DAO-backed caches over a UserDataStore's database session and exposes them
 * while open; several caches also take the NativeDictionary. Transaction calls go straight to the
 * store, so writers bracket their work with beginTransaction, commitAll and endTransaction. close
 * marks this session closed and closes the store. Most getters then throw LibraryException;
 * getUserDataStore still returns the store, and getStoreProvider and getDataSource fall through to
 * the store's own closed check.
 */
package app.dict.loader;

import android.content.Context;

import androidx.annotation.NonNull;

import app.db.cache.Repository;
import app.settings.EntryOrdering;
import app.settings.PrefStore;
import app.prefs.store.Prefs;
import app.anki.model.DeckCache;
import app.main.core.store.handwriting.HandwritingSampleStore;
import app.history.SearchHistoryStore;
import app.kanji.cache.KanjiEntryCache;
import app.kanji.set.KanjiSetCatalog;
import app.nickname.cache.RadicalNicknameCache;
import app.settings2.SettingsStore;
import app.word.cache.WordManager;
import app.wordlist.WordListManager;
import app.util.ActionCallback;
import app.util.LibraryException;

import com.melnofen.akebimodel.dao.DaoSession;

public class UserDataSession implements ActionCallback, Repository {

    private boolean closed = false;
    @NonNull
    private final NativeDictionary dictionary;
    @NonNull
    private final UserDataStore store;
    @NonNull
    private final DeckCache wordStore;
    @NonNull
    private final RadicalNicknameCache historyStore;
    @NonNull
    private final KanjiEntryCache bookmarkStore;
    @NonNull
    private final KanjiSetCatalog kanjiStore;
    @NonNull
    private final WordManager cardStore;
    @NonNull
    private final WordListManager searchLog;
    @NonNull
    private final SearchHistoryStore settingsStore;
    @NonNull
    private final HandwritingSampleStore sentenceStore;

    /**
     * Opens a new UserDataStore from the context; DictionarySession.reload uses this, and closing
     * this session closes that store.
     */
    public UserDataSession(@NonNull NativeDictionary dictionary, @NonNull Context context){
        this(dictionary, new UserDataStore(context));
    }

    /**
     * Every cache is created once here from one DaoSession. The store must be open, since
     * getDatabase throws once it is closed.
     */
    public UserDataSession(@NonNull NativeDictionary dictionary, @NonNull UserDataStore store){
        this.dictionary = dictionary;
        this.store = store;

        DaoSession dao = this.store.getDatabase().getSession();
        this.wordStore = new DeckCache(dao.getAnkiDeckRefDao());
        this.historyStore = new RadicalNicknameCache(dao.getRadicalNicknameDao());
        this.bookmarkStore = new KanjiEntryCache(dao.getKanjiDao());
        this.kanjiStore = new KanjiSetCatalog(dictionary, dao.getKanjiGroupDao(), dao.getKanjiSetDao());
        this.cardStore = new WordManager(dictionary, dao.getCustomWordDao());
        // The word list manager shares the card store instance and the store's stats settings.
        this.searchLog = new WordListManager(dictionary, this.cardStore, this.store.getStatsStore(), dao.getListWordDao(), dao.getWordListDao(), dao.getListFolderDao());
        this.settingsStore = new SearchHistoryStore(dao.getSearchHistoryDao());
        this.sentenceStore = new HandwritingSampleStore(dao.getHandwritingSampleDao());
    }

    public void beginTransaction(){
        this.store.beginTransaction();
    }

    @Override
    public void close() {
        this.closed = true;
        this.store.close();
    }

    public void endTransaction(){
        this.store.endTransaction();
    }

    @NonNull
    public DeckCache getWordStore() {
        if(this.closed) throw new LibraryException();
        else return this.wordStore;
    }

    @NonNull
    public WordManager getCardStore() {
        if(this.closed) throw new LibraryException();
        else return this.cardStore;
    }

    @NonNull
    public HandwritingSampleStore getSentenceStore() {
        if(this.closed) throw new LibraryException();
        else return this.sentenceStore;
    }

    @NonNull
    public KanjiEntryCache getBookmarkStore() {
        if(this.closed) throw new LibraryException();
        else return this.bookmarkStore;
    }

    @NonNull
    public KanjiSetCatalog getKanjiStore() {
        if(this.closed) throw new LibraryException();
        else return this.kanjiStore;
    }

    /**
     * Reads the language ordering preference and sorts it with the dictionary's converter, giving
     * a new result each call; it throws if the dictionary is closed.
     */
    @NonNull
    public EntryOrdering createSearchOptions() {
        if(this.closed) throw new LibraryException();
        else return getDataSource().get(Prefs.languagePref).sort(this.dictionary.getConverter());
    }

    @NonNull
    public WordListManager getSearchLog() {
        if(this.closed) throw new LibraryException();
        else return this.searchLog;
    }

    @NonNull
    public UserDataStore getUserDataStore() {
        return this.store;
    }

    @NonNull
    public SettingsStore getStoreProvider() {
        return this.store.getStatsStore();
    }

    @NonNull
    public PrefStore getDataSource(){
        return this.store.getDataStore();
    }

    @NonNull
    public RadicalNicknameCache getHistoryStore() {
        if(this.closed) throw new LibraryException();
        else return this.historyStore;
    }

    @NonNull
    public SearchHistoryStore getSettingsStore() {
        if(this.closed) throw new LibraryException();
        else return this.settingsStore;
    }

    /**
     * Only marks the transaction successful; endTransaction then ends it.
     */
    public void commitAll(){
        this.store.markTransactionSuccessful();
    }
}
