/*
 * Runs one of three native searches chosen by SearchMode and, for each hit, keeps one result per
 * candidate set of the query whose matches accepts the hit's parent group. Reading and kanji
 * searches ask the dictionary directly, while list search builds a stats session against the
 * session's dictionary and maps the returned ids through the word list. Each search replaces the
 * results list, and process then delivers it. The ranks 0 for list, 2 for kanji and 3 for reading
 * decide order in SortedResultMerger, which sorts by ascending rank.
 */
package app.lookup;

import com.melnofen.akebimodel.swig.KanjiList;
import com.melnofen.akebimodel.swig.NativeGraph;
import com.melnofen.akebimodel.swig.StatsHandle;
import com.melnofen.akebimodel.swig.SegmentVector;

import app.cache.view.ChildRef;
import app.cache.view.FolderRef;
import app.dict.loader.NativeDictionary;
import app.data.ref.BaseRef;
import app.data.ref.ItemRef;
import app.ui.model.Group;
import app.wordlist.WordList;

import java.util.ArrayList;
import java.util.TreeSet;

public class ModeSearchStep extends ListTask {

    private SearchMode mode;
    private ConjugationGroup query;

    public ModeSearchStep(LookupSession session, ConjugationGroup query, SearchMode mode) {
        super(session);

        this.mode = mode;
        this.query = query;
    }

    /**
     * A hit can yield several results, one per matching candidate set with that set's key, or none
     * if no set matches.
     */
    private void addMatches(BaseRef node, int rank) {
        final ArrayList<ResultSource> results = this.results;
        final Group parent = node.getNode().getParent();

        for (ConjugationGroup.CandidateSet candidateSet : this.query.groups) {
            if (candidateSet.matches(parent)) {
                results.add(new ResultSource(node, candidateSet.key, rank));
            }
        }
    }

    private void searchByReading(SearchWorker worker) {
        NativeDictionary dictionary = getDatabase();

        SegmentVector matchingItems = dictionary
                .getDictionary()
                .connect(dictionary.getIndex(),
                        this.query.tokens,
                        NativeGraph.MAX_LIMIT | NativeGraph.DEFAULT_LIMIT,
                        100L);

        int resultCount = matchingItems.size();

        this.results = new ArrayList<>();
        this.results.ensureCapacity(this.results.size() + resultCount);

        for (int i = 0; i < resultCount; i++) {
            // Cancellation is checked only on every sixth item (0, 6, 12...); a break still
            // releases the vector, and process still delivers what was collected.
            if (i % 6 == 0 && worker.isCancelled()) break;
            FolderRef node = new FolderRef(dictionary, matchingItems.getElement(i));
            ItemRef item = new ItemRef(node);
            this.addMatches(item, 3);
        }

        matchingItems.release();
    }

    private void searchByKanji(SearchWorker worker) {
        NativeDictionary dictionary = this.getDatabase();

        KanjiList matchingItems = dictionary
                .getDictionary()
                .addLink(dictionary.getIndex(),
                        this.query.tokens,
                        NativeGraph.MAX_LIMIT | NativeGraph.DEFAULT_LIMIT,
                        100L);

        int resultCount = matchingItems.size();

        this.results = new ArrayList<>();
        this.results.ensureCapacity(this.results.size() + resultCount);

        for (int i = 0; i < resultCount; i++) {
            if (i % 6 == 0 && worker.isCancelled()) break;
            ChildRef node = new ChildRef(dictionary, matchingItems.getItem(i));
            ItemRef item = new ItemRef(node);
            this.addMatches(item, 2);
        }

        matchingItems.release();
    }

    private void searchByList(SearchWorker worker) {
        // Without a session dictionary no search runs and the results are left as they were, which
        // process still delivers.
        if (this.context.getDictionary() == null) return;

        StatsHandle stats = NativeGraph.createSession(
                this.getDatabase().getIndex(),
                this.context.getDictionary(),
                this.query.tokens,
                NativeGraph.MAX_LIMIT | NativeGraph.DEFAULT_LIMIT,
                25L);
        if (worker.isCancelled()) {
            stats.delete();
            return;
        }

        WordList wordList = this.context.getSource();
        // The sorted set collapses duplicate order indices and yields entries in ascending
        // order-index order.
        TreeSet<Integer> seenFolders = new TreeSet<>();

        int resultCount = (int) stats.getTotal();
        for (int i = 0; i < resultCount; i++) {
            long elementId = stats.getStat(i);
            seenFolders.add(wordList.getOrderIndex((int) elementId));
        }

        // The stats are freed before the results are built, since only the collected indices are
        // needed afterwards.
        stats.delete();

        this.results = new ArrayList<>();
        this.results.ensureCapacity(seenFolders.size());

        for (Integer orderIdx : seenFolders) {
            BaseRef node = wordList.getEntry(orderIdx).getItem();
            this.addMatches(node, 0);
        }

        if (worker.isCancelled()) return;
    }

    @Override
    public void process(SearchWorker worker) {
        // Delivery follows each search, including one that stopped early on cancellation.
        switch (this.mode) {
            case Kanji: this.searchByKanji(worker); break;
            case List: this.searchByList(worker); break;
            case Reading: this.searchByReading(worker); break;
        }
        this.deliver(worker);
    }

}
