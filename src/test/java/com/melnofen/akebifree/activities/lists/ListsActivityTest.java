/*
 * Exercises the lists screen through its word list manager: making a folder and a list, opening a
 * list, and deleting, renaming, activating and testing through the contextual action mode. Both
 * tests read the manager from the shared provider, which tearDown resets. They rely on new folders
 * and lists appearing last, so the last views found by the search helpers belong to them. Each UI
 * step is followed by idle so posted work runs before the next check, and each dialog is taken as
 * the latest one shown.
 */
package com.melnofen.akebifree.activities.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.handwriting.ServiceProvider;
import app.wordlist.WordListManager;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.ListActivity;

@RunWith(RobolectricTestRunner.class)
public class ListsActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
    }

    @After
    public void tearDown() {
        ServiceProvider.provider.reset();
    }

    static void idle() {
        // Runs only the work already due on the main looper, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void folderAndListAreMadeOpenedAndDeleted() {
        ListsActivity activity = Robolectric.buildActivity(ListsActivity.class).setup().get();
        idle();
        WordListManager mgr = ServiceProvider.getConfig(activity);
        // The count before the new folder is made, so the new folder's zero-based index equals
        // folders, whatever folders already exist.
        int folders = mgr.getFolderCount();

        // the add button makes a folder, its "+" a list in it
        activity.findViewById(R.id.fablayout_fab).performClick();
        idle();
        assertEquals(folders + 1, mgr.getFolderCount());
        View card = activity.findViewById(R.id.fablayout_root_scroll_view);
        // Every folder header's add button is collected; the last one belongs to the folder just
        // made.
        View[] adds = all(card, R.id.lists_folder_header_add);
        adds[adds.length - 1].performClick();
        idle();
        assertEquals(1, mgr.getFolder(folders).size());
        View[] rows = all(card, R.id.lists_list_row_title);
        TextView row = (TextView) rows[rows.length - 1];
        // The row shows the plural string filled with the list's name and its word count, 0 for a
        // new list.
        assertEquals(activity.getString(R.string.lists_list_row_title_plural,
                mgr.getFolder(folders).get(0).getName(), 0), row.getText().toString());

        // a tap opens the list
        ((View) row.getParent()).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), next.getComponent().getClassName());
        // gid carries the folder index and lid the list index inside it; the -1 defaults make a
        // missing extra fail the check.
        assertEquals(folders, next.getIntExtra("gid", -1));
        assertEquals(0, next.getIntExtra("lid", -1));

        // a long press selects; the action mode deletes after the confirmation
        ((View) row.getParent()).performLongClick();
        idle();
        // With a single list selected, the action mode shows its edit item.
        assertTrue(activity.actionMode.getMenu().findItem(R.id.lists_cab_edit).isVisible());
        activity.actionMode.getMenu().performIdentifierAction(R.id.lists_cab_delete, 0);
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, mgr.getFolder(folders).size());
        // Confirming the delete also ends the action mode, which leaves the activity's field null.
        assertNull(activity.actionMode);
    }

    @Test
    public void actionModeEditsAListAndAFolderAndStartsFlashcardsOnTheSelectedLists() {
        WordListManager mgr = ServiceProvider.getConfig(org.robolectric.RuntimeEnvironment.getApplication());
        app.wordlist.WordFolder folder = new app.wordlist.WordFolder("Folder");
        mgr.register(folder);
        folder.add(new app.wordlist.WordList("A"));
        folder.add(new app.wordlist.WordList("B"));
        // The folder's index, which the flashcard intent must later carry once for each selected
        // list.
        int gid = mgr.indexOfFolder(folder);
        ListsActivity activity = Robolectric.buildActivity(ListsActivity.class).setup().get();
        idle();
        View scroll = activity.findViewById(R.id.fablayout_root_scroll_view);
        View[] rows = all(scroll, R.id.lists_list_row_title);
        // A and B are the last two title rows, and their parents are the rows that take taps and
        // long presses.
        View rowA = (View) rows[rows.length - 2].getParent(), rowB = (View) rows[rows.length - 1].getParent();

        // a list: renamed and made the active list by ListEditDialog
        rowA.performLongClick();
        idle();
        activity.actionMode.getMenu().performIdentifierAction(R.id.lists_cab_edit, 0);
        idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) edit.findViewById(R.id.list_edit_dialog_name_edit_text)).setText("Verbs");
        edit.findViewById(R.id.list_edit_dialog_activate_button).performClick();
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Verbs", folder.get(0).getName());
        assertEquals(folder.get(0), mgr.getSelectedList());
        assertNull(activity.actionMode);

        // a folder (a long press selects it with its lists): renamed by FolderEditDialog
        View card = rowA;
        while (!(card instanceof com.melnofen.akebifree.views.MaterialHeaderCard)) card = (View) card.getParent();
        card.performLongClick();
        idle();
        assertTrue(activity.actionMode.getMenu().findItem(R.id.lists_cab_edit).isVisible());
        activity.actionMode.getMenu().performIdentifierAction(R.id.lists_cab_edit, 0);
        idle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog's field has no id used here, so it is found as the first EditText in
        // the dialog's window.
        find(rename.getWindow().getDecorView()).setText("Kanji");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Kanji", folder.getName());

        // two lists: the flashcard dialog starts a session on both
        rowA.performLongClick();
        // While a selection is active, a plain tap adds row B to it instead of opening the list.
        rowB.performClick();
        idle();
        // With two lists selected, the edit item is hidden.
        assertTrue(!activity.actionMode.getMenu().findItem(R.id.lists_cab_edit).isVisible());
        activity.actionMode.getMenu().performIdentifierAction(R.id.lists_cab_test, 0);
        // The flashcard dialog is an AppCompat AlertDialog, not the platform class cast for the
        // dialogs above.
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent cards = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.melnofen.akebifree.activities.flashcards.FlashcardActivity.class.getName(),
                cards.getComponent().getClassName());
        int[] lids = cards.getIntArrayExtra("lid");
        // Sorted so the check does not depend on the order in which the selected lists are passed.
        java.util.Arrays.sort(lids);
        assertEquals("[0, 1]", java.util.Arrays.toString(lids));
        // gid holds one entry per lid, both the same folder index.
        assertEquals("[" + gid + ", " + gid + "]", java.util.Arrays.toString(cards.getIntArrayExtra("gid")));
    }

    /**
     * Depth-first search that returns the first EditText under v, or null when there is none.
     */
    static android.widget.EditText find(View v) {
        if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.EditText found = find(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Collects every view under root whose id matches, in depth-first order with a parent before
     * its children, so the last entries are the last ones in the view tree.
     */
    static View[] all(View root, int id) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        collect(root, id, found);
        return found.toArray(new View[0]);
    }

    /**
     * v is added before its children are visited, so a matching parent comes before any matching
     * child.
     */
    private static void collect(View v, int id, java.util.List<View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, found);
        }
    }
}
