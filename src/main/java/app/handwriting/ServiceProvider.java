package app.handwriting;

import android.content.Context;

import app.anki.model.DeckCache;
import app.cache.view.SchemaIndex;
import app.dict.index.DictionaryIndex;
import app.dict.loader.DictionaryManager;
import app.dict.loader.DictionarySession;
import app.dict.loader.NativeDictionary;
import app.dict.loader.UserDataStore;
import app.kanji.cache.KanjiEntryCache;
import app.kanji.set.KanjiSetCatalog;
import app.nickname.cache.RadicalNicknameCache;
import app.main.core.store.handwriting.HandwritingSampleStore;
import app.settings.EntryOrdering;
import app.settings.PrefStore;
import app.settings2.SettingsStore;
import app.wordlist.WordListManager;

import com.melnofen.akebimodel.swig.Document2;
import com.melnofen.akebimodel.swig.LookupHandle;

/**
 * Static service locator. Provides global access to the
 * {@link DictionaryManager} and exposes convenience static helpers
 * for retrieving a spread of dictionary related objects (handwriting
 * recognizer, index, caches, settings stores, etc.).
 *
 * <p>Most methods simply resolve the currently active session from the
 * global {@link DictionaryManager} and return the requested
 * sub-object. They return null when no session is available.</p>
 */
public final class ServiceProvider
{
    /**
     * A single shared manager, so every helper reads the same current session.
     */
    public static final DictionaryManager provider = new DictionaryManager();

    /**
     * Returns the deck cache from the user data of the current session.
     * Returns null if there is no active session.
     */
    public static DeckCache getSettings(Context context)
    {
        // The session is looked up again on every call, so each helper follows whichever session
        // is current at that moment. None of these results should be held across session changes.
        DictionarySession session = provider.getSession(context);
        return session == null ? null : session.getUserData().getWordStore();
    }

    /**
     * Returns the active main dictionary engine from the current
     * session. Returns null if no session is available.
     */
    public static NativeDictionary getEngine(Context context)
    {
        DictionarySession session = provider.getSession(context);
        return session == null ? null : session.getDictionary();
    }

    /**
     * Returns the handwriting recognizer / query handle from the
     * current dictionary session. Returns null when unavailable.
     */
    public static LookupHandle getRecognizer(Context context)
    {
        DictionarySession session = provider.getSession(context);
        // Only the session is checked for null here; its dictionary is used without a check.
        return session == null ? null : session.getDictionary().getGrammar();
    }

    public static HandwritingSampleStore getPreferences(Context context)
    {
        DictionarySession session = provider.getSession(context);
        return session == null ? null : session.getUserData().getSentenceStore();
    }

    public static SchemaIndex getRecords(Context context)
    {
        DictionarySession session = provider.getSession(context);
        return session == null ? null : session.getDictionary().getLazyCache();
    }

    public static KanjiEntryCache getDictionary(Context context)
    {
        DictionarySession session = provider.getSession(context);
        return session == null ? null : session.getUserData().getBookmarkStore();
    }

    public static Document2 getWordLookup(Context context)
    {
        DictionarySession session = provider.getSession(context);
        return session == null ? null : session.getDictionary().getIndex();
    }

    public static KanjiSetCatalog getSymbols(Context context)
    {
        DictionarySession session = provider.getSession(context);
        return session == null ? null : session.getUserData().getKanjiStore();
    }

    public static DictionaryIndex getTextStore(Context context)
    {
        DictionarySession session = provider.getSession(context);
        return session == null ? null : session.getDictionary().getConverter();
    }

    public static EntryOrdering getRenderer(Context context)
    {
        DictionarySession session = provider.getSession(context);
        return session == null ? null : session.getUserData().createSearchOptions();
    }

    public static WordListManager getConfig(Context context)
    {
        DictionarySession session = provider.getSession(context);
        return session == null ? null : session.getUserData().getSearchLog();
    }

    public static SettingsStore getTokenizer(Context context)
    {
        // This helper and getLogger read from the user data store rather than from a session, and
        // return null when that store is absent.
        UserDataStore session = provider.getUserDataStore(context);
        return session == null ? null : session.getStatsStore();
    }

    public static PrefStore getLogger(Context context)
    {
        UserDataStore store = provider.getUserDataStore(context);
        return store == null ? null : store.getDataStore();
    }

    public static RadicalNicknameCache getCache(Context context)
    {
        DictionarySession session = provider.getSession(context);
        return session == null ? null : session.getUserData().getHistoryStore();
    }
}
