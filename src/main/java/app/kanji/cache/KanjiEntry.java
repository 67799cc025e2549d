/*
 * Wraps one cached kanji record: a key plus a level, an active flag and a date, with each setter
 * notifying observers with its own change code. The dictionary word for the key is looked up on
 * demand and held only through a weak reference, so it can be collected and is fetched again on
 * the next call. buildGroups turns that word into a new Document with one titled page, one layer
 * per meta item and one frame per native layer, then returns a binding to that page.
 */
package app.kanji.cache;

import app.data.ref.Document;
import app.data.ref.Frame;
import app.data.ref.Layer;
import app.data.ref.NodeBinding;
import app.data.ref.Page;
import app.data.ref.ResourceKey;
import app.dict.loader.NativeDictionary;
import app.observable.ObservableBase;
import app.observable.ObservableSet;

import com.melnofen.akebimodel.swig.CachedText;
import com.melnofen.akebimodel.swig.Document3;
import com.melnofen.akebimodel.swig.NativeLayer;
import com.melnofen.akebimodel.swig.NativeLayerArray;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.UUID;

public final class KanjiEntry extends ObservableBase {
    private final String key;
    private int level;
    private boolean active;
    private Date date;
    /**
     * Weak, so the entry does not keep the native word alive; null until the first lookup.
     */
    private WeakReference<Document3> wordRef;

    /**
     * New entries start at level 0, active, and dated now.
     */
    public KanjiEntry(String key) {
        this.key = key;
        this.level = 0;
        this.active = true;
        this.date = new Date();
    }

    public KanjiEntry(String key, int level, boolean active, Date date) {
        this.key = key;
        this.level = level;
        this.active = active;
        this.date = date;
    }

    /**
     * Slow path of getWord. Under the entry's lock it checks the reference again, since another
     * thread may have loaded the word after getWord's unsynchronized check.
     */
    private Document3 loadWord(NativeDictionary dictionary) {
        synchronized (this) {
            if (wordRef != null) {
                Document3 docRef = wordRef.get();
                if (docRef != null) {
                    return docRef;
                }
            }

            // A null result is wrapped as well, so get() keeps returning null and every later call
            // repeats the lookup.
            Document3 docRef = dictionary.getIndex().findPage(key);
            wordRef = new WeakReference<>(docRef);
            return docRef;
        }
    }

    /**
     * Builds a fresh Document on each call. If the word is missing or invalid, only the page
     * titled with the key exists, and the binding still points to it.
     */
    public NodeBinding buildGroups(NativeDictionary dict) {
        Document document = new Document();
        Page page = document.newItem();
        page.setTitle(getKey());

        Document3 word = getWord(dict);
        if (word != null && word.isValid()) {
            NativeLayerArray layers = word.getBody().getFont();
            int layerCount = layers.size();

            for (int i = 0; i < layerCount; i++) {
                // Taken before this pass adds its layers, so they can be read back below by
                // position, counting from here. Example: with 3 existing branches and 2 meta
                // items, the frame takes branches 3 and 4.
                int branchCount = document.getBranchCount();
                NativeLayer l = layers.get(i);
                int metaCount = l.getMeta().size();

                for (int j = 0; j < metaCount; j++) {
                    Layer layer = document.newLayer();
                    layer.setTitle(l.getMeta().getItem(j).getText());
                }

                Frame frame = new Frame();
                // Batching turns the page id and the new layer ids into one update of the set.
                ObservableSet<UUID> s = frame.getIds();
                s.beginBatch();
                try {
                    s.add(page.getUuid());
                    for (int j = 0; j < metaCount; j++) {
                        s.add(((Layer) document.getBranchAt(branchCount + j)).getUuid());
                    }
                } finally {
                    s.endBatch();
                }

                int styleCount = l.getIndex().size();
                for (int j = 0; j < styleCount; j++) {
                    CachedText t = l.getIndex().get(j);
                    // Each style pairs the converter's lookup of the text's read code with the
                    // cached text itself.
                    frame.getStyles().add(new ResourceKey(dict.getConverter().getById(t.readCode()), t.getCachedText()));
                }
                document.getFrames().add(frame);
            }
        }

        // Leaf 0 is taken as the page created at the top of the method.
        return new NodeBinding((Page) document.getLeafAt(0), null, null);
    }

    public void setDate(Date date) {
        this.date = date;
        changed(2);
    }

    public void setActive(boolean active) {
        this.active = active;
        changed(4);
    }

    /**
     * Lock-free fast path; only a missing or cleared reference goes through the synchronized
     * loadWord.
     */
    public Document3 getWord(NativeDictionary dictionary) {
        if (wordRef == null) {
            return loadWord(dictionary);
        }
        Document3 docRef = wordRef.get();
        if (docRef == null) {
            return loadWord(dictionary);
        }
        return docRef;
    }

    public void setLevel(int level) {
        this.level = level;
        changed(1);
    }

    public String getKey() {
        return key;
    }

    public int getLevel() {
        return level;
    }

    public Date getDate() {
        return date;
    }

    public boolean isActive() {
        return active;
    }
}
