/*
 * Checks the kanji panel's "show words" action from the search screen. SearchActivityTest.open
 * searches "tabemono" and shows 食べ物; the test finds the popup item by its title and clicks it
 * through the shadow's listener. It then builds KanjiWordsActivity from the intent the search
 * screen started and expects its results in the order 食べる, 食べ物, 食物. The choreographer is paused so
 * the kanji panel's stroke animation does not keep posting frames.
 */
package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;

import app.handwriting.ServiceProvider;
import app.ui.SharedHolders;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.activities.search.SearchActivityTest;
import com.melnofen.akebifree.R;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KanjiWordsActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // the shared lookup threads outlive the test: stopped, the next test starts fresh ones
        SharedHolders.primary.stop();
        // Runs after SharedHolders.primary is stopped, so no lookup thread is still using the
        // session when it is dropped.
        ServiceProvider.provider.reset();
    }

    @Test
    public void theKanjiPanelShowsTheWordsHoldingItsKanji() throws Exception {
        SearchActivity search = SearchActivityTest.open("tabemono", "食べ物");
        search.getWordViewDock().getWordView().findViewById(R.id.kanjiview_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem showWords = null;
        // Matches by title text; if no item matches, showWords stays null.
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (popup.getMenu().getItem(i).getTitle().toString().equals(search.getString(R.string.kanjiview_show_words)))
                showWords = popup.getMenu().getItem(i);
        }
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(showWords);

        // The menu click only records an intent; the test checks its target and builds the
        // activity from it.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(KanjiWordsActivity.class.getName(), next.getComponent().getClassName());
        KanjiWordsActivity words = Robolectric.buildActivity(KanjiWordsActivity.class, next).setup().get();
        List<String> shown = SearchActivityTest.texts(SearchActivityTest.results(words));
        assertEquals(Arrays.asList("食べる", "食べ物", "食物"), shown);
    }
}
