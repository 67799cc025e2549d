/*
 * Tests flashcard sessions over a list of three custom words built in setUp. start() opens the
 * list screen, clicks its flashcards button, sets the order and question spinners in the dialog,
 * and builds the FlashcardActivity it starts, after destroying the previous session. idle() runs a
 * bounded number of main-looper tasks, since the answer side's views post work every frame. The
 * tests check that every order visits each card once and records answers, that hide marks a card,
 * that every question mode fills the question area, and that a restored session keeps its card and
 * side.
 */
package com.melnofen.akebifree.activities.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.data.ref.Document;
import app.data.ref.NodeBinding;
import app.dict.loader.NativeDictionary;
import app.handwriting.ServiceProvider;
import app.wordlist.WordEntry;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.ListActivity;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FlashcardActivityTest {

    WordList list;
    /**
     * Index of the test folder in the manager, sent as "gid"; the list is the folder's only list,
     * so "lid" is 0.
     */
    int gid;

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        WordListManager mgr = ServiceProvider.getConfig(RuntimeEnvironment.getApplication());
        NativeDictionary dict = ServiceProvider.provider.getSession(RuntimeEnvironment.getApplication()).getDictionary();
        WordFolder folder = new WordFolder("Folder");
        mgr.register(folder);
        list = new WordList("Cards");
        folder.add(list);
        gid = mgr.indexOfFolder(folder);
        // custom words, as the word picker makes them
        for (String[] w : new String[][] {{"水", "みず", "water"}, {"本", "ほん", "book"}, {"飲む", "のむ", "to drink"}})
            list.addItem(NodeBinding.forNode(Document.create(dict, w[0], w[1], w[2])));
    }

    @After
    public void tearDown() {
        ServiceProvider.provider.reset();
    }

    /**
     * Runs the main thread's due tasks, a bounded number: the answer's word view holds kanji tabs
     * that draw every frame while attached, so a plain idle() would never end.
     */
    static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs up to 500 tasks and stops early once the looper is idle.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) looper.runOneTask();
    }

    /**
     * Holds the most recent session so the next start() can destroy it first.
     */
    ActivityController<FlashcardActivity> last;

    /** The list screen's flashcards button, the order dialog, and the screen it starts. */
    ActivityController<FlashcardActivity> start(int order, int question) {
        // the last session's window goes first, and its animating views with it
        if (last != null) last.pause().stop().destroy();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("gid", gid).putExtra("lid", 0);
        ListActivity lists = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        lists.findViewById(R.id.list_flashcards).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.list_flashcard_ordering)).setSelection(order);
        ((Spinner) dialog.findViewById(R.id.list_flashcard_question)).setSelection(question);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ActivityController<FlashcardActivity> c = Robolectric.buildActivity(FlashcardActivity.class,
                shadowOf(lists).getNextStartedActivity()).setup();
        idle();
        // The session is kept in last before it is returned.
        return last = c;
    }

    static void click(FlashcardActivity a, int id) {
        a.getWindow().getDecorView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void eachOrderGoesThroughTheListAndRecordsAnswers() {
        for (int order = 0; order < 3; order++) {
            FlashcardActivity a = start(order, 0).get();
            Set<WordEntry> seen = new HashSet<>();
            // Each of the three cards is answered, the second with idk and the others with ikr.
            // Every answer adds 1 to the score, but only ikr adds 1 to the strength: a card at
            // score 0 and strength 0 ends at 1 and 1 after ikr, and at 1 and 0 after idk.
            for (int k = 0; k < 3; k++) {
                // Read before the answer, since answering moves the session on to the next card.
                WordEntry card = a.card;
                seen.add(card);
                int score = card.getScore(), strength = card.getStrength();
                click(a, R.id.flashcards_flip);
                click(a, k == 1 ? R.id.flashcards_idk : R.id.flashcards_ikr);
                assertEquals(score + 1, card.getScore());
                assertEquals(strength + (k == 1 ? 0 : 1), card.getStrength());
            }
            // Three different entries in three answers means no card repeated within a session in
            // this order.
            assertEquals("order " + order, 3, seen.size());
        }
        // hide takes the card out of the session and marks it
        FlashcardActivity a = start(0, 0).get();
        WordEntry hidden = a.card;
        click(a, R.id.flashcards_flip);
        click(a, R.id.flashcards_hide_word);
        assertTrue(hidden.isMarked());
    }

    @Test
    public void everyQuestionModeShowsAQuestionAndTheSessionSurvivesARestart() {
        // Runs the six question modes 0 to 5, each with order 2.
        for (int mode = 0; mode < 6; mode++) {
            FlashcardActivity a = start(2, mode).get();
            ViewGroup question = a.getWindow().getDecorView().findViewById(R.id.flashcard_content_question);
            assertTrue("mode " + mode, question.getChildCount() > 0);
        }
        ActivityController<FlashcardActivity> c = start(2, 0);
        click(c.get(), R.id.flashcards_flip);
        WordEntry card = c.get().card;
        // a restart: the state saved, the screen made anew from it (not made visible: see idle())
        Intent intent = c.get().getIntent();
        Bundle saved = new Bundle();
        // State is saved, then the old screen is taken fully down; last is cleared so start() does
        // not destroy it a second time.
        c.saveInstanceState(saved).pause().stop().destroy();
        last = null;
        ActivityController<FlashcardActivity> again = Robolectric.buildActivity(FlashcardActivity.class, intent)
                .create(saved).start().restoreInstanceState(saved).postCreate(saved).resume();
        // The restored session must hold the same WordEntry object, not an equal copy.
        assertSame(card, again.get().card);
        Bundle resaved = new Bundle();
        again.saveInstanceState(resaved);
        // Saving again from the restored screen shows the answer-side flag survived the round
        // trip.
        assertTrue("still on the answer side", resaved.getBoolean("av"));
    }
}
