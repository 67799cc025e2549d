/*
 * Exercises the word view the search screen shows for a word: title lines, definitions and info,
 * alternate writings and links, per-kanji tabs, speech, conjugation table, examples, the active
 * word list section, and the copy and find-containing menu items. Each test opens the word through
 * SearchActivityTest.open and reads back visible text with SearchActivityTest.shownText. It idles
 * the main looper after actions whose effects are posted. Links are followed by calling a
 * ClickableSpan directly, and dialogs and started activities are picked up from Robolectric's
 * records.
 */
package com.melnofen.akebifree.views.holo.wordview;

import static com.melnofen.akebifree.activities.search.SearchActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowTextToSpeech;

import app.handwriting.ServiceProvider;
import app.prefs.store.Prefs;
import app.settings.ScriptMode;
import app.ui.SharedHolders;
import app.ui.view.ContextMenuHelper;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.ExampleActivity;
import com.melnofen.akebifree.activities.ExamplesActivity;
import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.activities.search.SearchActivityTest;
import com.melnofen.akebifree.views.holo.tabs.AnimatedTabs;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WordViewTest {

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        // Frames run only as the looper clock is moved on, so animations advance only with idle.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // the shared lookup threads outlive the test: stopped, the next test starts fresh ones
        SharedHolders.primary.stop();
        ServiceProvider.provider.reset();
    }


    /** Clicks the first link (a clickable span) in a text view under view. */
    private static boolean clickLink(View view) {
        // Only a TextView whose text is Spanned can carry links; its first ClickableSpan is
        // clicked with the view as the widget argument.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
            if (links.length > 0) {
                links[0].onClick(view);
                return true;
            }
        }
        // Depth-first over the children; the search stops at the first click, so at most one link
        // is followed and false means none was found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickLink(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    private static String text(View wordView, int id) {
        // Trimmed text of the view with that id; the view must be a TextView or the cast fails.
        return ((TextView) wordView.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void titleLinesDefinitionNotesAndWordInfoShow() throws Exception {
        // The title mode is set before the word opens so the romaji line gets filled.
        ServiceProvider.getLogger(RuntimeEnvironment.getApplication()).put(Prefs.romajiModeWordTitle, ScriptMode.RomanjiKanaAndKanji);
        View wordView = SearchActivityTest.open("taberu", "食べる").getWordViewDock().getWordView();
        assertEquals("食べる", text(wordView, R.id.wordview_kanji));
        assertEquals("たべる", text(wordView, R.id.wordview_kana));
        assertEquals("taberu", text(wordView, R.id.wordview_romaji));
        String definitions = SearchActivityTest.shownText(wordView.findViewById(R.id.wordview_definitions));
        // The note follows its definition on the next line.
        assertTrue(definitions, definitions.contains("to live on (e.g. a salary)\ncolloquial in the second sense"));
        String info = SearchActivityTest.shownText(wordView.findViewById(R.id.wordview_word_info));
        assertTrue(info, info.contains("JMdict entry 1001") && info.contains("common word, JLPT N5"));
        // one writing, one reading: no alternate forms
        assertEquals(View.GONE, wordView.findViewById(R.id.wordview_synonyms).getVisibility());
    }

    @Test
    public void alternateWritingsAndLinksOpenTheirWords() throws Exception {
        WordView wordView = SearchActivityTest.open("tabemono", "食べ物").getWordViewDock().getWordView();
        // Alternate writings are joined with ", ".
        assertEquals("食べ物, 食物", text(wordView, R.id.wordview_alternate_writings));
        // しょくもつ is read only for 食物
        assertEquals(View.GONE, wordView.findViewById(R.id.wordview_alternate_readings).getVisibility());
        // Following the 食物 link rebinds the same view to that word, which then shows both readings
        // because しょくもつ belongs to it.
        assertTrue(clickLink(wordView.findViewById(R.id.wordview_alternate_writings)));
        assertEquals("食物", wordView.getCurrentWord().getDisplayText());
        assertEquals("たべもの, しょくもつ", text(wordView, R.id.wordview_alternate_readings));

        // the definitions' "see also" link to 飲み物 opens it in a dialog
        String definitions = SearchActivityTest.shownText(wordView.findViewById(R.id.wordview_layout_definitions));
        // Only the "See also:" heading shows, since the word has no antonyms.
        assertTrue(definitions, definitions.contains("See also:") && !definitions.contains("Antonyms:"));
        assertTrue(clickLink(wordView.findViewById(R.id.wordview_layout_definitions)));
        idle();
        // The linked word opens in a dialog showing its writing and meaning.
        String shown = SearchActivityTest.shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("飲み物") && shown.contains("drink; beverage"));
    }

    @Test
    public void eachKanjiHasATabShowingItsPanel() throws Exception {
        WordView wordView = SearchActivityTest.open("tabemono", "食べ物").getWordViewDock().getWordView();
        AnimatedTabs tabs = wordView.findViewById(R.id.wordview_kanji_tabs);
        // One tab per kanji of 食べ物: 食 at index 0, 物 at index 1.
        assertEquals(2, tabs.getTabCount());
        assertEquals("物", tabs.getTab(1).getTitle());
        View panel = wordView.findViewById(R.id.wordview_kanjiview);
        // The first tab is selected from the start, so the panel shows 食.
        assertTrue(SearchActivityTest.shownText(panel).contains("eat; food"));
        tabs.selectTab(1, true);
        // The panel rebinds to 物 only after an idle.
        idle();
        String shown = SearchActivityTest.shownText(panel);
        assertTrue(shown, shown.contains("thing; object"));
    }

    @Test
    public void theMenuSpeaksTheWord() throws Exception {
        WordView wordView = SearchActivityTest.open("taberu", "食べる").getWordViewDock().getWordView();
        wordView.onItemClick(new ContextMenuHelper.MenuItemSpec(R.string.wordview_speak_option, 0));
        // Robolectric keeps the last TextToSpeech created, which the speak action has just made.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // the engine reports it is ready (a real one binds its service first): the waiting word is spoken
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Once init succeeds, the word's kana is spoken with the Japanese locale.
        assertEquals(Locale.JAPAN, shadowOf(tts).getCurrentLanguage());
        assertEquals("たべる", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void conjugationTableShowsTheVerbsForms() throws Exception {
        SearchActivity search = SearchActivityTest.open("nomu", "飲む");
        ViewGroup grid = search.getWordViewDock().getWordView().findViewById(R.id.wordview_conjugations_info);
        // the word view shows the pinned forms only (the past is not pinned); "View all" shows every one
        String pinned = SearchActivityTest.shownText(grid);
        // The polite form shows but the past does not.
        assertTrue(pinned, pinned.contains("飲みます") && !pinned.contains("飲んだ"));
        search.getWordViewDock().getWordView().findViewById(R.id.wordview_show_all_conjugations).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String table = SearchActivityTest.shownText(dialog.getWindow().getDecorView());
        // The full table holds both the negative and the past.
        assertTrue(table, table.contains("飲まない") && table.contains("飲んだ"));
    }

    @Test
    public void examplesShowAndOpen() throws Exception {
        SearchActivity search = SearchActivityTest.open("mizu", "水");
        // An extra idle lets the examples section fill before it is read.
        idle();
        View wordView = search.getWordViewDock().getWordView();
        String shown = SearchActivityTest.shownText(wordView.findViewById(R.id.wordview_examples));
        assertTrue(shown, shown.contains("水を飲む。") && shown.contains("I drink water."));

        wordView.findViewById(R.id.wordview_show_all_examples).performClick();
        // The intent is recorded, not launched; the test builds ExamplesActivity from it so the
        // activity gets its extras.
        Intent all = shadowOf(search).getNextStartedActivity();
        assertEquals(ExamplesActivity.class.getName(), all.getComponent().getClassName());
        Activity examples = Robolectric.buildActivity(ExamplesActivity.class, all).setup().get();
        idle();
        ListView list = examples.findViewById(R.id.listview_examples);
        assertEquals(1, list.getAdapter().getCount());

        // The adapter builds the row and the row is clicked directly, so the row's own click
        // handling is what starts ExampleActivity.
        list.getAdapter().getView(0, null, list).performClick();
        Intent one = shadowOf(examples).getNextStartedActivity();
        assertEquals(ExampleActivity.class.getName(), one.getComponent().getClassName());
        Activity example = Robolectric.buildActivity(ExampleActivity.class, one).setup().get();
        idle();
        String text = SearchActivityTest.shownText(example.getWindow().getDecorView());
        assertTrue(text, text.contains("I drink water."));
    }

    @Test
    public void theListsSectionAddsToAndRemovesFromTheActiveList() throws Exception {
        SearchActivity search = SearchActivityTest.open("hon", "本");
        WordView wordView = search.getWordViewDock().getWordView();
        // no active list: only the message shows
        assertEquals(search.getString(R.string.wordview_no_active_list), text(wordView, R.id.wordview_no_active_list));
        assertFalse(wordView.findViewById(R.id.wordview_add_to_active_list).isShown());
        assertFalse(wordView.findViewById(R.id.wordview_customise).isShown());
        // an active list, as the lists screen makes one
        WordListManager lists = ServiceProvider.getConfig(search);
        WordFolder folder = new WordFolder("Folder");
        lists.register(folder);
        WordList list = new WordList("List");
        folder.add(list);
        lists.setSelectedList(list);
        // Rebinding the current word refreshes the lists section against the new active list.
        wordView.setReference(wordView.getCurrentWord());
        Button add = wordView.findViewById(R.id.wordview_add_to_active_list);
        // The add button toggles: the first click adds the word and relabels the button, the
        // second click removes it.
        add.performClick();
        assertEquals(search.getString(R.string.wordview_in_active_list), add.getText().toString());
        assertTrue(list.indexOfItem(wordView.getCurrentWord()) != -1);
        add.performClick();
        assertEquals(search.getString(R.string.wordview_not_in_active_list), add.getText().toString());
        assertEquals(-1, list.indexOfItem(wordView.getCurrentWord()));
        // not in the list: no message, and nothing to customise
        assertFalse(wordView.findViewById(R.id.wordview_no_active_list).isShown());
        assertFalse(wordView.findViewById(R.id.wordview_customise).isShown());
    }

    @Test
    public void theMenuCopiesTheWordAndFindsWordsContainingIt() throws Exception {
        SearchActivity search = SearchActivityTest.open("nihon", "日本");
        WordView wordView = search.getWordViewDock().getWordView();
        // Copy puts the word's written form on the clipboard.
        wordView.onItemClick(new ContextMenuHelper.MenuItemSpec(R.string.wordview_copy_option, 0));
        ClipboardManager clipboard = (ClipboardManager) search.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("日本", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        wordView.onItemClick(new ContextMenuHelper.MenuItemSpec(R.string.wordview_find_containing_option, 0));
        // Find containing runs a search whose results include 日本語.
        List<String> shown = SearchActivityTest.texts(SearchActivityTest.results(search));
        assertTrue(shown.toString(), shown.contains("日本語"));
    }
}
