/*
 * Checks the interactive tutorial steps on several screens. Each screen is started with the "tut"
 * extra, and its TutorialOverlay, found by a fixed id, must show text equal to the HTML built from
 * the expected step's string resource. tap() draws frames until the box reports that its text has
 * stopped animating, then sends a down and an up event at one point. A test moves a tutorial on
 * either by tapping the box or by doing the action the step waits for, then idles the main looper
 * before checking the next step.
 */
package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import app.handwriting.ServiceProvider;
import app.util.AppUtils;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.lists.ListsActivity;
import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.views.TutorialOverlay;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        // the tutorial box animates every frame: frames come only when the clock moves, so idling ends
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        ServiceProvider.provider.reset();
    }

    /**
     * setClass changes and returns the caller's intent, so an intent taken from
     * getNextStartedActivity gets its class set and the tutorial flag added before the build.
     * Idling 100 ms on the paused clock runs the tasks posted during setup before any assertion.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls).putExtra("tut", true))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Compares plain strings, so only the text counts and the spans from the HTML resource are
     * ignored.
     */
    private static void assertShowsStep(Activity activity, int step) {
        TutorialOverlay box = activity.findViewById(1337);
        assertTrue(box.isShown());
        assertEquals(AppUtils.htmlFromResource(activity, step).toString(), box.getText().toString());
    }

    @Test
    public void tutorialSelectStartsTheHomeTutorialAndHandwritingTutorial() {
        // The select screen is built without the "tut" extra, because it only launches the other
        // screens.
        TutorialSelectActivity select = Robolectric.buildActivity(TutorialSelectActivity.class).setup().get();
        // getNextStartedActivity takes the intent off the queue, so the second click's intent is
        // the next one read.
        select.findViewById(R.id.btn_handwriting_tutorial).performClick();
        assertEquals(HandwritingTutorialActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        select.findViewById(R.id.btn_interactive_tutorial).performClick();
        Intent home = shadowOf(select).getNextStartedActivity();
        assertEquals(AkebiActivity.class.getName(), home.getComponent().getClassName());
        // The intent from the select screen goes through start(), which adds the tutorial flag
        // before the home screen is built.
        assertShowsStep(start(AkebiActivity.class, home), R.string.tutorial_akebi_1);
    }

    /** Lets the box's text fade in, as frames are drawn, then taps the box at (x, y). */
    private static void tap(TutorialOverlay box, float x, float y) {
        // The bitmap is sized to the box, so the box must already be laid out with a nonzero width
        // and height, which createBitmap needs.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(box.getWidth(), box.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Runs at most 60 frames of 16 ms, about one second of clock. If the text is still
        // animating after that, the tap is sent anyway.
        for (int i = 0; i < 60 && box.isTextAnimating(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            box.draw(canvas);
        }
        // Both events use down time and event time 0 at the same point, so the box gets a tap with
        // no movement.
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theHomeTutorialMovesOnWhenItsTextBoxIsTapped() {
        AkebiActivity home = start(AkebiActivity.class, new Intent());
        TutorialOverlay box = home.findViewById(1337);
        // a tap beside the box (at the top) is the wrong one
        tap(box, box.getWidth() / 2f, box.getHeight() - 2);
        assertShowsStep(home, R.string.tutorial_akebi_1_fail_1);
        tap(box, box.getWidth() / 2f, 2);
        assertShowsStep(home, R.string.tutorial_akebi_2);
    }

    @Test
    public void theListsTutorialWaitsForANewFolderThenAListInIt() {
        ListsActivity lists = start(ListsActivity.class, new Intent());
        TutorialOverlay box = lists.findViewById(1337);
        tap(box, box.getWidth() / 2f, 2);
        assertShowsStep(lists, R.string.tutorial_lists_2);
        // The floating button makes a new folder, and the 100 ms idle lets the overlay react
        // before the step is checked.
        lists.findViewById(R.id.fablayout_fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertShowsStep(lists, R.string.tutorial_lists_3);
        tap(box, box.getWidth() / 2f, 2);
        assertShowsStep(lists, R.string.tutorial_lists_4);
        // the new folder is the last card: its + makes a list in it
        java.util.ArrayList<android.view.View> adds = new java.util.ArrayList<>();
        // Collects every view whose content description equals the new-list string, in tree order,
        // so the last one found belongs to the last card.
        lists.getWindow().getDecorView().findViewsWithText(adds, lists.getString(R.string.lists_new_list), android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        adds.get(adds.size() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertShowsStep(lists, R.string.tutorial_lists_5);
    }

    @Test
    public void searchListsAndListTutorialsShowTheirFirstStep() {
        // Each start builds a new activity, and the earlier ones are not destroyed.
        assertShowsStep(start(SearchActivity.class, new Intent()), R.string.tutorial_search_1);
        assertShowsStep(start(ListsActivity.class, new Intent()), R.string.tutorial_lists_1);

        WordListManager lists = ServiceProvider.getConfig(RuntimeEnvironment.getApplication());
        WordFolder folder = new WordFolder("Folder");
        lists.register(folder);
        folder.add(new WordList("List"));
        // "lid" 0 is the only list in the folder, and "gid" is the folder's index in the manager.
        Intent list = new Intent().putExtra("gid", lists.indexOfFolder(folder)).putExtra("lid", 0);
        assertShowsStep(start(ListActivity.class, list), R.string.tutorial_list_1);
    }
}
