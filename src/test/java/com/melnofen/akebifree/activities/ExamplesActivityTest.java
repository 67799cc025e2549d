/*
 * Opens ExamplesActivity for the first search result for 水 and waits for its example list to load
 * in the background. The word is passed as two single-element arrays built from the result's
 * ChildRef: element ids under "elementid" and reading flags under "elementisreading", matched by
 * index. The test then expects exactly one example showing both the Japanese sentence and its
 * English translation.
 */
package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melnofen.akebifree.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.view.ChildRef;
import app.handwriting.ServiceProvider;
import app.lookup.LookupSessionTest;
import app.ui.SharedHolders;
import stubs.engine.StandInDataFile;

@RunWith(RobolectricTestRunner.class)
public class ExamplesActivityTest {

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
    }

    @After public void tearDown() {
        // SharedHolders.primary is started for null before the provider reset, so it keeps nothing
        // from this test's session.
        SharedHolders.primary.startFor(null);
        ServiceProvider.provider.reset();
    }

    /** The examples of a word found by search, opened as the word view's examples button does. */
    @Test public void showsTheExamplesOfAWord() throws Exception {
        // LookupSessionTest.results searches the session; the first result's leaf is cast to
        // ChildRef, whose status gives the element id and the reading flag.
        ChildRef water = (ChildRef) LookupSessionTest.results(
                ServiceProvider.provider.getSession(RuntimeEnvironment.getApplication()), "水").get(0).getSource().getLeaf();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamplesActivity.class);
        intent.putExtra("elementid", new long[] { water.getStatus().getLeft() });
        intent.putExtra("elementisreading", new boolean[] { water.getStatus().isEmpty() });
        ExamplesActivity activity = Robolectric.buildActivity(ExamplesActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.listview_examples);
        // The adapter is set only once the example search ends: up to 100 rounds of 50 ms sleep
        // plus main-looper idling, about 5 s.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(list.getAdapter());
        assertEquals(1, list.getAdapter().getCount());
        String shown = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
        assertTrue(shown, shown.contains("水を飲む") && shown.contains("I drink water."));
    }
}
