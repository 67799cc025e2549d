/*
 * Follows a dictionary word from search to a custom word in the selected list. The word then goes
 * through the word editor and the sense editor, where an information line is added. Each editor's
 * result is handed back by hand with receiveResult, in the reverse order of the screens that were
 * started. The test then checks both the word view's text and the card store, read again through a
 * new UserDataSession. idle() moves the paused main-looper clock 200 ms at a time so that posted
 * work and dialog results are delivered.
 */
package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.tabs.TabLayout;

import app.data.ref.Document;
import app.dict.loader.DictionarySession;
import app.dict.loader.UserDataSession;
import app.handwriting.ServiceProvider;
import app.ui.SharedHolders;
import app.ui.view.ContextMenuHelper;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.activities.search.SearchActivityTest;
import com.melnofen.akebifree.views.holo.EditableRemovableAdapter;
import com.melnofen.akebifree.views.holo.wordview.WordView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WordEditActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        SharedHolders.primary.stop();
        ServiceProvider.provider.reset();
    }

    private static void idle() {
        // Moves the clock a fixed 200 ms per call; with the choreographer paused, no frames are
        // drawn unless the clock moves, so each call does a bounded amount of work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void aSenseEditedAndSavedShowsInTheWordView() throws Exception {
        SearchActivity search = SearchActivityTest.open("mizu", "水");
        WordView wordView = search.getWordViewDock().getWordView();
        // a dictionary word is customised in the active list: it becomes a custom word
        WordListManager lists = ServiceProvider.getConfig(search);
        WordFolder folder = new WordFolder("Folder");
        lists.register(folder);
        WordList list = new WordList("List");
        folder.add(list);
        // The new list must be selected before the add button is clicked, since the add action
        // targets the active list.
        lists.setSelectedList(list);
        wordView.setReference(wordView.getCurrentWord());
        wordView.findViewById(R.id.wordview_add_to_active_list).performClick();
        wordView.findViewById(R.id.wordview_customise).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(wordView.getCurrentWord().isNotPlaceholder());

        // edit: the word editor, then its first sense
        wordView.onItemClick(new ContextMenuHelper.MenuItemSpec(R.string.wordview_edit_option, 0));
        // Keeps the request intent, which receiveResult needs later to send the editor's result
        // back to the screen that asked for it.
        ShadowActivity.IntentForResult toWord = shadowOf(search).getNextStartedActivityForResult();
        WordEditActivity wordEdit = Robolectric.buildActivity(WordEditActivity.class, toWord.intent).setup().get();
        idle();
        ListView senses = wordEdit.getWindow().getDecorView().findViewWithTag("senses");
        // Position 0 is the word's first sense.
        senses.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toSense = shadowOf(wordEdit).getNextStartedActivityForResult();
        SenseEditActivity senseEdit = Robolectric.buildActivity(SenseEditActivity.class, toSense.intent).setup().get();
        idle();

        // an information line, added on its tab and filled through its edit dialog
        TabLayout tabs = ListActivityTest.find(senseEdit.getWindow().getDecorView(), TabLayout.class);
        // Tabs are matched by their tag, and the information tab is selected before the add action
        // runs.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("informations".equals(tabs.getTabAt(i).getTag())) tabs.getTabAt(i).select();
        // A MenuBuilder stands in for the options menu, so the add item can be run by its id
        // without an action bar.
        MenuBuilder menu = new MenuBuilder(senseEdit);
        senseEdit.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.word_edit_add, 0);
        ListView infos = senseEdit.getWindow().getDecorView().findViewWithTag("informations");
        ((EditableRemovableAdapter<?>) infos.getAdapter()).onEdit(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListActivityTest.find(dialog.getWindow().getDecorView(), EditText.class).setText("used in gardens");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // back saves each screen, and each result goes to the screen that asked for it
        senseEdit.onBackPressed();
        shadowOf(wordEdit).receiveResult(toSense.intent, shadowOf(senseEdit).getResultCode(), shadowOf(senseEdit).getResultIntent());
        wordEdit.onBackPressed();
        // Only the word editor's result code is checked, while the sense editor's is passed on
        // whatever it is.
        assertEquals(Activity.RESULT_OK, shadowOf(wordEdit).getResultCode());
        shadowOf(search).receiveResult(toWord.intent, Activity.RESULT_OK, shadowOf(wordEdit).getResultIntent());
        idle();

        String shown = SearchActivityTest.shownText(wordView);
        assertTrue(shown, shown.contains("used in gardens"));
        // stored as a custom word, with the edit: read back from the user data as a new start does
        DictionarySession session = ServiceProvider.provider.getSession(search);
        // A fresh UserDataSession reads the stored user data the way a new start would, and the
        // card is looked up by the UUID of the Document that is the parent of the word's node.
        Document stored = new UserDataSession(session.getDictionary(), search).getCardStore()
                .get(((Document) wordView.getCurrentWord().getNode().getParent()).getUuid());
        // The first frame's names must hold the text typed into the information dialog.
        assertTrue(stored.getFrames().get(0).getNames().contains("used in gardens"));
    }
}
