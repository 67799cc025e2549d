/*
 * Runs SetTesterActivity on sets of kanji and checks how answers and the buttons change each
 * KanjiEntry's level, and how opening the screen applies the time-based decay and introduction.
 * Each test waits for the kanji dictionary to load, sets levels and dates on the cached entries,
 * and starts the tester with a title, one group string and its name. Strokes are drawn on the
 * handwriting pad through HandwritingPadTest helpers, and the result is read from the answer panel
 * through resultLine(). The expected changes come from the correct, incorrect and
 * committed-minimum preferences, not from fixed numbers.
 */
package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Date;

import app.handwriting.ServiceProvider;
import app.kanji.cache.KanjiEntry;
import app.kanji.cache.KanjiEntryCache;
import app.prefs.store.Prefs;
import app.settings.PrefStore;
import app.settings.Rate;
import app.settings2.SettingsStore;
import app.settings2.setting.SettingKeys;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.HandwritingView;
import com.melnofen.akebifree.views.HandwritingPadTest;
import stubs.engine.StandInDataFile;

/** The set tester: answers, no idea, skip, try again and infuse move the levels; decay on opening. */
@RunWith(RobolectricTestRunner.class)
public class SetTesterActivityTest {
    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        // The Choreographer is paused so that frame callbacks do not keep the main looper busy
        // while it is drained.
        ShadowChoreographer.setPaused(true);
    }

    @After public void tearDown() { ServiceProvider.provider.reset(); }

    @Test
    public void aRightAndAWrongAnswerMoveTheLevels() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The dictionary loads asynchronously, so getDictionary is polled until it returns a
        // value.
        HandwritingPadTest.waitFor(() -> ServiceProvider.getDictionary(app) != null);
        KanjiEntryCache cache = ServiceProvider.getDictionary(app);
        // two learned kanji; 日 was reviewed longer ago, so it is asked first
        KanjiEntry sun = cache.getOrCreate("日"), water = cache.getOrCreate("水");
        sun.setLevel(10);
        sun.setDate(new Date(System.currentTimeMillis() - 600_000));
        water.setLevel(10);
        water.setDate(new Date());
        SetTesterActivity tester = Robolectric.buildActivity(SetTesterActivity.class,
                SetTesterActivity.createIntent(app, "Test", new String[] { "日水" }, new String[] { "Test" })).setup().get();
        HandwritingPadTest.idle();
        HandwritingView pad = tester.findViewById(R.id.hwv_test);
        Button check = tester.findViewById(R.id.btn_check);
        // The step sizes are read from the preferences, so the asserts follow whatever the
        // defaults are.
        int bump = ServiceProvider.getLogger(app).get(Prefs.correctScore);
        int drop = ServiceProvider.getLogger(app).get(Prefs.incorrectScore);

        int level = sun.getLevel();
        // Four strokes outline 日 on the pad: the left side, the top and right side, the middle bar
        // and the bottom bar.
        HandwritingPadTest.stroke(pad, 30, 20, 30, 55, 30, 90);
        HandwritingPadTest.stroke(pad, 30, 20, 78, 20, 78, 90);
        HandwritingPadTest.stroke(pad, 32, 54, 76, 54);
        HandwritingPadTest.stroke(pad, 32, 88, 76, 88);
        check.performClick();
        HandwritingPadTest.idle();
        assertEquals(tester.getString(R.string.kanjitest_correct), resultLine(tester));
        assertEquals(level + bump, sun.getLevel());

        check.performClick(); // OK: the next card, 水
        HandwritingPadTest.idle();
        level = water.getLevel();
        HandwritingPadTest.stroke(pad, 54, 12, 54, 92); // one stroke: no kanji of the data has so few
        check.performClick();
        HandwritingPadTest.idle();
        assertEquals(tester.getString(R.string.kanjitest_incorrect), resultLine(tester));
        // A wrong answer lowers the level by the incorrect-score step.
        assertEquals(level - drop, water.getLevel());
    }

    @Test
    public void noIdeaTryAgainSkipAndInfuse() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        HandwritingPadTest.waitFor(() -> ServiceProvider.getDictionary(app) != null);
        KanjiEntryCache cache = ServiceProvider.getDictionary(app);
        KanjiEntry sun = cache.getOrCreate("日"), book = cache.getOrCreate("本");
        sun.setLevel(2);
        book.setLevel(0); // unlearned: only infuse asks it
        SetTesterActivity tester = Robolectric.buildActivity(SetTesterActivity.class,
                SetTesterActivity.createIntent(app, "Test", new String[] { "日本" }, new String[] { "Test" })).setup().get();
        HandwritingPadTest.idle();
        int bump = ServiceProvider.getLogger(app).get(Prefs.correctScore);
        // The committed minimum sets the level that infuse gives: an infused kanji starts at half
        // of it.
        int limit = ServiceProvider.getLogger(app).get(Prefs.committedMinimum);
        android.view.View answer = tester.findViewById(R.id.lay_answer);

        tester.findViewById(R.id.cbn_no_idea).performClick();
        assertEquals(tester.getString(R.string.kanjitest_no_idea), resultLine(tester));
        assertEquals(1, sun.getLevel()); // 2 - 4 stops at 1 unless stagnation goes to unknown
        // Try again hides the answer panel and keeps 日 as the current card.
        tester.tryAgainButton.performClick(); // the same kanji is asked again
        assertEquals(android.view.View.GONE, answer.getVisibility());
        assertEquals(sun, tester.currentCard);
        // Skip counts as correct here, raising 日 from 1 to 1 + bump.
        tester.findViewById(R.id.cbn_skip).performClick();
        assertEquals(tester.getString(R.string.kanjitest_skipped), resultLine(tester));
        assertEquals(1 + bump, sun.getLevel());

        // Infuse lifts the unlearned 本 to limit / 2 and makes it the current card with the answer
        // hidden.
        tester.infuseButton.performClick();
        assertEquals(limit / 2, book.getLevel());
        assertEquals(book, tester.currentCard);
        assertEquals(android.view.View.GONE, answer.getVisibility());
        tester.infuseButton.performClick(); // no unlearned kanji left
        // With no kanji at level 0 left, infuse disables itself.
        assertEquals(false, tester.infuseButton.isEnabled());
    }

    @Test
    public void openingTheTesterIntroducesAndDecaysPerThePreferences() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        HandwritingPadTest.waitFor(() -> ServiceProvider.getDictionary(app) != null);
        KanjiEntryCache cache = ServiceProvider.getDictionary(app);
        KanjiEntry sun = cache.getOrCreate("日"), water = cache.getOrCreate("水"), book = cache.getOrCreate("本");
        sun.setLevel(10);
        water.setLevel(0);
        book.setLevel(0);
        PrefStore prefs = ServiceProvider.getLogger(app);
        // Both rates are one per day, so whole elapsed days translate directly into steps.
        prefs.put(Prefs.stagnationRate, new Rate(1, Rate.TimeUnit.Day));
        prefs.put(Prefs.introductionRate, new Rate(1, Rate.TimeUnit.Day));
        SettingsStore settings = ServiceProvider.provider.getSession(app).getUserData().getStoreProvider();
        // One day is 86,400,000 ms.
        long day = 24 * 3600_000L;
        // Three days plus one minute since the last stagnation gives exactly three whole days, so
        // 日 drops from 10 to 7; the extra minute keeps the count at three even with a little test
        // time on top.
        settings.set(SettingKeys.kanjiTimeLastStagnated, new Date(System.currentTimeMillis() - 3 * day - 60_000));
        // One day plus one minute since the last elevation allows one introduction: 水, the first
        // unlearned kanji in "日水本", rises to limit / 2 and then loses the same 3, while 本 stays at
        // 0.
        settings.set(SettingKeys.kanjiTimeLastUnknownElevated, new Date(System.currentTimeMillis() - day - 60_000));

        Robolectric.buildActivity(SetTesterActivity.class,
                SetTesterActivity.createIntent(app, "Test", new String[] { "日水本" }, new String[] { "Test" })).setup();
        HandwritingPadTest.idle();
        int limit = prefs.get(Prefs.committedMinimum);
        assertEquals(10 - 3, sun.getLevel()); // three days of stagnation at one a day
        // one day's introduction raises the first unlearned kanji, then it decays with the rest
        assertEquals(limit / 2 - 3, water.getLevel());
        assertEquals(0, book.getLevel());
    }

    /** The big result line of the answer panel. */
    static String resultLine(SetTesterActivity tester) {
        // Child 0 of the answer panel is the TextView with the verdict, which the tests compare
        // against the correct, incorrect, no-idea and skipped strings.
        android.widget.LinearLayout answer = tester.findViewById(R.id.lay_answer);
        return ((android.widget.TextView) answer.getChildAt(0)).getText().toString();
    }
}
