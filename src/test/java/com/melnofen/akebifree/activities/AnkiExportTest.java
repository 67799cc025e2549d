package com.melnofen.akebifree.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.anki.model.CardListManager;
import app.anki.model.DeckConfig;
import app.dict.loader.DictionarySession;
import app.handwriting.ServiceProvider;
import app.model.ModelFactory;
import app.prefs.store.Prefs;
import app.settings.PopupMode;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.AnkiDeckSelectorView;
import com.melnofen.akebifree.views.holo.ClumpTextView;
import stubs.anki.FlashCardsProvider;
import stubs.engine.StandInDataFile;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Words, kanji, examples and lists sent from the screens to AnkiDroid (its provider stand-in). */
@RunWith(RobolectricTestRunner.class)
public class AnkiExportTest {
    private Application app;
    private FlashCardsProvider anki;

    @Before
    public void setUp() throws Exception {
        // the kanji panel animates its strokes for ever: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        StandInDataFile.install();
        app = RuntimeEnvironment.getApplication();
        // Granted to the application for every test, including withoutAnkiDroid, where no provider
        // is registered.
        shadowOf(app).grantPermissions("com.ichi2.anki.permission.READ_WRITE_DATABASE");
    }

    @After
    public void tearDown() {
        ServiceProvider.provider.reset();
    }

    @Test
    public void wordGoesToTheChosenDeckThenCountsAsDuplicateUntilTheDeckIsGone() throws Exception {
        anki = FlashCardsProvider.register();
        // The list holds entries 0 and 1. The row's last child opens deck selection, and picking
        // Default there adds the first word.
        ListActivity activity = openList(PopupMode.Full, 0, 1);
        AnkiDeckSelectorView row = showWord(activity).findViewById(R.id.wordview_anki_deck_selector_view);
        assertTrue(row.isShown());
        chooseDefaultDeck(lastChild(row));
        // The fields are checked in order: the writing with its reading in brackets, then the
        // romaji, then the glosses.
        FlashCardsProvider.Note note = anki.getNotes().get(0);
        assertEquals(FlashCardsProvider.DEFAULT_DECK_ID, note.deckId);
        assertEquals("AkebiDefaultWordNoteType", modelName(note));
        assertEquals("食べる[たべる]", note.fields[0]);
        assertEquals("taberu", note.fields[1]);
        assertTrue(note.fields[2].startsWith("to eat"));
        assertEquals("Akebi", note.tags);

        // the deck has a button of its own now; the same word again is found in AnkiDroid
        idle();
        TextView deck = (TextView) row.getChildAt(0);
        assertEquals("Default", deck.getText().toString());
        deck.performClick();
        String duplicate = app.getString(R.string.anki_add_error_duplicate_found_singular);
        // The duplicate check finishes in the background. waitFor keeps the looper moving until
        // the toast appears, and since waitFor never fails, the assertion repeats the check.
        waitFor(() -> duplicate.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(duplicate, ShadowToast.getTextOfLatestToast());
        // The duplicate tap created neither a second note nor a second note type.
        assertEquals(1, anki.getNotes().size());
        assertEquals(1, anki.getModels().size());

        // a deck deleted in AnkiDroid: a tap with another word says so, and the deck's button goes
        anki.removeDeck(FlashCardsProvider.DEFAULT_DECK_ID);
        // Shows the second word (index 1) in the same word view, so the kept deck button now
        // targets a word that is not yet in AnkiDroid.
        activity.onResultClick(activity.list.getEntry(1).getItem());
        idle();
        deck.performClick();
        String gone = app.getString(R.string.anki_add_error_deck_gone);
        waitFor(() -> gone.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(gone, ShadowToast.getTextOfLatestToast());
        // Once the missing deck's button is removed, only the select-deck button remains.
        assertEquals(1, row.getChildCount());
    }

    @Test
    public void kanjiFromTheKanjiPanel() throws Exception {
        anki = FlashCardsProvider.register();
        View word = showWord(openList(PopupMode.Full, 0));
        // The kanji panel appears only after background work, so it is waited for before its
        // options button is pressed.
        waitFor(() -> word.findViewById(R.id.wordview_kanjiview).isShown());
        word.findViewById(R.id.kanjiview_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // The send item is found by its title, and the listener Robolectric recorded for the popup
        // is called directly instead of tapping a menu row.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().equals(app.getString(R.string.anki_deck_select_send)))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
        sendFromDialog();
        FlashCardsProvider.Note note = anki.getNotes().get(0);
        assertEquals("AkebiDefaultKanjiNoteType", modelName(note));
        // The kanji note's first field is 食, the first kanji of 食べる.
        assertEquals("食", note.fields[0]);
    }

    @Test
    public void exampleFromExampleActivity() throws Exception {
        anki = FlashCardsProvider.register();
        ListActivity list = openList(PopupMode.Full, 0);
        View word = showWord(list);
        // The example rows load in the background. Tapping the first shown ClumpTextView starts
        // ExampleActivity, and the recorded intent is replayed to build it.
        waitFor(() -> find(word, ClumpTextView.class) != null);
        find(word, ClumpTextView.class).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, started).setup().get();
        // The send action runs through a menu filled by menuOf, just as in the whole-list test.
        menuOf(activity).performIdentifierAction(R.id.example_send_to_anki, 0);
        sendFromDialog();
        FlashCardsProvider.Note note = anki.getNotes().get(0);
        assertEquals("AkebiDefaultExampleNoteType", modelName(note));
        // The first field carries the reading in bracket form after the kanji, as in 食[た]べ.
        assertTrue(note.fields[0], note.fields[0].contains("食[た]べ"));
    }

    @Test
    public void wholeListFromListActivity() throws Exception {
        anki = FlashCardsProvider.register();
        ListActivity activity = openList(PopupMode.Full, 0, 1);
        // Sends the whole list: both words end up as notes, in list order.
        menuOf(activity).performIdentifierAction(R.id.list_ab_anki, 0);
        sendFromDialog();
        List<FlashCardsProvider.Note> notes = anki.getNotes();
        assertEquals(2, notes.size());
        assertEquals("食べる[たべる]", notes.get(0).fields[0]);
        assertEquals("書く[かく]", notes.get(1).fields[0]);
    }

    @Test
    public void withoutAnkiDroid() throws Exception {
        // the setting stays latent, and a deck tap in full mode says AnkiDroid can't be reached
        Robolectric.buildActivity(AkebiActivity.class).setup();
        ServiceProvider.provider.getSession(app);
        idle();
        assertEquals(PopupMode.Latent, ServiceProvider.provider.query(app, Prefs.ankiIntegration));
        AnkiDeckSelectorView row = showWord(openList(PopupMode.Full, 0)).findViewById(R.id.wordview_anki_deck_selector_view);
        // Dialogs are counted before the tap, so the test can show that no deck dialog opens and
        // only the api-null toast appears.
        int dialogs = ShadowDialog.getShownDialogs().size();
        lastChild(row).performClick();
        idle();
        assertEquals(app.getString(R.string.anki_add_error_api_null), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void integrationTurnsFullWhenAnkiDroidIsInstalled() throws Exception {
        FlashCardsProvider.register();
        Robolectric.buildActivity(AkebiActivity.class).setup();
        waitFor(() -> ServiceProvider.provider.query(app, Prefs.ankiIntegration) == PopupMode.Full);
        assertEquals(PopupMode.Full, ServiceProvider.provider.query(app, Prefs.ankiIntegration));
    }

    @Test
    public void simpleModeSharesTheWord() throws Exception {
        ResolveInfo shareTarget = new ResolveInfo();
        shareTarget.activityInfo = new ActivityInfo();
        shareTarget.activityInfo.packageName = FlashCardsProvider.PACKAGE;
        shareTarget.activityInfo.name = "IntentHandler";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), shareTarget);
        AnkiDeckSelectorView row = showWord(openList(PopupMode.Simple, 0)).findViewById(R.id.wordview_anki_deck_selector_view);
        TextView button = lastChild(row);
        // In Simple mode the last button carries the send label, and pressing it starts a share
        // intent instead of opening a deck dialog.
        assertEquals(app.getString(R.string.anki_deck_select_send), button.getText().toString());
        button.performClick();
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("食べる", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("to eat"));
    }

    @Test
    public void aDeckChainThatLoopsEndsTheWalk() {
        // The three new configs are registered with the session's deck manager 0, so each has an
        // id the others can point to.
        CardListManager decks = ServiceProvider.provider.getSession(app).getUserData().getWordStore().getManager(0);
        DeckConfig first = new DeckConfig(), second = new DeckConfig(), third = new DeckConfig();
        for (DeckConfig deck : new DeckConfig[] {first, second, third}) decks.register(deck);
        // first -> second -> third -> second: a loop that leaves out the deck the walk starts from
        first.setNextReviewTime(second.getDeckId());
        second.setNextReviewTime(third.getDeckId());
        third.setNextReviewTime(second.getDeckId());
        // resolve has to return (null here) instead of following the loop forever, and reaches
        // with a deck outside the chain must also return; the test passes only if both calls end.
        assertNull(first.resolve(null));
        first.reaches(new DeckConfig());
    }

    // A list of the dictionary's first words, opened in ListActivity, with the integration mode set
    private ListActivity openList(PopupMode mode, int... words) {
        // The integration mode is written straight into the user data source, which the list
        // screen then reads.
        DictionarySession session = ServiceProvider.provider.getSession(app);
        session.getUserData().getDataSource().put(Prefs.ankiIntegration, mode);
        // The folder is registered before its list is filled, so that indexOfFolder can give its
        // position for the intent.
        WordListManager lists = session.getUserData().getSearchLog();
        WordFolder folder = new WordFolder("Folder");
        lists.register(folder);
        WordList list = new WordList("List");
        folder.add(list);
        for (int word : words) list.addItem(ModelFactory.create(session.getDictionary(), true, word));
        // gid is the folder's index in the manager. lid 0 is the list just added, the folder's
        // only list.
        Intent intent = new Intent(app, ListActivity.class)
                .putExtra("gid", lists.indexOfFolder(folder)).putExtra("lid", 0);
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    // Taps the list's first entry, as its row in the results does, and returns the word view
    private static View showWord(ListActivity activity) {
        // Calls the result-click handler with the entry's item instead of tapping a row.
        activity.onResultClick(activity.list.getEntry(0).getItem());
        idle();
        return activity.getWordViewDock().getWordView();
    }

    // The activity's options menu, as the action bar builds it
    private static Menu menuOf(Activity activity) {
        // A PopupMenu made only for this supplies an empty Menu for onCreateOptionsMenu to fill;
        // callers then run its items with performIdentifierAction.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    // In the send dialog, the row's "select deck" button, then the Default deck
    private void sendFromDialog() throws InterruptedException {
        idle();
        // Searches the latest dialog's views for the first shown AnkiDeckSelectorView and presses
        // its last child.
        chooseDefaultDeck(lastChild(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AnkiDeckSelectorView.class)));
    }

    private void chooseDefaultDeck(TextView selectDeck) throws InterruptedException {
        selectDeck.performClick();
        idle();
        ListView decks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Default", decks.getAdapter().getItem(0));
        shadowOf(decks).performItemClick(0);
        waitFor(() -> !anki.getNotes().isEmpty());
    }

    private String modelName(FlashCardsProvider.Note note) {
        for (FlashCardsProvider.Model m : anki.getModels()) if (m.id == note.modelId) return m.name;
        return null;
    }

    private static TextView lastChild(ViewGroup row) {
        // The button the tests press is always the row's last child.
        return (TextView) row.getChildAt(row.getChildCount() - 1);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first match that is also shown. A hidden match is
        // passed over, but its children are still searched.
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static void idle() {
        // Each call moves the paused main looper by 50 ms, which lets delayed posts and frames
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    // Lets background work (the add task, the example search) end, running the main thread meanwhile
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 500 rounds of 50 ms looper time and 10 ms real sleep, about 5 s of real time.
        // It returns without failing, so callers check the condition again.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // One last step after the condition holds, so that work posted by the finished task runs.
        idle();
    }
}
