/*
 * Tests the kanji set grid. Cards are found by their exact text in a depth-first walk and selected
 * by long-pressing their nearest long-clickable ancestor. Actions then run by calling the action
 * mode callback with an item from its menu. Results are checked against the KanjiSetCatalog from
 * ServiceProvider and against the grid's views, after idling the paused main looper 300 ms. One
 * test creates, renames and fills a set, then deletes it; the other makes a set from a word list
 * through the options menu's list picker.
 */
package com.melnofen.akebifree.activities.kanjigrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.appcompat.view.menu.MenuBuilder;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.handwriting.ServiceProvider;
import app.cache.view.ModelView;
import app.dict.loader.NativeDictionary;
import app.kanji.set.KanjiSet;
import app.kanji.set.KanjiSetCatalog;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.SetEditorActivity;
import stubs.engine.StandInDataFile;

/** Kanji sets: a new set is created, edited in the set editor and deleted from the grid. */
@RunWith(RobolectricTestRunner.class)
public class KanjiGridActivityTest {
    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        ShadowChoreographer.setPaused(true);
    }

    @After public void tearDown() { ServiceProvider.provider.reset(); }

    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); }

    /**
     * Matches a TextView or any subclass whose whole text equals the given text, searching depth
     * first and returning the first match in tree order. Returns null when nothing matches.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Long-presses the card showing the title (the card is the clickable ancestor). */
    static void select(KanjiGridActivity activity, String title) {
        View v = withText(activity.findViewById(R.id.fablayout_root_scroll_view), title);
        assertNotNull("no card " + title, v);
        while (!v.isLongClickable()) v = (View) v.getParent();
        v.performLongClick();
        idle();
    }

    @Test
    public void aSetIsCreatedEditedAndDeleted() throws Exception {
        KanjiGridActivity grid = Robolectric.buildActivity(KanjiGridActivity.class).setup().get();
        idle();
        KanjiSetCatalog catalog = ServiceProvider.getSymbols(grid);
        // The new set is added at the end, so with 3 sets before, the new one is at index 3, which
        // is catalog.getSet(before).
        int before = catalog.getSetCount();
        grid.findViewById(R.id.fablayout_fab).performClick();
        idle();
        assertEquals(before + 1, catalog.getSetCount());
        String name = grid.getString(R.string.sets_new_set);

        // edit: the selection's action mode opens the set editor
        select(grid, name);
        // Calls the callback directly with the edit item from the selection's menu, as a tap on
        // that action would.
        grid.actionModeCallback.onActionItemClicked(grid.actionMode, grid.actionMode.getMenu().findItem(R.id.sets_cab_edit));
        Intent edit = shadowOf(grid).getNextStartedActivity();
        assertEquals(SetEditorActivity.class.getName(), edit.getComponent().getClassName());
        SetEditorActivity editor = Robolectric.buildActivity(SetEditorActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.txt_set_name)).setText("Verbs");
        // Adding a group gives the set its one item, and the idle that follows lets the name and
        // group reach the catalog.
        editor.findViewById(R.id.btn_add_set_group).performClick();
        idle();
        assertEquals("Verbs", catalog.getSet(before).getName());
        assertEquals(1, catalog.getSet(before).size());
        // The second idle lets the grid rebuild its cards before the new name is looked up.
        idle();
        assertNotNull("the grid shows the new name", withText(grid.findViewById(R.id.fablayout_root_scroll_view), "Verbs"));

        // delete, after confirming
        select(grid, "Verbs");
        // Delete only asks for confirmation; the set count falls only after the positive button is
        // pressed.
        grid.actionModeCallback.onActionItemClicked(grid.actionMode, grid.actionMode.getMenu().findItem(R.id.sets_cab_delete));
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(grid.getString(R.string.delete_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(before, catalog.getSetCount());
    }

    @Test
    public void aSetIsMadeFromAWordList() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        WordListManager lists = ServiceProvider.getConfig(app);
        NativeDictionary dict = ServiceProvider.getEngine(app);
        WordFolder folder = new WordFolder("Folder");
        lists.register(folder);
        WordList food = new WordList("Food");
        folder.add(food);
        food.addItem(new ModelView(dict, dict.getDictionary().addNode(1001)).getFirstEntry()); // 食べる
        food.addItem(new ModelView(dict, dict.getDictionary().addNode(1008)).getFirstEntry()); // 食べ物

        KanjiGridActivity grid = Robolectric.buildActivity(KanjiGridActivity.class).setup().get();
        idle();
        MenuBuilder menu = new MenuBuilder(grid);
        grid.onCreateOptionsMenu(menu);
        // The options item opens a dialog with an expandable picker of folders and lists.
        menu.performIdentifierAction(R.id.sets_actionbar_from_list, 0);
        idle();
        ExpandableListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.list_selector_expandable);
        int g = lists.indexOfFolder(folder);
        picker.expandGroup(g);
        idle();
        // performItemClick takes a flat position, which depends on which groups are expanded, so
        // the folder is expanded first. The folder's group index and the list's child index are
        // then packed and turned into a flat position.
        int at = picker.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, folder.indexOf(food)));
        picker.performItemClick(null, at, 0);
        idle();

        KanjiSetCatalog catalog = ServiceProvider.getSymbols(grid);
        // The set made from the list is the last one in the catalog.
        KanjiSet made = catalog.getSet(catalog.getSetCount() - 1);
        assertEquals("Food", made.getName());
        assertEquals("Food", made.getItem(0).getKanji()); // the group's title
        // The characters are sorted by code point so the check does not depend on order; 物 sorts
        // before 食.
        char[] kanji = made.getItem(0).getReading().toCharArray(); // its kanji, each once
        java.util.Arrays.sort(kanji);
        assertEquals("物食", new String(kanji));

        // its card shows a preview of its kanji
        idle();
        View card = withText(grid.findViewById(R.id.fablayout_root_scroll_view), "Food");
        while (card.findViewById(R.id.kanjigrid_preview) == null) card = (View) card.getParent();
        View preview = card.findViewById(R.id.kanjigrid_preview);
        // Requiring isShown and a nonzero size means the preview is visible and laid out.
        assertTrue(preview.isShown() && preview.getHeight() > 0 && preview.getWidth() > 0);
    }
}
