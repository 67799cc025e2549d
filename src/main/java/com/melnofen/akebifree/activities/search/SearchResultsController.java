/*
 * Acts as the search pipeline's result stage and draws the results list. finish builds a coloured
 * display item per ResultSource, prepare groups those items into batches with header rows, and
 * execute marks the search done. A Handler created in the constructor runs flushPending, so list
 * changes happen on that thread. startSearch drops queued batches and schedules a clear. A batch
 * whose first source is kind 1 is capped at the row setting, and its remainder appears only after
 * execute. Clicking a row records it through SelectionTracker and opens it.
 */
package com.melnofen.akebifree.activities.search;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import app.handwriting.ServiceProvider;
import app.ui.TypefaceCache;
import app.ui.view.ColorScale;
import app.ui.model.Selection;
import app.data.ref.BaseRef;
import app.lookup.EntryKey;
import app.lookup.LookupSession;
import app.lookup.ResultSource;
import app.lookup.SearchStage;
import app.lookup.SearchWorker;
import app.settings.DisplayPolicy;
import app.settings.EntryOrdering;
import app.settings.PrefStore;
import app.settings.ScriptMode;
import app.prefs.store.Prefs;
import app.util.AppUtils;
import app.util.ViewUtils;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.wordview.WordViewDock;
import com.melnofen.akebifree.views.results.ResultFactory;
import com.melnofen.akebifree.views.results.ResultItem;
import com.melnofen.akebifree.views.results.ResultsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SearchResultsController implements SearchStage, ResultsView.ResultClickListener {

    private ResultsView resultsView = null;

    private SearchActivity  activity        = null;
    private SelectionTracker selectionTracker = null;

    /**
     * finish waits on this lock until loadSettings has set searchSettings; loadSettings wakes
     * every waiter.
     */
    private final Object loadLock = new Object();

    private Drawable       highlighter  = null;
    private EntryOrdering  searchSettings = null;
    private ScriptMode     searchMode  = ScriptMode.KanaAndKanji;
    private Handler        handler      = null;
    private int            limitSetting = Prefs.autocompleteNumRows.defaultValue.intValue();
    /**
     * Supplies each source's rank as the value ColorScale normalizes in buildColorPairs.
     */
    private static ColorScale.ValueMapper<ResultSource> scoreKey = new ColorScale.ValueMapper<ResultSource>() {
        @Override
        public int map(ResultSource val) {
            return val.getRank();
        }
    };

    /**
     * Guards lastGroupId and lastGroupKey, which carry across prepare calls so a header appears
     * only when the group changes, even between batches; execute resets both.
     */
    private final Object resultsLock    = new Object();
    private int    lastGroupId = -1;
    private EntryKey lastGroupKey   = null;

    /**
     * Set by startSearch and consumed by the next flush; revealPending is set by execute and
     * consumed when the held-back rows are shown.
     */
    private boolean                    clearPending  = false;
    private boolean                    revealPending = false;
    private final ArrayList<ResultBatch> pendingBatches = new ArrayList<ResultBatch>();
    private final Runnable             flushRunnable = new Runnable() {
        @Override
        public void run() {
            flushPending();
        }
    };

    /**
     * Indexed by ResultSource.getKind() for seven kinds: 0, 1, 5 and 6 get their own colour and
     * the rest share cyan.
     */
    private int[] groupColors;

    public SearchResultsController(SearchActivity srch) {
        this.activity = srch;
        this.selectionTracker = new SelectionTracker(this.activity);
        this.resultsView = srch.getResultsView();
        this.resultsView.setResultClickListener(this);
        this.highlighter = ContextCompat.getDrawable(srch, R.drawable.result_highlighter);
        this.groupColors = new int[7];
        Arrays.fill(this.groupColors, ContextCompat.getColor(activity, R.color.cyan_accent_colour));
        this.groupColors[0] = ContextCompat.getColor(activity, R.color.orange_accent_colour);
        this.groupColors[1] = ContextCompat.getColor(activity, R.color.grey_accent_colour);
        this.groupColors[5] = ContextCompat.getColor(activity, R.color.kanjigrid_accent_colour);
        this.groupColors[6] = ContextCompat.getColor(activity, R.color.red_accent_colour);
        this.handler = new Handler();
    }

    /**
     * Returns two ints per source: at 2i the base colour blended with half-transparent white, and
     * at 2i+1 a blend of base and that tint weighted by the normalized score times 0.8. Example: a
     * score of 0.5 gives weight 0.4.
     */
    private int[] buildColorPairs(ArrayList<ResultSource> sources) {
        int count = sources.size();
        double[] scores = ColorScale.mapAndNormalize(scoreKey, sources);
        int[] pairs = new int[count * 2];

        for (int i = 0; i < count; i++) {
            ResultSource source = sources.get(i);
            int base = this.groupColors[source.getKind()];
            int tintColor = AppUtils.blendOpaque(base, 0x80FFFFFF);
            int fadedColor = AppUtils.interpolateColor(
                    base,
                    tintColor,
                    scores[i] * 0.8);

            int idx = i * 2;
            pairs[idx] = tintColor;
            pairs[idx + 1] = fadedColor;
        }
        return pairs;
    }

    /**
     * A pending clear is applied first so old and new rows never mix. Each batch adds rows up to
     * its limit, and the rest of a limited batch is held back until execute sets revealPending;
     * later batches wait behind it, so each group keeps its place.
     */
    private void flushPending() {
        synchronized (this.pendingBatches) {
            if (this.clearPending) {
                this.resultsView.clear();
                this.clearPending = false;
            }
            int count = this.pendingBatches.size();
            for (int i = 0; i < count; i++) {
                ResultBatch batch = this.pendingBatches.get(i);
                // Once a batch is held back, later batches join its tail instead of showing, so
                // their rows stay after it.
                if (this.unsentBatch != null) {
                    this.unsentBatch.results.addAll(batch.results);
                    continue;
                }
                // Returns how many rows were added under the batch's limit, which is -1 for
                // uncapped batches.
                int consumed = this.resultsView.addItemsLimited(batch.results, batch.limit);
                if (consumed < batch.results.size()) {
                    // The rows not added are kept as a sublist until execute allows them to be
                    // revealed.
                    batch.results = batch.results.subList(consumed, batch.results.size());
                    this.unsentBatch = batch;
                }
            }
            this.pendingBatches.clear();
            if (this.revealPending && this.unsentBatch != null) {
                this.resultsView.addItems(this.unsentBatch.results);
                this.unsentBatch = null;
                this.revealPending = false;
            }
        }
    }

    /**
     * A missing PrefStore keeps the current row limit and script mode. The notifyAll releases any
     * finish call looping on loadLock.
     */
    private void loadSettings() {
        this.searchSettings = ServiceProvider.getRenderer(activity);
        PrefStore settings = ServiceProvider.getLogger(activity);
        if (settings != null) {
            this.limitSetting = settings.get(Prefs.autocompleteNumRows);
            this.searchMode = settings.get(Prefs.romajiModeResults);
        }
        synchronized (loadLock) {
            loadLock.notifyAll();
        }
    }

    public void clearResults() {
        resultsView.clear();
    }

    /**
     * For each source, a header row is added when its kind or type key differs from the previous
     * source, then its payload is added if finish has set one. A cancellation returns without
     * queueing anything. Only a batch whose first source is kind 1 gets a cap: a row setting of 5
     * gives a limit of 6; every other batch gets -1.
     */
    @Override
    public void prepare(LookupSession session, SearchWorker worker,
                                  ArrayList<ResultSource> sources) {
        ArrayList<ResultItem> items = new ArrayList<ResultItem>();
        synchronized (resultsLock) {
            for (ResultSource src : sources) {
                if (worker.isCancelled()) {
                    return;
                }
                EntryKey currentType = src.getType();
                // insert a header whenever the group changes
                if (lastGroupId != src.getKind()
                        || (lastGroupKey == null ? currentType != null : !lastGroupKey.equals(currentType))) {
                    int color = AppUtils.blendOpaque(this.groupColors[src.getKind()], 0x80FFFFFF);
                    String label = src.getDescription(activity.getResources());
                    items.add(ResultFactory.createLayoutItem(activity, label, null, color, color));
                    lastGroupKey = currentType;
                    lastGroupId = src.getKind();
                }
                Object payload = src.getPayload();
                if (payload != null) {
                    items.add((ResultItem)payload);
                }
            }
        }
        ResultBatch batch = new ResultBatch();
        batch.results = items;
        batch.limit = (sources.size() > 0 && sources.get(0).getKind() == 1)
                ? this.limitSetting + 1 : -1;
        synchronized (this.pendingBatches) {
            // Checked under the same lock startSearch uses to drop batches, so a cancelled search
            // cannot queue rows after the drop.
            if (worker.isCancelled())
                return;
            this.pendingBatches.add(batch);
        }
        // Several prepare calls may each post a flush; a flush that finds nothing queued only
        // checks whether a reveal is due.
        this.handler.postDelayed(this.flushRunnable, 5L);
    }

    @Override
    public void onResultClick(Object entry) {

        // Starts from the preference default and uses the stored value when a PrefStore exists.
        DisplayPolicy closePolicy = Prefs.keyboardResultClose.defaultValue;
        PrefStore settings = ServiceProvider.getLogger(activity);
        if (settings != null) {
            closePolicy = settings.get(Prefs.keyboardResultClose);
        }
        // The keyboard is hidden for Always, or for LandscapeOnly while the word view is docked on
        // the right.
        if (closePolicy == DisplayPolicy.Always
                || (closePolicy == DisplayPolicy.LandscapeOnly
                && activity.getWordViewDock().getPlacement() == WordViewDock.Placement.Right)) {
            ViewUtils.hideKeyboardOnUiThread(activity);
        }

        Selection selection = (Selection)entry;
        ServiceProvider.provider.getStats().onSearch();

        this.selectionTracker.select(selection);
        activity.setReference(selection);
    }

    public void clearSelection() {
        this.selectionTracker.clear();
    }

    private ResultBatch unsentBatch;
    /**
     * Tells the activity about the final sources and resets grouping, so the next search opens
     * with a header. It then marks the held-back rows for reveal and swaps any queued delayed
     * flush for an immediate one.
     */
    @Override
    public synchronized void execute(LookupSession session,
                                     SearchWorker worker, ArrayList<ResultSource> sources) {

        if (this.activity != null) {
            this.activity.onResultsChanged(sources);
        }
        synchronized (this.resultsLock) {
            this.lastGroupId = -1;
            this.lastGroupKey = null;
        }
        synchronized (this.pendingBatches) {
            if (worker.isCancelled())
                return;
            this.revealPending = true;
        }
        this.handler.removeCallbacks(this.flushRunnable);
        this.handler.post(this.flushRunnable);
    }

    /**
     * Unselecting first lets the tracker record the query being left. Queued batches and any
     * held-back remainder are dropped, and the list clear is deferred to the next flush.
     */
    public void startSearch() {
        this.selectionTracker.unselect();
        synchronized (this.pendingBatches) {
            this.pendingBatches.clear();
            this.revealPending = false;
        }
        this.unsentBatch = null;
        this.clearPending = true;
        TypefaceCache.getBoldTypeface();
        loadSettings();
    }

    @Override
    public void finish(LookupSession session, SearchWorker worker,
                       ArrayList<ResultSource> sources) {
        // Reads the fields before locking; only when settings are still unset does it take
        // loadLock.
        EntryOrdering ordering = this.searchSettings;
        ScriptMode romajiMode = this.searchMode;

        if (ordering == null) {
            synchronized (this.loadLock) {
                ordering = this.searchSettings;
                romajiMode = this.searchMode;
                if (ordering == null) {
                    // settings are loaded on the UI thread
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadSettings();
                        }
                    });
                    ordering = this.searchSettings;
                    romajiMode = this.searchMode;
                    // Loops because a wait can end without loadSettings having set the renderer;
                    // an interrupt is printed and the wait repeats.
                    while (ordering == null) {
                        try {
                            this.loadLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ordering = this.searchSettings;
                        romajiMode = this.searchMode;
                    }
                }
            }
        }
        // Pairs are indexed as source i at 2i and 2i+1 in the loop below.
        int[] colorPairs = buildColorPairs(sources);

        if (worker.isCancelled()) {
            return;
        }
        int idx = 0;
        for (ResultSource src : sources) {
            if (worker.isCancelled())
                return;
            int pairIdx = idx * 2;
            int textColor = colorPairs[pairIdx];
            int highlightColor = colorPairs[pairIdx + 1];
            BaseRef ov = src.getSource();

            // The final argument marks sources of kind 6.
            src.setPayload(ResultFactory.createFrameWithText(this.activity, ov, src
              .getLabel(), romajiMode, ordering, this.highlighter,
              highlightColor, textColor, src.getKind() == 6));
            idx++;
        }
    }

    /**
     * Reloads the preferences on every call; a row setting of 0 or below means no limit.
     */
    public boolean hasDisplayLimit() {
        loadSettings();
        return this.limitSetting > 0;
    }

    /**
     * One prepare call's rows and their cap, -1 when uncapped.
     */
    private static class ResultBatch {
        List<ResultItem> results;
        int limit;
    }
}
