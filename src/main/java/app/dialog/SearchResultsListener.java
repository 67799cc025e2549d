/*
 * Search stage that acts only in execute, where it posts the lookup output to the activity's UI
 * thread through a ResultsPoster. The poster rebuilds the result buttons in the held view group.
 * prepare and finish do nothing.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.lookup.LookupSession;
import app.lookup.ResultSource;
import app.lookup.SearchStage;
import app.lookup.SearchWorker;

class SearchResultsListener implements SearchStage {
    final Activity activity;
    final ViewGroup group;
    final View.OnClickListener listener;

    SearchResultsListener(Activity activity, ViewGroup group, View.OnClickListener listener) {
        this.activity = activity;
        this.group = group;
        this.listener = listener;
    }

    @Override
    public void prepare(LookupSession session, SearchWorker worker, ArrayList<ResultSource> view) {

    }

    @Override
    public void execute(LookupSession session, SearchWorker instance, ArrayList<ResultSource> output) {
        // The output list itself is handed over, and ResultsPoster keeps that same reference until
        // it runs.
        activity.runOnUiThread(new ResultsPoster(this, output));
    }

    @Override
    public void finish(LookupSession session, SearchWorker instance, ArrayList<ResultSource> view) {

    }
}
