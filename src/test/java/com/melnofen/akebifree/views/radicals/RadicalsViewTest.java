/*
 * Tests the search screen's radical picker and radical nicknames. tile waits for the word lookup,
 * then reads the picker's columns through the private groups field to find a tile by its text.
 * choose asserts that the tile is active and selects its radical as a tap would, and strip reads
 * the candidate kanji shown. suggestions drives the search box adapter's filter and polls for
 * rows, which is how a saved nickname is checked to be suggested.
 */
package com.melnofen.akebifree.views.radicals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import app.handwriting.ServiceProvider;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.views.holo.EditableList;
import com.melnofen.akebifree.views.holo.PossibleKanjiViewer;
import stubs.engine.StandInDataFile;

/** The radical picker of the search screen and the radicals' nicknames. */
@RunWith(RobolectricTestRunner.class)
public class RadicalsViewTest {
    SearchActivity activity;
    RadicalsView radicals;

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        // the radical picker animates every frame: frames run only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        // setup() creates, starts and resumes the activity; idle then runs what was posted before
        // the picker is looked up.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        radicals = activity.findViewById(R.id.search_radicals);
    }

    @After public void tearDown() { ServiceProvider.provider.reset(); }

    /**
     * Moves the paused clock on by 300 ms and runs every main-looper task due in that time.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); }

    /** The picker's tile of the radical, once the dictionary has loaded and the columns are built. */
    RadicalTile tile(String radical) throws Exception {
        // Polls up to 200 times 20 ms, about 4 s, for the word lookup; it doesn't fail on timeout,
        // and the search below does instead.
        for (int i = 0; i < 200 && ServiceProvider.getWordLookup(activity) == null; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        // The columns are read from the private field groups by reflection, so renaming that field
        // breaks the test with NoSuchFieldException.
        Field f = RadicalsView.class.getDeclaredField("groups");
        f.setAccessible(true);
        for (RadicalColumn column : (List<RadicalColumn>) f.get(radicals))
            for (RadicalTile t : column.items)
                if (t.getText().equals(radical)) return t;
        // Reached only when no tile in any column has that text.
        throw new AssertionError("no tile " + radical);
    }

    /** Locks the radical's tile as a tap on it does (tiles are hit-tested where onDraw has moved them). */
    void choose(String radical) throws Exception {
        // Only an active tile can be chosen, so its state is asserted first.
        assertTrue(tile(radical).isActive());
        radicals.selectRadical(radical);
        idle();
    }

    String strip() {
        PossibleKanjiViewer strip = activity.findViewById(R.id.search_possible_kanji);
        StringBuilder shown = new StringBuilder();
        // The visible buttons' texts are joined without separators, one character per kanji: 人, 食
        // and 飲 give "人食飲".
        for (int i = 0; i < strip.getChildCount(); i++)
            if (strip.getChildAt(i).getVisibility() == View.VISIBLE) shown.append(((Button) strip.getChildAt(i)).getText());
        return shown.toString();
    }

    @Test
    public void aChosenRadicalNarrowsTheKanji() throws Exception {
        choose("人");
        // The kanji holding 人, in strip order.
        assertEquals("人食飲", strip());
        assertTrue("a radical no kanji holds with 人 is disabled", !tile("木").isActive());
        // Adding 欠 leaves only the kanji that holds both radicals.
        choose("欠");
        assertEquals("飲", strip());
        radicals.stop(); // as after a pick: every tile unlocked
        idle();
        // With no radical locked, the strip is empty and the disabled tiles become active again.
        assertEquals("", strip());
        assertTrue(tile("木").isActive());
    }

    /** What the search box's adapter suggests for typed text, as shown. */
    String suggestions(String typed) throws Exception {
        AutoCompleteTextView box = activity.getCharacterView().getActualEditText();
        ListAdapter adapter = box.getAdapter();
        ((android.widget.Filterable) adapter).getFilter().filter(typed);
        for (int i = 0; i < 200 && adapter.getCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++)
            shown.append(((TextView) adapter.getView(i, null, box.getRootView().findViewById(android.R.id.content))).getText()).append('|');
        return shown.toString();
    }

    @Test
    public void aNicknameIsSavedAndSuggested() throws Exception {
        // Before any nickname exists, the reading nomu suggests 飲 first.
        assertTrue(suggestions("nomu").startsWith("飲|")); // kanji of the words read のむ
        tile("人").showNicknames(activity); // what a long press on the tile does
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // the help button beside the heading: a plain title and the help text without markup
        ViewGroup header = (ViewGroup) find(dialog.getWindow().getDecorView(), EditableList.class).getParent();
        find(header, ImageView.class).performClick();
        idle();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.help_radical_nicknames), shadowOf(help).getTitle().toString());
        String text = ((TextView) find(help.getWindow().getDecorView().findViewById(android.R.id.custom), TextView.class)).getText().toString();
        // The help text must be rendered, with no tags left in it.
        assertTrue(text, text.startsWith("Give a radical") && !text.contains("<"));
        // Dismisses the help so the nickname dialog is used next.
        help.dismiss();
        EditableList editor = find(dialog.getWindow().getDecorView(), EditableList.class);
        // The add button creates an entry whose EditText receives the nickname.
        editor.getAddButton().performClick();
        idle();
        find(editor, EditText.class).setText("person");
        // The neutral button saves the nicknames.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The typed nickname is suggested as the select prompt followed by 人.
        assertEquals(activity.getString(R.string.rh2pk_select) + "人|", suggestions("person"));
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Returns v itself if it has the type, else the first match depth-first in child order, or
        // null.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
