/*
 * Keeps custom word Documents in a database-backed repository and a weak UUID lookup cache, and
 * keeps the two in step. Each add or remove also registers or unregisters the cache on that
 * document and marks the cache stale, so the next lookup rebuilds it. clearStore, refresh and undo
 * open, mark successful and end a repository transaction.
 */
package app.word.cache;

import app.backup.HasUuid;
import app.data.ref.Document;
import app.data.ref.RefSource;
import app.db.cache.Repository;
import app.dict.loader.NativeDictionary;
import com.melnofen.akebimodel.dao.CustomWordDao;

import java.util.UUID;

public final class WordManager implements Repository, RefSource {
    private final WordSessionCache weakCache;
    private final WordRepository store;

    public WordManager(NativeDictionary context, CustomWordDao dao) {
        weakCache = new WordSessionCache(this, context);
        store = new WordRepository(context, dao);
    }

    @Override
    public NativeDictionary getDatabase() {
        return weakCache.getDatabase();
    }

    @Override
    public HasUuid findNode(UUID sampleId) {
        return weakCache.findNode(sampleId);
    }

    public void put(Document doc) {
        // Note: we also have to register the doc
        store.insert(doc);
        doc.register(weakCache);
        // Invalidating after registering makes the next findNode rebuild from the store, which now
        // holds doc.
        weakCache.invalidate();
    }

    public Document get(UUID id) {
        if (id == null) return null;
        return store.findByKey(WordRepository.keyOf(id));
    }

    public void clearStore() {
        store.beginTransaction();
    }

    /**
     * Adds doc only when its UUID is unknown; the same instance already stored is a no-op, while a
     * different instance under that UUID fails with AssertionError.
     */
    public void ensure(Document doc) {
        if (doc == null) return;
        Document oldDoc = get(doc.getUuid());
        if (oldDoc == null) {
            put(doc);
        } else if (oldDoc != doc) {
            throw new AssertionError();
        }
    }

    public void flushAll() {
        // Documents are unregistered while the store still lists them; after deleteAll there would
        // be none left to visit.
        for (Document doc : allInks()) doc.unregister(weakCache);
        weakCache.invalidate();
        store.deleteAll();
    }

    public void remove(Document doc) {
        store.delete(doc);
        doc.unregister(weakCache);
        weakCache.invalidate();
    }

    public void undo() {
        store.endTransaction();
    }

    public Iterable<Document> allInks() {
        return store.getAll();
    }

    public void refresh() {
        store.setTransactionSuccessful();
    }

    public int count() {
        return store.size();
    }
}
