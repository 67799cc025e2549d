/*
 * Runs one of two native searches on the session's conjugated query and wraps each hit as an
 * ItemRef result with the value 1. The mode picks the search. Dictionary mode skips kana input.
 * Kana mode runs only for wildcard queries. process starts a fresh result list before the search,
 * so a skipped search still delivers an empty list rather than null. Each native list is released
 * both after the loop and on the early return for cancellation.
 */
package app.lookup;

import java.util.ArrayList;

import app.cache.view.ChildRef;
import app.cache.view.FolderRef;
import app.data.ref.ItemRef;
import app.dict.loader.NativeDictionary;

import com.melnofen.akebimodel.swig.KanjiList;
import com.melnofen.akebimodel.swig.NativeGraph;
import com.melnofen.akebimodel.swig.NativeWriter;
import com.melnofen.akebimodel.swig.SegmentVector;

/**
 * Text search
 */
public class LookupTask extends ListTask {

    private SearchMode2 mode;

    public LookupTask(LookupSession context, SearchMode2 mode) {
        super(context);

        this.mode = mode;
    }

    private void searchDictionary(SearchWorker worker) {
        // Kana input adds nothing, and the empty list from process is delivered.
        if (context.isKana()) {
            return; // skip search
        }

        NativeDictionary db = getDatabase();

        NativeWriter query = context.getConjugation();

        KanjiList journalEntries = db.getDictionary().addLink(db.getIndex(), query, NativeGraph.DEFAULT_LIMIT, 5L);

        int size = journalEntries.size();

        // Capacity grows from the current size, so results already in the list are kept.
        results.ensureCapacity(results.size() + size);

        for (int n = 0; n < size; n++) {

            if (worker.isCancelled()) {
                journalEntries.release();
                return;
            }

            ChildRef kanjiRef = new ChildRef(db, journalEntries.getItem(n));

            ItemRef subtree = new ItemRef(kanjiRef);

            results.add(new ResultSource(subtree, null, 1));
        }

        journalEntries.release();
    }

    private void searchKana(SearchWorker worker) {
        // Non-wildcard queries add nothing in this mode.
        if (!context.isWildcard()) {
            return;
        }

        NativeDictionary db = getDatabase();

        NativeWriter query = context.getConjugation();

        SegmentVector journalEntries = db.getDictionary().connect(db.getIndex(), query, NativeGraph.DEFAULT_LIMIT, 10L);

        int size = journalEntries.size();

        results.ensureCapacity(results.size() + size);

        for (int n = 0; n < size; n++) {

            // A cancelled search stops adding items, and process still delivers the partial list.
            if (worker.isCancelled()) {
                journalEntries.release();
                return;
            }

            FolderRef wordRef = new FolderRef(db, journalEntries.getElement(n));

            ItemRef item = new ItemRef(wordRef);

            results.add(new ResultSource(item, null, 1));
        }

        journalEntries.release();
    }

    @Override
    public void process(SearchWorker worker) {

        // Reset on every run, so results from an earlier process call never carry over.
        results = new ArrayList<>();

        switch (mode) {
            case Dictionary:
                searchDictionary(worker);
                break;
            case Kana:
                searchKana(worker);
        }

        deliver(worker);
    }
}
