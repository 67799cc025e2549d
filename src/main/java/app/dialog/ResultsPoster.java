/*
 * Runnable that hands one batch of lookup results to WordSearchDialog.populateResultButtons,
 * capped at 10 buttons, using the activity, button group and click listener held by its
 * SearchResultsListener.
 */
package app.dialog;

import java.util.ArrayList;

import app.lookup.ResultSource;

class ResultsPoster implements Runnable {
    final SearchResultsListener outer;
    final ArrayList<ResultSource> results;

    ResultsPoster(SearchResultsListener outer, ArrayList<ResultSource> r) {
        this.outer = outer;
        this.results = r;
    }

    @Override
    public void run() {
        WordSearchDialog.populateResultButtons(outer.activity, 10, results, outer.group, outer.listener);
    }
}
