/*
 * Checks that SearchHistoryActivity lists past lookups, reopens a query in SearchActivity, deletes
 * a selected entry and clears everything. The first test creates history the way a user does, by
 * searching and opening a result, and then starts the history screen on the same shared provider.
 * The second test fills the history store directly and drives the contextual action mode and the
 * clear confirmation. Both tests use SearchActivityTest's idle() and view helpers to drain the
 * main looper and read views, and tearDown stops the shared lookup threads before it resets the
 * provider.
 */
package com.melnofen.akebifree.activities;

import static com.melnofen.akebifree.activities.search.SearchActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import app.handwriting.ServiceProvider;
import app.ui.SharedHolders;
import app.history.SearchHistoryStore;
import app.lookup.Term;
import app.ui.model.Selection;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.activities.search.SearchActivityTest;


@RunWith(RobolectricTestRunner.class)
public class SearchHistoryActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        // Pauses the shadow Choreographer so that frames are not driven automatically while idle()
        // drains the looper.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // the shared lookup threads outlive the test: stopped, the next test starts fresh ones
        SharedHolders.primary.stop();
        ServiceProvider.provider.reset();
    }


    @Test
    public void openedResultIsListedAndReopensItsQuery() throws Exception {
        // SearchActivity is started with an empty intent, so it opens with no query.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup();
        idle();
        SearchActivityTest.queryView(search.get().getWindow().getDecorView()).setText("takai");
        // Only the 高い result is opened, because opening a result is what adds the history entry
        // checked below.
        for (Selection s : SearchActivityTest.results(search.get())) {
            if (s.getDisplayText().equals("高い")) search.get().getResultsView().getResultClickListener().onResultClick(s);
        }
        // Pausing and stopping the search screen moves it out of the foreground before the history
        // screen is built.
        search.pause().stop();

        SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        idle();
        ListView list = history.findViewById(R.id.search_history_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String text = SearchActivityTest.shownText(row);
        // The row shows both the typed query and the kanji of the opened word.
        assertTrue(text, text.contains("takai") && text.contains("高"));

        row.findViewById(R.id.search_history_row_main_layout).performClick();
        // Robolectric records the started intent instead of launching it, so
        // SearchActivityTest.start launches the reopened search by hand.
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity reopened = SearchActivityTest.start(next);
        assertEquals("takai", SearchActivityTest.queryView(reopened.getWindow().getDecorView()).getText().toString());
        assertTrue(SearchActivityTest.texts(SearchActivityTest.results(reopened)).contains("高い"));
    }

    @Test
    public void selectedEntriesAreDeletedAndAllCleared() throws Exception {
        SearchHistoryStore store = ServiceProvider.provider.getSession(RuntimeEnvironment.getApplication())
                .getUserData().getSettingsStore();
        // Both entries are added straight to the settings store, with null as the second argument.
        store.addHistory(new Term("mizu"), null);
        store.addHistory(new Term("hon"), null);
        SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
        idle();
        ListView list = history.findViewById(R.id.search_history_list);
        assertEquals(2, list.getAdapter().getCount());

        // A long click on row 0 starts action mode with that row selected, and the delete item is
        // then run through the activity's own callback.
        list.getAdapter().getView(0, null, list).findViewById(R.id.search_history_row_main_layout).performLongClick();
        history.actionModeCallback.onActionItemClicked(history.actionMode,
                history.actionMode.getMenu().findItem(R.id.search_history_cab_delete));
        idle();
        assertEquals(1, list.getAdapter().getCount());

        // Clear-all only takes effect after its confirmation dialog's positive button.
        history.onMenuItemClick(new RoboMenuItem(R.id.search_history_ab_clear));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
    }
}
