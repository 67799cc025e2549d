/*
 * Answers lookups of samples by UUID from a WeakHashMap filled lazily. The first findNode after
 * invalidation visits each document of the owner with this cache as listener, and onResolved
 * records each target reported. Change and invalidation notices clear the map and mark it stale.
 */
package app.word.cache;

import app.backup.HasUuid;
import app.data.ref.Document;
import app.data.ref.RefListener;
import app.data.ref.RefSource;
import app.dict.loader.NativeDictionary;
import app.observable.Observer;

import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Weak lookup of samples by UUID, rebuilt from the owner's documents when stale.
 */
public class WordSessionCache implements RefSource, RefListener, Observer {
    private final NativeDictionary context;
    private WordManager owner;
    /**
     * Weak keys mean an entry can vanish once its UUID object is no longer referenced elsewhere,
     * so findNode may return null between reloads.
     */
    private final WeakHashMap<UUID, HasUuid> samples;
    private boolean stale;

    public WordSessionCache(WordManager owner, NativeDictionary context) {
        this.owner = owner;
        this.context = context;
        samples = new WeakHashMap<>();
        stale = true;
    }

    @Override
    public NativeDictionary getDatabase() {
        return context;
    }

    @Override public HasUuid findNode(UUID u) {
        if (stale) reload();
        return samples.get(u);
    }

    @Override
    public void onResolved(Document serialLinkDoc, HasUuid target) {
        samples.put(target.getUuid(), target);
    }

    @Override public void onChanged2(Object target, Object input) {
        invalidate();
    }

    public void reload() {
        samples.clear();
        for (Document doc : owner.allInks()) doc.visit(this);
        // stale is cleared only after all documents are visited, so an exception while visiting
        // leaves the cache marked for another rebuild.
        stale = false;
    }

    @Override public void onInvalidated2(Object target, Object input) {
        invalidate();
    }

    public void invalidate() {
        stale = true;
        samples.clear();
    }
}
