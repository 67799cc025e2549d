/*
 * Binds a loaded dictionary file into native model objects using the user's language preference.
 * It then keeps the handles the bound context hands out, plus two Java-side indexes built on them.
 * Construction throws OverrideMessageException carrying the context's label when binding does not
 * leave the context ready. Every getter checks the closed flag first.
 */
package app.dict.loader;

import androidx.annotation.NonNull;

import app.cache.view.SchemaIndex;
import app.dict.index.DictionaryIndex;
import app.override.error.OverrideMessageException;
import app.settings.LanguageOrdering;
import app.prefs.store.Prefs;
import app.util.ActionCallback;
import app.util.LibraryException;

import com.melnofen.akebimodel.swig.ItemHandle;
import com.melnofen.akebimodel.swig.LookupHandle;
import com.melnofen.akebimodel.swig.NativeContext;
import com.melnofen.akebimodel.swig.NativeGraph;
import com.melnofen.akebimodel.swig.NativeSession;
import com.melnofen.akebimodel.swig.NativeStringPair;
import com.melnofen.akebimodel.swig.Renderer;
import com.melnofen.akebimodel.swig.SessionHandle;
import com.melnofen.akebimodel.swig.Document2;

/**
 * Holds the native handles from one bind. close only drops references, so calling it again is
 * harmless, and the getters throw afterwards.
 */
public class NativeDictionary implements ActionCallback {

    private boolean closed;
    private NativeContext builder;
    private NativeGraph dictionary;
    private Document2 index;
    private Renderer kanjiIndex;
    private SessionHandle radicalIndex;
    private LookupHandle grammar;
    private ItemHandle tagSet;
    private DictionaryIndex converter;
    private SchemaIndex lazyCache;

    /**
     * Steps in order: build the language list, pass it in a NativeSession, bind, free that
     * session, check readiness, then take the handles.
     */
    NativeDictionary(@NonNull UserDataStore userDataStore, @NonNull NativeStringPair stringPair) throws OverrideMessageException {
        this.closed = false;
        this.builder = new NativeContext();

        LanguageOrdering ordering = userDataStore.getDataStore().get(Prefs.languagePref);

        // Space-separated list of the configured languages.
        String list = "";

        // Spaces go only between items: three entries give three names joined by two spaces, and a
        // count of zero leaves the list empty.
        for (int i=0; i<ordering.count; i++) {
            list += ordering.get(i);

            if(i != ordering.count - 1) {
                list += " ";
            }
        }

        NativeSession session = new NativeSession();
        session.assign(NativeSession.DEFAULT_VALUE, list);
        builder.bind(stringPair, session);
        // The session is freed right after bind and is not kept.
        session.delete();
        if(!builder.isReady()) throw new OverrideMessageException(builder.getLabel());

        this.dictionary = builder.getModel();
        this.index = builder.getSource();
        this.kanjiIndex = builder.getTable();
        this.radicalIndex = builder.getCursor();
        this.grammar = builder.getGroup();
        this.tagSet = builder.getGlyphSet();

        // Built after every handle is assigned: the converter wraps the cursor handle, and
        // SchemaIndex receives this object.
        this.converter = new DictionaryIndex(this.radicalIndex);
        this.lazyCache = new SchemaIndex(this);
    }

    @NonNull
    public LookupHandle getGrammar() {
        if (this.closed) throw new LibraryException();
        return this.grammar;
    }

    @Override
    public void close() {
        // Dropping the references lets the getters throw, but no native handle is deleted here.
        this.closed = true;
        this.lazyCache = null;
        this.dictionary = null;
        this.index = null;
        this.kanjiIndex = null;
        this.radicalIndex = null;
        this.grammar = null;
        this.tagSet = null;
        this.builder = null;
    }

    @NonNull
    public SchemaIndex getLazyCache() {
        if (this.closed) throw new LibraryException();
        return this.lazyCache;
    }

    @NonNull
    public NativeGraph getDictionary() {
        if (this.closed) throw new LibraryException();
        return this.dictionary;
    }

    @NonNull
    public Document2 getIndex() {
        if (this.closed) throw new LibraryException();
        return this.index;
    }

    @NonNull
    public DictionaryIndex getConverter() {
        if (this.closed) throw new LibraryException();
        return this.converter;
    }

    @NonNull
    public ItemHandle getTagSet() {
        if (this.closed) throw new LibraryException();
        return this.tagSet;
    }

    @NonNull
    public Renderer getKanjiIndex() {
        if (this.closed) throw new LibraryException();
        return this.kanjiIndex;
    }
}
