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
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.HandwritingView;
import com.melnofen.akebifree.views.HandwritingPadTest;
import stubs.engine.StandInDataFile;

/** The set tester: a kanji drawn is checked by the recogniser and its level moves. */
@RunWith(RobolectricTestRunner.class)
public class SetTesterActivityTest {
    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        ShadowChoreographer.setPaused(true);
    }

    @After public void tearDown() { ServiceProvider.provider.reset(); }

    @Test
    public void aRightAndAWrongAnswerMoveTheLevels() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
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
        int bump = ServiceProvider.getLogger(app).get(Prefs.correctScore);
        int drop = ServiceProvider.getLogger(app).get(Prefs.incorrectScore);

        int level = sun.getLevel();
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
        assertEquals(level - drop, water.getLevel());
    }

    /** The big result line of the answer panel. */
    static String resultLine(SetTesterActivity tester) {
        android.widget.LinearLayout answer = tester.findViewById(R.id.lay_answer);
        return ((android.widget.TextView) answer.getChildAt(0)).getText().toString();
    }
}
