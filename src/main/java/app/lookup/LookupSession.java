/*
 * Runs one lookup query as a two-phase set of tasks handed to a SearchExecutor. The session starts
 * with a single SimpleQueryStep in ready; takePending moves queued tasks to inFlight, and the
 * first take switches the state from New to Deconjugating. When everything has finished in that
 * state, completeTask uses the step's ConjugationGroups to queue word-list, dictionary, per-key
 * kanji and reading, kanji, text-parse and keyword searches, many of them behind
 * SortedResultMerger tasks, and switches to Searching. Results then go to the listener: finish as
 * each reported task delivers, prepare in task order, and execute once with everything before the
 * state becomes Done.
 */
package app.lookup;

import app.backup.CharClasses;
import app.dict.loader.DictionarySession;
import app.model.ModelConverter;
import app.settings.EntryOrdering;
import app.wordlist.WordList;
import com.melnofen.akebimodel.swig.NativeOptions2;
import com.melnofen.akebimodel.swig.NativeStringValue;
import com.melnofen.akebimodel.swig.NativeWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class LookupSession {

    private final DictionarySession session;
    private final EntryOrdering ordering;
    private final WordList wordList;
    private final NativeOptions2 options;
    private final String text;
    private final NativeStringValue[] chars;
    private final NativeWriter conjugation;
    private final boolean wildcard;
    private final boolean kana;
    private final boolean kanji;
    private final boolean kanjiSearch;
    private final boolean dictionarySearch;
    private final boolean hasWordList;
    private final boolean keywordSearch;
    private final boolean textParse;
    private SearchStage listener;
    /**
     * Index into ordered of the first task whose results have not yet been passed to
     * listener.prepare.
     */
    private int cursor;
    private SearchState state = SearchState.New;
    private SearchExecutor executor;
    /**
     * Tasks handed to the executor and not yet completed; guarded by its own monitor.
     */
    private final HashSet<Task> inFlight = new HashSet<Task>();
    /**
     * Tasks waiting for the executor to take them through takePending; guarded by its own monitor.
     */
    private final HashSet<Task> ready = new HashSet<Task>();
    /**
     * Tasks whose results are reported, in this order; merger sources are kept out of it and reach
     * the listener only through their merger.
     */
    private ArrayList<Task> ordered = new ArrayList<Task>();
    /**
     * Results per completed task in ordered; a key with a null value still counts as completed
     * when the cursor advances.
     */
    private HashMap<Task, ArrayList<ResultSource>> resultsByKey = new HashMap<Task, ArrayList<ResultSource>>();
    /**
     * For each source task, the mergers still waiting for it; an entry is removed once the source
     * completes, and the session cannot finish while any entry remains.
     */
    private HashMap<ListTask, ArrayList<SortedResultMerger>> groupsByTerm = new HashMap<ListTask, ArrayList<SortedResultMerger>>();

    /**
     * Derives every query flag up front; the only initial task is the SimpleQueryStep, whose
     * completion later drives the search plan.
     */
    public LookupSession(DictionarySession request, EntryOrdering ordering, WordList source, Term query, boolean useKanji, boolean dictionarySearch) {
        this.session = request;
        this.ordering = ordering;
        this.wordList = source;
        this.options = wordList == null ? null : wordList.getNativeIndex();
        text = query.text;
        chars = QueryChar.toSwigChars(query.chars);
        conjugation = toNativeWithTerminator(chars);
        // Also true for an empty query, since the loop then never returns false.
        wildcard = allNotValidKatakana(chars);
        kana = anyValid(chars);
        kanji = hasWideChar(query.text);
        // Both the kanji and the dictionary searches are switched off when any query entry is
        // valid.
        kanjiSearch = !kana && useKanji;
        this.dictionarySearch = !kana && dictionarySearch;
        hasWordList = source != null;
        // keywordSearch and textParse read the constructor parameter, which shadows the field of
        // the same name, so unlike the field they do not depend on kana.
        keywordSearch = dictionarySearch && isPlainText(query);
        textParse = dictionarySearch && !hasIndexedChar(query);
        ready.add(new SimpleQueryStep(this));
    }

    public LookupSession(DictionarySession request, Term query) {
        // Takes the ordering and the selected word list from the session's user data, with kanji
        // lookup on.
        this(request, request.getUserData().createSearchOptions(), request.getUserData().getSearchLog().getSelectedList(), query, true, true);
    }

    public LookupSession(DictionarySession request, Term query, boolean dictionarySearch) {
        this(request, request.getUserData().createSearchOptions(), request.getUserData().getSearchLog().getSelectedList(), query, true, dictionarySearch);
    }

    public LookupSession(DictionarySession request, WordList source, Term query, boolean useKanji, boolean dictionarySearch) {
        this(request, request.getUserData().createSearchOptions(), source, query, useKanji, dictionarySearch);
    }

    // Appends an extra entry with handle 1 after the query characters.
    private static NativeWriter toNativeWithTerminator(NativeStringValue[] query) {
        NativeStringValue[] wide = new NativeStringValue[query.length + 1];
        System.arraycopy(query, 0, wide, 0, query.length);
        NativeStringValue missing = NativeStringValue.ofHandle(1L);
        wide[wide.length - 1] = missing;
        return ModelConverter.toSwigCharArray(wide);
    }

    /**
     * Registers one merger over the given sources: the merger goes into ordered so its results are
     * reported, while the sources only go into ready and are tracked in groupsByTerm so their
     * completion can feed the merger. A source shared by several mergers gets one groupsByTerm
     * entry listing all of them.
     */
    private void addMerger(EntryKey merging, ListTask... sources) {
        SortedResultMerger merger = new SortedResultMerger(this, sources, merging);
        for (ListTask source : sources) {
            ArrayList<SortedResultMerger> mergers = groupsByTerm.get(source);
            if (mergers == null) {
                mergers = new ArrayList<SortedResultMerger>();
                groupsByTerm.put(source, mergers);
            }
            mergers.add(merger);
        }
        ordered.add(merger);
        Collections.addAll(ready, sources);
    }

    private void addTask(Task task) {
        ready.add(task);
        ordered.add(task);
    }

    private static boolean hasIndexedChar(Term text) {
        for (QueryChar item : text.chars) {
            int[] indices = item.indices;
            if (indices != null && indices.length > 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasWideChar(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Counts only wide characters that are not full-width letters.
            if (CharClasses.isWide(text.charAt(i)) && !CharClasses.isFullWidthLetter(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPlainText(Term text) {
        return !hasIndexedChar(text) && !CharClasses.containsKanji(text.text);
    }

    private static boolean anyValid(NativeStringValue[] chars) {
        for (NativeStringValue ch : chars) {
            if (ch.isValid()) {
                return true;
            }
        }
        return false;
    }

    private static boolean allNotValidKatakana(NativeStringValue[] chars) {
        for (NativeStringValue ch : chars) {
            // getText().charAt(0) is only read for entries whose isValid is false, and needs a
            // non-empty text.
            if (ch.isValid() || !CharClasses.isKatakana(ch.getText().charAt(0))) {
                return false;
            }
        }

        return true;
    }

    private ArrayList<ResultSource> collectResults() {
        // Concatenates results in the order of ordered, skipping tasks that finished without a
        // result list.
        ArrayList<ResultSource> results = new ArrayList<ResultSource>();
        for (int i = 0, count = ordered.size(); i < count; i++) {
            ArrayList<ResultSource> value = resultsByKey.get(ordered.get(i));
            if (value != null) {
                results.addAll(value);
            }
        }
        return results;
    }

    public WordList getSource() {
        return wordList;
    }

    public void setListener(SearchStage listener) {
        this.listener = listener;
    }

    void setExecutor(SearchExecutor controller) {
        this.executor = controller;
    }

    void notifyTask(SearchWorker worker, Task task) {
        // Passes each non-empty result list of a reported task to listener.finish as soon as it
        // arrives, outside the session lock, then records completion; merger sources are not in
        // ordered, so their partial results never reach finish.
        if (task instanceof ListTask) {
            ListTask list = (ListTask) task;
            ArrayList<ResultSource> results = list.getResults();
            if (results != null && results.size() > 0) {
                SearchStage stage = this.listener;
                if (stage != null) {
                    boolean active;
                    synchronized (this) {
                        active = ordered.contains(list);
                    }
                    if (active) {
                        stage.finish(this, worker, results);
                    }
                }
            }
        }

        completeTask(worker, task);
    }

    public DictionarySession getRequest() {
        return session;
    }

    /**
     * Records one finished task and advances the session. While Searching, a task in ordered has
     * its results moved into resultsByKey; the cast requires every task in ordered to be a
     * ListTask. The task then leaves inFlight, and if nothing is in flight, queued or awaiting a
     * merger, the session moves to its next state. Finally a finished merger source feeds its
     * mergers, and newly queued work wakes the executor.
     */
    synchronized void completeTask(SearchWorker worker, Task task) {
        if (state == SearchState.Searching && ordered.contains(task)) {
            ListTask list = (ListTask) task;
            ArrayList<ResultSource> results = list.results;
            // Clearing the task's own field leaves resultsByKey as the only holder of the list.
            list.results = null;
            resultsByKey.put(task, results);
            // Report results in task order as long as the leading tasks have finished.
            while (cursor < ordered.size() && resultsByKey.containsKey(ordered.get(cursor))) {
                // For example, with ordered A, B, C: if C finishes first nothing is reported; when
                // A finishes A is prepared and cursor stops at B; when B finishes both B and C are
                // prepared and cursor reaches 3.
                Task candidate = ordered.get(cursor);
                ArrayList<ResultSource> candidateResults = resultsByKey.get(candidate);
                if (listener != null
                    && candidateResults != null
                    && candidateResults.size() > 0) {
                    listener.prepare(this, worker, candidateResults);
                }

                cursor++;
            }
        } else {
            // Outside Searching or outside ordered only non-merger tasks are expected, such as the
            // SimpleQueryStep or a merger source.
            if (task instanceof SortedResultMerger) {
                throw new RuntimeException();
            }
        }

        synchronized (inFlight) {
            inFlight.remove(task);
        }

        // Checked once without the lock and again under the ready lock, which takePending also
        // holds while moving tasks to inFlight, so the second check sees a consistent state.
        if (inFlight.size() == 0 && groupsByTerm.size() == 0 && ready.size() == 0) {
            synchronized (ready) {
                if (inFlight.size() == 0 && groupsByTerm.size() == 0 && ready.size() == 0) {
                    // The deconjugation step has finished, and its groups decide which searches
                    // run next.
                    if (state == SearchState.Deconjugating) {
                        if (task instanceof SimpleQueryStep) {
                            SimpleQueryStep step = (SimpleQueryStep) task;

                            // ordered and cursor start over for the search plan.
                            cursor = 0;
                            ordered.clear();
                            // One word-list search per group, only when a word list with a native
                            // index exists.
                            if (hasWordList && options != null) {
                                for (ConjugationGroup item : step.results) {
                                    addTask(new ModeSearchStep(this, item, SearchMode.List));
                                }
                            }

                            if (dictionarySearch) {
                                addMerger(null,
                                    new LookupTask(this, SearchMode2.Dictionary),
                                    new LookupTask(this, SearchMode2.Kana));
                            }

                            // keys keeps the first-seen order of each distinct EntryKey, which the
                            // HashMap alone would lose; index collects, per key, the kanji and
                            // reading searches of every group that contains that key.
                            ArrayList<EntryKey> keys = new ArrayList<EntryKey>();
                            HashMap<EntryKey, ResultBuckets> index = new HashMap<EntryKey, ResultBuckets>();
                            for (ConjugationGroup group : step.results) {
                                // One kanji and one reading search per group, shared by all of its
                                // keys, so a single search may feed several mergers.
                                ModeSearchStep kanjiSearch = new ModeSearchStep(this, group, SearchMode.Kanji);
                                ModeSearchStep readSearch = new ModeSearchStep(this, group, SearchMode.Reading);
                                for (ConjugationGroup.CandidateSet entry : group.groups) {
                                    ResultBuckets buckets;
                                    if (index.containsKey(entry.key)) {
                                        buckets = index.get(entry.key);
                                    } else {
                                        buckets = new ResultBuckets();
                                        index.put(entry.key, buckets);
                                        keys.add(entry.key);
                                    }

                                    buckets.kanjiResults.add(kanjiSearch);
                                    buckets.readingResults.add(readSearch);
                                }
                            }
                            for (int i = 0, count = keys.size(); i < count; i++) {
                                EntryKey key = keys.get(i);
                                ResultBuckets pair = index.get(key);
                                // Each key gets two mergers, kanji first and then reading, added
                                // to ordered in that order.
                                addMerger(key, pair.kanjiResults.toArray(new ListTask[pair.kanjiResults.size()]));
                                addMerger(key, pair.readingResults.toArray(new ListTask[pair.readingResults.size()]));
                            }

                            // This is the boolean field; the loop's local of the same name is out
                            // of scope here.
                            if (kanjiSearch) {
                                addTask(new KanjiSearchTask(this, ordering.toSet()));
                            }

                            if (textParse) {
                                addTask(new TextParseTask(this));
                            }

                            if (keywordSearch) {
                                addMerger(null, new KeywordSearchStep(this));
                            }

                            state = SearchState.Searching;
                        } else {
                            // Any other last task in this state breaks the expected flow and is
                            // raised as an error.
                            throw new AssertionError("wc");
                        }
                    } else if (state == SearchState.Searching) {
                        // All planned work is done, so the listener gets every collected result at
                        // once.
                        if (listener != null) {
                            listener.execute(this, worker, collectResults());
                        }

                        state = SearchState.Done;
                        long end = System.nanoTime();
                    } else {
                        throw new RuntimeException();
                    }
                }
            }
        }

        // Runs after the completion check, so when a merger's last source finishes, its
        // groupsByTerm entry is still present at that check and the session does not finish before
        // the merger runs.
        if (task instanceof ListTask && groupsByTerm.containsKey(task)) {
            ArrayList<SortedResultMerger> mergers = groupsByTerm.get(task);
            for (int i = 0, count = mergers.size(); i < count; i++) {
                SortedResultMerger merger = mergers.get(i);
                // When mergeFrom returns true, the merger is queued to run.
                if (merger.mergeFrom((ListTask) task)) {
                    synchronized (ready) {
                        ready.add(merger);
                    }
                }
            }

            groupsByTerm.remove(task);
        }

        // finishSession wakes the executor's thread only if this session is the one it is serving.
        if (ready.size() > 0) {
            executor.finishSession(this);
        }
    }

    public NativeWriter getConjugation() {
        return conjugation;
    }

    public NativeStringValue[] getTerms() {
        return chars;
    }

    public NativeOptions2 getDictionary() {
        return options;
    }

    public boolean isDeconjugated() {
        return keywordSearch;
    }

    public boolean isWildcard() {
        return wildcard;
    }

    public boolean hasKanji() {
        return kanji;
    }

    public boolean isKana() {
        return kana;
    }

    public String getText() {
        return text;
    }

    // Moves all queued tasks to the in-flight set and hands them out.
    ArrayList<Task> takePending() {
        // Holding the ready lock while moving tasks into inFlight keeps completeTask's locked
        // check from seeing them in neither set; an empty queue yields null.
        synchronized (ready) {
            if (ready.size() == 0) {
                return null;
            }

            synchronized (inFlight) {
                inFlight.addAll(ready);
            }

            ArrayList<Task> next = new ArrayList<Task>(ready);
            ready.clear();
            // The first take starts the Deconjugating state.
            if (state == SearchState.New) {
                state = SearchState.Deconjugating;
                long start = System.nanoTime();
            }

            for (int i = 0, count = next.size(); i < count; i++) {
                if (next.get(i) == null) {
                    throw new AssertionError();
                }
            }

            return next;
        }
    }

    private static class ResultBuckets {
        public final ArrayList<ModeSearchStep> kanjiResults = new ArrayList<ModeSearchStep>();
        public final ArrayList<ModeSearchStep> readingResults = new ArrayList<ModeSearchStep>();
    }
}
