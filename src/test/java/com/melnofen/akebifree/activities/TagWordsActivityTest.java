package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import app.handwriting.ServiceProvider;
import app.ui.SharedHolders;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.activities.search.SearchActivityTest;
import com.melnofen.akebifree.views.holo.TagView;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagWordsActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        // While paused, the choreographer draws frames only when the test moves the clock, so
        // animating views cannot keep the main looper busy forever.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // the shared lookup threads outlive the test: stopped, the next test starts fresh ones
        SharedHolders.primary.stop();
        ServiceProvider.provider.reset();
    }

    /**
     * Searches the view tree depth first, checking a view before its children, so the first match
     * in child order wins. A tag matches when its text contains the given text, so "mu" matches
     * any tag whose text contains those letters. Returns null when nothing matches, including for
     * a leaf that is not a TagView.
     */
    private static TagView findTag(View view, String text) {
        if (view instanceof TagView && ((TagView) view).getText().toString().contains(text)) return (TagView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TagView found = findTag(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aTagInTheWordViewOpensItsWords() throws Exception {
        SearchActivity search = SearchActivityTest.open("nomu", "飲む");
        View wordView = search.getWordViewDock().getWordView();
        TagView tag = findTag(wordView, "mu");
        // The failure message is the word view's visible text, so a missing tag shows what was on
        // screen.
        assertNotNull(SearchActivityTest.shownText(wordView), tag);
        tag.performClick();

        // The click only records the intent in the shadow, so the test builds the target activity
        // itself from that intent.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(TagWordsActivity.class.getName(), next.getComponent().getClassName());
        TagWordsActivity words = Robolectric.buildActivity(TagWordsActivity.class, next).setup().get();
        List<String> shown = SearchActivityTest.texts(SearchActivityTest.results(words));
        // Both words are expected, in the order the results list shows them.
        assertEquals(Arrays.asList("飲む", "読む"), shown);
    }
}
