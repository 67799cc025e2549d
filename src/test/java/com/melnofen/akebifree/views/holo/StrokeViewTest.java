/*
 * Loads 水 into a StrokeView built directly on the application context, outside any activity, and
 * checks that it yields one variation of four strokes.
 */
package com.melnofen.akebifree.views.holo;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.handwriting.ServiceProvider;
import stubs.engine.StandInDataFile;

@RunWith(RobolectricTestRunner.class)
public class StrokeViewTest {

    @Before public void setUp() throws Exception {
        // Installs StandInDataFile before any view is built.
        StandInDataFile.install();
    }

    @After public void tearDown() {
        // Resets ServiceProvider.provider so the next test starts without this one's state.
        ServiceProvider.provider.reset();
    }

    /** Stroke order: the kanji's stroke paths become one drawn stroke each. */
    @Test public void loadsTheStrokesOfAKanji() {
        StrokeView view = new StrokeView(RuntimeEnvironment.getApplication());
        view.setKanji("水");
        // 水 has a single variation, drawn in four strokes.
        assertEquals(1, view.getNumVariations());
        assertEquals(4, view.getNumStrokes());
    }
}
