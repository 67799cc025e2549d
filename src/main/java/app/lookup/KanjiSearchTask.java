/*
 * Searches the dictionary for each space-separated word of the session text, limited to the layers
 * of the chosen categories. The first 100 hits at most become results. deliver then hands the task
 * back to the session. Both native lists are released before searchKanji returns.
 */
package app.lookup;

import java.util.ArrayList;
import java.util.HashSet;

import app.data.ref.BaseRef;
import app.cache.view.ModelView;
import app.dict.index.LanguageEntry;
import app.dict.loader.NativeDictionary;

import com.melnofen.akebimodel.swig.Outline;
import com.melnofen.akebimodel.swig.ShapeList;
import com.melnofen.akebimodel.swig.WordList;

public class KanjiSearchTask extends ListTask {

    /**
     * Each category with a non-negative primaryIndex adds one bit to the layer mask.
     */
    HashSet<LanguageEntry> categories;

    public KanjiSearchTask(LookupSession context, HashSet<LanguageEntry> categories) {
        super(context);

        this.categories = categories;
    }

    private void searchKanji(SearchWorker worker)
    {
        // When the session reports kanji, no search runs, and results keep their prior value,
        // which is null on a new task.
        if (context.hasKanji()) {
            return;
        }

        WordList keywords = new WordList();

        String[] kanji = context.getText().split(" ");

        // Splitting on one space gives empty strings for repeated spaces, so the length check
        // keeps them out of the keywords.
        for (int n = 0; n < kanji.length; n++) {
            if (kanji[n] != null && kanji[n].length() > 0) {
                keywords.addItem(kanji[n]);
            }
        }

        long layers = 0;

        NativeDictionary db = getDatabase();

        for (LanguageEntry entry : categories)
        {
            int layerIndex = entry.primaryIndex;

            if (layerIndex >= 0) {
                // For indices 0 and 2 the mask becomes 1 | 4 = 5.
                layers = layers | (1 << layerIndex);
            }
        }

        int maxCount = 100;

        ShapeList kanjiList = db.getDictionary().addSpan(keywords, layers, maxCount);

        keywords.release();

        // Caps the loop at the list size, so 30 hits give 30 results, and a longer list still
        // stops at 100.
        if (maxCount > kanjiList.size()) {
            maxCount = kanjiList.size();
        }

        results = new ArrayList<>();

        results.ensureCapacity(maxCount);

        for (int n = 0; n < maxCount; n++) {

            // On cancel the list is still released, and process delivers whatever results were
            // added so far.
            if (worker.isCancelled()) {
                kanjiList.release();
                return;
            }

            Outline kanjiRef = kanjiList.getItem(n);

            ModelView kanjiWruRef = new ModelView(getDatabase(), kanjiRef.getPath());

            BaseRef lazyRef = kanjiWruRef.getFirstEntry();

            results.add(new ResultSource(lazyRef, null, 4));
        }

        kanjiList.release();
    }

    @Override
    public void process(SearchWorker worker) {

        searchKanji(worker);

        deliver(worker);
    }
}
