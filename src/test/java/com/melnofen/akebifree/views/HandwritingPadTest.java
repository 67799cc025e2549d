/*
 * Exercises the search screen's handwriting pad end to end: synthetic touch strokes go into
 * HandwritingView, recognition runs off the main thread, the candidate strip fills, and a pick
 * writes the kanji into the search query. waitFor bridges the background work by alternating
 * sleeps with looper idling. Both tests share drawAndPickSun and differ only in the samples
 * preference set beforehand, which storedSamples checks by reading the stored samples
 * synchronously.
 */
package com.melnofen.akebifree.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.handwriting.ServiceProvider;
import app.prefs.store.Prefs;
import app.prefs.store.SampleUploadMode;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.views.holo.AkebiSearchView;
import com.melnofen.akebifree.views.holo.PossibleKanjiViewer;
import stubs.engine.StandInDataFile;

/** The handwriting pad of the search screen, the recogniser's candidates and the samples. */
@RunWith(RobolectricTestRunner.class)
public class HandwritingPadTest {
    SearchActivity activity;

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        // the radical picker animates every frame: frames run only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        // setup() takes the activity through create, start and resume so its views exist for
        // findViewById; idle then runs what those steps posted.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
    }

    @After public void tearDown() { ServiceProvider.provider.reset(); }

    public static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); }

    /** Polls what a background thread brings about, for at most 4 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 20 ms, about 4 s; sleeping lets the worker thread progress and
        // idling runs the results it posts to the main looper. It returns quietly on timeout, so
        // the caller's next assertion is what fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Draws one stroke through the given points of the 109 x 109 grid of the stroke data. */
    public static void stroke(HandwritingView pad, int... xy) {
        Rect r = pad.getPadRect();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // Maps grid coordinates onto the pad rectangle: with a pad 218 px wide starting at
            // left 10, x = 30 gives 10 + 30 * 218 / 109 = 70.
            float x = r.left + xy[i] * r.width() / 109f, y = r.top + xy[i + 1] * r.height() / 109f;
            // Event times grow by 2 per point because i steps by 2, so each move is later than the
            // one before; the first point is the down, the rest are moves. The array must hold
            // whole x, y pairs.
            pad.onTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up lands on the last point at time t + xy.length, after the final move at t +
        // xy.length - 2.
        pad.onTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP,
                r.left + xy[xy.length - 2] * r.width() / 109f, r.top + xy[xy.length - 1] * r.height() / 109f, 0));
    }

    /** Draws 日 on the search screen's pad and picks the strip's first candidate, which must be 日. */
    static void drawAndPickSun(SearchActivity activity) throws InterruptedException {
        HandwritingView pad = activity.findViewById(R.id.search_handwriting);
        PossibleKanjiViewer strip = activity.findViewById(R.id.search_possible_kanji);
        // The four strokes of 日 in order: left side, top bar turning down the right side, middle
        // bar, bottom bar.
        stroke(pad, 30, 20, 30, 55, 30, 90);
        stroke(pad, 30, 20, 78, 20, 78, 90);
        stroke(pad, 32, 54, 76, 54);
        stroke(pad, 32, 88, 76, 88);
        // Waits for a visible first child in the strip, which is when a candidate is shown.
        waitFor(() -> strip.getChildCount() > 0 && strip.getChildAt(0).getVisibility() == View.VISIBLE);
        Button first = (Button) strip.getChildAt(0);
        assertEquals("日", first.getText().toString());
        first.performClick();
        idle();
        // A capacity of 0 in the native strokes shows the pad dropped its strokes after the pick.
        assertEquals("the pad is cleared after a pick", 0, pad.getNativeStrokes().getCapacity());
    }

    static AkebiSearchView searchView(View v) {
        // Depth-first search that returns the first AkebiSearchView in child order, or null if the
        // tree has none.
        if (v instanceof AkebiSearchView) return (AkebiSearchView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AkebiSearchView found = searchView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    int storedSamples() {
        // Calls loadInBackground directly on the test thread, so the count is read synchronously
        // without a loader manager; the cursor is closed even if getCount throws.
        Cursor c = ((androidx.loader.content.AsyncTaskLoader<Cursor>)
                ServiceProvider.getPreferences(activity).createLoader(activity)).loadInBackground();
        try { return c.getCount(); } finally { c.close(); }
    }

    @Test
    public void drawnStrokesGiveCandidatesAndAPickEntersTheQuery() throws Exception {
        drawAndPickSun(activity);
        assertEquals("日", searchView(activity.getWindow().getDecorView()).getQuery().toString());
        // the preference's default keeps samples from being stored
        assertEquals(0, storedSamples());
    }

    @Test
    public void anAcceptedCharacterStoresASample() throws Exception {
        // Setting the samples preference to OnlyOnWifi before drawing is what makes the pick store
        // a sample.
        ServiceProvider.getLogger(activity).put(Prefs.handwritingSamples, SampleUploadMode.OnlyOnWifi);
        drawAndPickSun(activity);
        // The sample is written off the main thread, so the count is polled until it reaches 1.
        waitFor(() -> storedSamples() == 1);
        assertEquals(1, storedSamples());
    }
}
