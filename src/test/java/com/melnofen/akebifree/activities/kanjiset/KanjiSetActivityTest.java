/*
 * Drives the kanji set screen under Robolectric: a set holding one group is registered in the
 * shared catalog, the screen is built from the intent made for that set, and the group's test
 * button is pressed so the intent it starts can be checked. The main looper's frames are paused in
 * setUp and moved only by idle. tearDown resets the shared provider, so the registered set does
 * not reach the next test.
 */
package com.melnofen.akebifree.activities.kanjiset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import app.handwriting.ServiceProvider;
import app.kanji.set.KanjiItem;
import app.kanji.set.KanjiSet;
import app.kanji.set.KanjiSetCatalog;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.SetTesterActivity;
import stubs.engine.StandInDataFile;

/** A set's screen: its groups (title and kanji) and a group's test button. */
@RunWith(RobolectricTestRunner.class)
public class KanjiSetActivityTest {
    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        // Paused frames come only when idle advances the clock by its fixed 300 ms, so each wait
        // has an end even while views animate.
        ShadowChoreographer.setPaused(true);
    }

    @After public void tearDown() { ServiceProvider.provider.reset(); }

    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); }

    /**
     * Depth-first search from v for the first TextView whose whole text equals text, visiting
     * children in index order; it returns null when nothing matches, so a missing title makes the
     * caller's findViewById throw a NullPointerException.
     */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aGroupIsShownAndTested() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        KanjiSetCatalog catalog = ServiceProvider.getSymbols(app);
        KanjiSet set = new KanjiSet();
        set.setName("Basics");
        set.addItem(new KanjiItem("Nature", "日水")); // the group's title, then its kanji
        catalog.register(set);

        KanjiSetActivity screen = Robolectric.buildActivity(KanjiSetActivity.class,
                KanjiSetActivity.createIntentForSet(app, set)).setup().get();
        idle();
        // The title alone does not hold the button: the loop below climbs its parents until one
        // contains the test button, so the button pressed belongs to this group's card and not
        // another group's.
        View title = withText(screen.getWindow().getDecorView(), "Nature");
        View card = title;
        while (card.findViewById(R.id.kanji_group_buttons_test) == null) card = (View) card.getParent();
        card.findViewById(R.id.kanji_group_buttons_test).performClick();
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals(SetTesterActivity.class.getName(), test.getComponent().getClassName());
        // The group's kanji string is passed as a single array element, not split into one entry
        // per character.
        assertArrayEquals(new String[] { "日水" }, test.getStringArrayExtra("kanji"));
        assertEquals("Nature", test.getStringExtra("name"));
    }
}
