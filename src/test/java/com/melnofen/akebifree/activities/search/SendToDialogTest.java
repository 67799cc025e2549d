/*
 * Drives the search screen's send-to dialog in a Robolectric activity. One test opens it from the
 * word view's menu and send button to share and copy. The other opens it from the kanji panel's
 * menu to append the shown kanji to a kanji set item. Each test reaches the dialog through
 * ShadowDialog.getLatestDialog after idling the main looper, then reads the outcome from the
 * started intent, the clipboard or the item.
 */
package com.melnofen.akebifree.activities.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import app.handwriting.ServiceProvider;
import app.kanji.set.KanjiItem;
import app.kanji.set.KanjiSet;
import app.ui.SharedHolders;
import app.ui.view.ContextMenuHelper;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.KanjiView;
import com.melnofen.akebifree.views.holo.wordview.WordView;

import java.time.Duration;

/** The send-to dialog from the word view and from the kanji panel: share, copy, append to a kanji set item. */
@RunWith(RobolectricTestRunner.class)
public class SendToDialogTest {

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        // With the Choreographer paused, frame callbacks run only when idle moves the looper clock
        // on, so no animation can run ahead of the test's steps.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Stops SharedHolders.primary so the next test starts with fresh lookup threads, then
        // resets ServiceProvider.provider between tests.
        SharedHolders.primary.stop();
        ServiceProvider.provider.reset();
    }

    static void idle() {
        // Runs every main-looper task due within the next 100 ms of the paused clock; it follows
        // each action whose effect is posted rather than done at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void wordIsSharedAndCopied() throws Exception {
        SearchActivity search = SearchActivityTest.open("nomu", "飲む");
        WordView wordView = search.getWordViewDock().getWordView();

        // the menu's "send" opens on the share tab; sharing the translation goes through a chooser
        wordView.onItemClick(new ContextMenuHelper.MenuItemSpec(R.string.wordview_send_option, 0));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sendto_share_translation).performClick();
        // The share action also dismisses the dialog.
        assertFalse(dialog.isShowing());
        // Robolectric records the started intent instead of launching it; the chooser carries the
        // ACTION_SEND intent under EXTRA_INTENT.
        Intent chooser = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("to drink"));

        // the send button's dialog copies the kana
        wordView.findViewById(R.id.word_view_sendto_button).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.sendto_copy_kana).performClick();
        ClipboardManager clipboard = (ClipboardManager) search.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("のむ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void kanjiIsAppendedToAKanjiSetItem() throws Exception {
        SearchActivity search = SearchActivityTest.start(new Intent());
        KanjiSet set = new KanjiSet();
        set.setName("Basics");
        KanjiItem item = new KanjiItem("Nature", "水");
        set.addItem(item);
        ServiceProvider.getSymbols(search).register(set);
        // The newly registered set is taken to be the last group: with two sets already present
        // the count becomes 3 and gid is 2.
        int gid = ServiceProvider.getSymbols(search).getSetCount() - 1;
        KanjiView panel = search.findViewById(R.id.search_kanji);
        panel.setKanji(ServiceProvider.getDictionary(search).getOrCreate("日"));
        idle();

        panel.onItemClick(new ContextMenuHelper.MenuItemSpec(R.string.kanjiview_add_to, 0));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ExpandableListView sets = dialog.findViewById(R.id.sendto_sets_expandable);
        // A child has a flat list position only while its group is expanded, so expandGroup must
        // come first; the packed position of child 0 in group gid is then turned into that flat
        // position for the click.
        sets.expandGroup(gid);
        sets.performItemClick(null, sets.getFlatListPosition(ExpandableListView.getPackedPositionForChild(gid, 0)), 0);
        assertFalse(dialog.isShowing());
        // the item's kanji, each once (their order is not kept)
        String kanji = item.getReading();
        assertTrue(kanji, kanji.length() == 2 && kanji.contains("水") && kanji.contains("日"));
    }
}
