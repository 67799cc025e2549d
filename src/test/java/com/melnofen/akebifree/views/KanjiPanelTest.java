/*
 * Checks the search screen's kanji panel for 日: the readings and meanings it shows, the stroke
 * order, detail and decomposition dialogs from its options menu, the knowledge-level buttons, and
 * the info cells' copy and pin dialog. setUp waits first for the dictionary and then for the panel
 * to show a reading, since both fill in the background. texts flattens a view tree into visible
 * labels so assertions can match whole labels. choose drives the options menu, and find locates
 * views inside dialogs.
 */
package com.melnofen.akebifree.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.handwriting.ServiceProvider;
import app.kanji.cache.KanjiEntry;
import app.prefs.store.Prefs;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.views.holo.DecompositionView;
import com.melnofen.akebifree.views.holo.KanjiView;
import com.melnofen.akebifree.views.holo.StrokeView;
import stubs.engine.StandInDataFile;

/** The kanji panel on the search screen: its menu, its dialogs, its info cells and knowledge buttons. */
@RunWith(RobolectricTestRunner.class)
public class KanjiPanelTest {
    SearchActivity activity;
    KanjiView panel;

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        HandwritingPadTest.idle();
        // The dictionary comes up in the background, and getOrCreate below needs it.
        HandwritingPadTest.waitFor(() -> ServiceProvider.getDictionary(activity) != null);
        // as the search screen does for a query that is one kanji
        panel = activity.findViewById(R.id.search_kanji);
        panel.setKanji(ServiceProvider.getDictionary(activity).getOrCreate("日"));
        // The panel fills asynchronously; once the reading ニチ shows, it has bound 日.
        HandwritingPadTest.waitFor(() -> texts(panel).contains("ニチ"));
    }

    @After public void tearDown() { ServiceProvider.provider.reset(); }

    /**
     * Depth-first, each visible TextView (buttons included) adds its text plus a "|", and a view
     * that isn't VISIBLE drops its whole subtree. Labels A and B side by side give "A|B|", so a
     * check on "X|" matches a whole label ending in X.
     */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void thePanelShowsTheKanjisReadingsAndMeanings() {
        String shown = texts(panel);
        assertTrue(shown, shown.contains("ニチ") && shown.contains("ジツ") && shown.contains("ひ"));
        assertTrue(shown, shown.contains("day; sun; Japan"));
        // The radicals heading and 日 are separate labels that follow each other.
        assertTrue(shown, shown.contains(activity.getString(R.string.kanji_info_radicals) + "|日|"));
    }

    /** Picks the item titled with the string title from the panel's options menu. */
    void choose(int title) {
        // Opens the popup, then matches items by title against the same string resource, so item
        // ids and order don't matter; if several match, the last one wins. The listener is invoked
        // directly through the shadow instead of clicking a menu row.
        panel.findViewById(R.id.kanjiview_options).performClick();
        HandwritingPadTest.idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem item = null;
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (menu.getMenu().getItem(i).getTitle().toString().equals(activity.getString(title)))
                item = menu.getMenu().getItem(i);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        HandwritingPadTest.idle();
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

    @Test
    public void strokeOrderShowsTheKanjisStrokes() {
        choose(R.string.kanjiview_show_kanjivg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        StrokeView strokes = dialog.findViewById(R.id.stroke_view);
        // 日 is drawn in four strokes.
        assertEquals(4, strokes.getNumStrokes());
    }

    @Test
    public void moreDetailsAndTheDecompositionOfAKanji() throws Exception {
        panel.setKanji(ServiceProvider.getDictionary(activity).getOrCreate("語"));
        // Waits until the panel shows ゴ, meaning it has rebound to 語, before menus are opened on
        // it.
        HandwritingPadTest.waitFor(() -> texts(panel).contains("ゴ"));
        choose(R.string.kanjiview_show_detail);
        // The detail dialog must show a meaning of 語 and its reading かた.る.
        String details = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(details, details.contains("word; language") && details.contains("かた.る"));

        choose(R.string.kanjiview_show_decomposition);
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DecompositionView tree = find(shown, DecompositionView.class);
        KanjiView part = find(shown, KanjiView.class);
        // The embedded kanji panel stays hidden until a node of the tree is tapped.
        assertEquals(View.GONE, part.getVisibility());
        // the root circle, 語 itself, sits at the top centre of the tree; its components below it
        float x = tree.getWidth() / 2f, y = 32 * activity.getResources().getDisplayMetrics().density;
        // A down and an up at the same point make a tap on the root node; the embedded panel then
        // fills in the background, hence the wait.
        tree.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        tree.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        HandwritingPadTest.waitFor(() -> texts(part).contains("ゴ"));
    }

    @Test
    public void knowledgeButtonsSetTheLevel() {
        KanjiEntry sun = ServiceProvider.getDictionary(activity).getOrCreate("日");
        // Starts from level 5 so the buttons have a level to change; idle runs whatever the change
        // posted.
        sun.setLevel(5);
        HandwritingPadTest.idle();
        // The committed button sets the level to the committedMinimum preference, which the test
        // reads rather than hard-codes.
        int committed = ServiceProvider.getLogger(activity).get(Prefs.committedMinimum);
        panel.findViewById(R.id.kanjiview_set_comitted).performClick();
        assertEquals(committed, sun.getLevel());
        panel.findViewById(R.id.kanjiview_set_half).performClick();
        // Half rounds up: a minimum of 5 gives (5 + 1) / 2 = 3, and a minimum of 4 gives 2.
        assertEquals((committed + 1) / 2, sun.getLevel());
        panel.findViewById(R.id.kanjiview_set_unknown).performClick();
        assertEquals(0, sun.getLevel());
    }

    @Test
    public void anInfoCellOpensItsDetailToCopyAndPin() {
        ViewGroup cells = panel.findViewById(R.id.info_grid_view_main);
        View cell = cells.getChildAt(0);
        // The cell's name is its first visible label, the text before the first "|".
        String name = texts(cell).split("\\|")[0];
        cell.performClick();
        HandwritingPadTest.idle();
        AlertDialog detail = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(detail.getWindow().getDecorView()).contains(name));
        // The negative button is the copy action.
        detail.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // copy
        HandwritingPadTest.idle();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must equal a whole label of the cell, hence the trailing "|".
        assertTrue(texts(cell).contains(clip.getPrimaryClip().getItemAt(0).getText() + "|"));

        // the panel shows only the pinned infos: unpinning drops the cell, pinning brings it back
        cell.performClick();
        HandwritingPadTest.idle();
        View pin = ShadowDialog.getLatestDialog().findViewById(R.id.basic_info_detail_dialog_toggle_pinned);
        pin.performClick();
        HandwritingPadTest.idle();
        // Once unpinned, the cell's name is no longer a visible label in the grid.
        assertFalse(texts(cells).contains(name + "|"));
        pin.performClick();
        HandwritingPadTest.idle();
        assertTrue(texts(cells).contains(name + "|"));
    }
}
