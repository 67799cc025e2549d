package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

import app.handwriting.ServiceProvider;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.MasonryGroup;
import com.melnofen.akebifree.views.results.ResultItem;
import com.melnofen.akebifree.views.results.ResultsView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
    }

    @After
    public void tearDown() {
        // Clears the provider's shared state, including the folders registered by folder() and the
        // selected list that a test may have changed.
        ServiceProvider.provider.reset();
    }

    /** Runs the main thread's due tasks, a bounded number: the word view's stroke view draws every frame. */
    static void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop ends early once the looper has no due task, and 500 is only a ceiling so that
        // the loop still returns while new tasks keep arriving.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) looper.runOneTask();
    }

    /** A folder with the named lists; returns the folder's index. */
    static int folder(String... names) {
        WordListManager mgr = ServiceProvider.getConfig(RuntimeEnvironment.getApplication());
        // The folder is registered before its lists are added; because the same object is filled
        // afterwards, the lists still belong to the registered folder, and the returned index is
        // the gid that open() expects.
        WordFolder folder = new WordFolder("Folder");
        mgr.register(folder);
        for (String name : names) folder.add(new WordList(name));
        return mgr.indexOfFolder(folder);
    }

    /**
     * Starts ListActivity on list lid of folder gid through the "gid" and "lid" extras. setup()
     * carries the activity to the visible state, and one idle() pass lets the list draw before a
     * test reads it.
     */
    static ActivityController<ListActivity> open(int gid, int lid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("gid", gid).putExtra("lid", lid);
        ActivityController<ListActivity> controller = Robolectric.buildActivity(ListActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Runs the list's menu item as a tap on it does. */
    static void menu(ListActivity activity, int id) {
        // A fresh MenuBuilder is filled by the activity's own onCreateOptionsMenu, so the item is
        // run as the activity built it.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(id, 0);
        idle();
    }

    /** The tags of the rows the list shows (the header row's tag is "head"). */
    @SuppressWarnings("unchecked")
    static List<Object> shown(ListActivity activity) throws Exception {
        List<Object> out = new ArrayList<>();
        // Reads the private items list and then pendingItems by reflection, so rows that are
        // queued but not yet laid out count too. If either field is renamed, getDeclaredField
        // throws NoSuchFieldException.
        for (String name : new String[] {"items", "pendingItems"}) {
            Field f = ResultsView.class.getDeclaredField(name);
            f.setAccessible(true);
            for (ResultItem item : (List<ResultItem>) f.get(activity.getResultsView())) out.add(item.getTag());
        }
        return out;
    }

    /**
     * Depth-first search from v, v itself included, returning the first view of the given type or
     * null when no view matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void wordAddedFromThePickerAndFromTheWordViewShowsInTheList() throws Exception {
        // Two lists, so that the send-to step has a target at child index 1.
        int gid = folder("First", "Second");
        ListActivity activity = open(gid, 0).get();

        // the word picker: typed romaji, the dictionary's answer as a button, picked
        menu(activity, R.id.list_ab_add_word);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), EditText.class).setText("nomu");
        ViewGroup buttons = null;
        // Polls for up to five seconds at 50 ms steps, because the dictionary answer fills the
        // MasonryGroup asynchronously. The loop stops only once the first child carries a tag, not
        // merely once a child exists.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            buttons = find(picker.getWindow().getDecorView(), MasonryGroup.class);
            if (buttons.getChildCount() > 0 && buttons.getChildAt(0).getTag() != null) break;
        }
        Button word = (Button) buttons.getChildAt(0);
        assertEquals("飲む", word.getText().toString());
        word.performClick();
        idle();
        assertTrue(picker.isShowing()); // repeat mode: the picker stays for the next word
        picker.dismiss();
        // The list holds one word but the view shows two rows: row 0 is the header and row 1 is
        // the word's Selection.
        assertEquals(1, activity.list.getCount());
        List<Object> rows = shown(activity);
        assertEquals(2, rows.size());
        assertEquals("飲む", ((app.ui.model.Selection) rows.get(1)).getDisplayText());

        // tapping the row shows it in the word view; its send button adds it to the second list
        activity.getResultsView().getResultClickListener().onResultClick(rows.get(1));
        idle();
        assertEquals(rows.get(1), activity.getWordViewDock().getWordView().getCurrentWord());
        activity.getWordViewDock().getWordView().findViewById(R.id.word_view_sendto_button).performClick();
        idle();
        ExpandableListView lists = activity.findViewById(R.id.sendto_lists_expandable);
        // The send-to list is looked up in the activity's layout first and then in the latest
        // dialog.
        if (lists == null)
            lists = ShadowDialog.getLatestDialog().findViewById(R.id.sendto_lists_expandable);
        // The group index is the folder's gid and child 1 is the second list. The group is
        // expanded first so that the packed child position can be flattened into the row position
        // that performItemClick takes.
        lists.expandGroup(gid);
        lists.performItemClick(null,
                lists.getFlatListPosition(ExpandableListView.getPackedPositionForChild(gid, 1)), 0);
        idle();
        // (a second screen is not started here: the word view's stroke view draws every frame)
        WordList second = ServiceProvider.getConfig(activity).getFolder(gid).get(1);
        assertEquals(1, second.getCount());
        assertEquals("飲む", second.getEntry(0).getItem().getDisplayText());
    }

    @Test
    public void listIsRenamedActivatedAndDeleted() throws Exception {
        int gid = folder("Old");
        ListActivity activity = open(gid, 0).get();
        WordListManager mgr = ServiceProvider.getConfig(activity);

        // Rename goes through the edit dialog's positive button; afterwards the model, the action
        // bar title suffix " - Verbs" and the header row in first place are all checked.
        menu(activity, R.id.list_ab_rename);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.list_edit_dialog_name_edit_text)).setText("Verbs");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Verbs", activity.list.getName());
        assertTrue(String.valueOf(activity.getSupportActionBar().getTitle()), activity.getSupportActionBar().getTitle().toString().endsWith(" - Verbs"));
        assertTrue(String.valueOf(shown(activity).get(0)), "head".equals(shown(activity).get(0)));

        // The activate button toggles: the first click makes this list the manager's selected list
        // and swaps the label to the deactivate text, and the second click clears the selection
        // again.
        Button activate = activity.findViewById(R.id.list_activate);
        assertEquals(activity.getString(R.string.list_activate), activate.getText().toString());
        activate.performClick();
        assertEquals(activity.list, mgr.getSelectedList());
        assertEquals(activity.getString(R.string.list_deactivate), activate.getText().toString());
        activate.performClick();
        assertNull(mgr.getSelectedList());

        // an empty list goes without asking
        WordList list = activity.list;
        // Deleting a list that has no words finishes the activity at once and removes the list
        // from its folder.
        menu(activity, R.id.list_ab_delete);
        assertTrue(activity.isFinishing());
        assertFalse(mgr.getFolder(gid).contains(list));
    }

    @Test
    public void listExportedToAFileAndImportedBackGivesTheSameWords() throws Exception {
        // Storage permissions are granted up front, because the export writes into
        // AppUtils.getStorageDir().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // "Words" at index 0 is the source, and "Copy" at index 1 receives the import.
        int gid = folder("Words", "Copy");
        WordListManager mgr = ServiceProvider.getConfig(RuntimeEnvironment.getApplication());
        ListActivity activity = open(gid, 0).get();
        // two dictionary words through the word picker's own path
        for (String romaji : new String[] {"taberu", "mizu"}) {
            menu(activity, R.id.list_ab_add_word);
            AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
            find(picker.getWindow().getDecorView(), EditText.class).setText(romaji);
            ViewGroup buttons = null;
            // Waits only until any result button exists, then picks the first one.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                idle();
                buttons = find(picker.getWindow().getDecorView(), MasonryGroup.class);
                if (buttons.getChildCount() > 0) break;
            }
            buttons.getChildAt(0).performClick();
            picker.dismiss();
            idle();
        }
        // a word made with "Make a custom word" has no translation: the export ends with its empty column
        menu(activity, R.id.list_ab_add_word);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), EditText.class).setText("sakana");
        idle();
        // Typing "sakana" and pressing the positive button takes the custom-word path, which adds
        // the third word.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, activity.list.getCount());

        menu(activity, R.id.list_ab_imp_export);
        AlertDialog io = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) io.findViewById(R.id.list_filename)).setText("words.txt");
        io.findViewById(R.id.list_export).performClick();
        idle();
        // The export file is expected under the storage directory with the name typed into the
        // dialog.
        java.io.File file = new java.io.File(app.util.AppUtils.getStorageDir(), "words.txt");
        assertTrue(file.exists());

        // A second ListActivity is opened on the "Copy" list while the first one stays open.
        ListActivity copy = open(gid, 1).get();
        menu(copy, R.id.list_ab_imp_export);
        io = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) io.findViewById(R.id.list_filename)).setText("words.txt");
        io.findViewById(R.id.list_import).performClick();
        WordList imported = mgr.getFolder(gid).get(1);
        // The import completes in the background, so the loop polls up to five seconds, stopping
        // as soon as all 3 entries are present.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && imported.getCount() < 3; Thread.sleep(50))
            idle();
        assertEquals(3, imported.getCount());
        for (int i = 0; i < 3; i++)
            assertEquals(activity.list.getEntry(i).getItem().getDisplayText(), imported.getEntry(i).getItem().getDisplayText());
        assertTrue(imported.getEntry(0).getItem() instanceof app.data.ref.ItemRef); // matched to the dictionary word

        // grouped by attribute, one column after another, the dictionary words import back too
        mgr.getFolder(gid).get(0).removeEntry(2);
        menu(activity, R.id.list_ab_imp_export);
        io = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) io.findViewById(R.id.list_filename)).setText("columns.txt");
        ((android.widget.Spinner) io.findViewById(R.id.list_grouping)).setSelection(1);
        ((android.widget.Spinner) io.findViewById(R.id.list_attr_separator)).setSelection(2);
        io.findViewById(R.id.list_export).performClick();
        idle();
        menu(copy, R.id.list_ab_imp_export);
        io = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) io.findViewById(R.id.list_filename)).setText("columns.txt");
        // Import-append keeps the existing entries, so the expected count is 3 + 2 = 5 rather than
        // 2.
        io.findViewById(R.id.list_import_append).performClick();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && imported.getCount() < 5; Thread.sleep(50))
            idle();
        assertEquals(5, imported.getCount());
    }
    @Test
    public void menuRemovesDuplicatesForgetsProgressAndClears() throws Exception {
        int gid = folder("Words");
        WordList list = ServiceProvider.getConfig(RuntimeEnvironment.getApplication()).getFolder(gid).get(0);
        app.dict.loader.NativeDictionary dict = ServiceProvider.provider.getSession(RuntimeEnvironment.getApplication()).getDictionary();
        // The two words are built straight from the dictionary, without the picker, so that equal
        // NodeBinding values can be added repeatedly.
        app.data.ref.NodeBinding water = app.data.ref.NodeBinding.forNode(app.data.ref.Document.create(dict, "水", "みず", "water"));
        app.data.ref.NodeBinding book = app.data.ref.NodeBinding.forNode(app.data.ref.Document.create(dict, "本", "ほん", "book"));
        // The five entries water, book, water, water, book reduce to water then book, so the first
        // occurrence and its order are kept.
        for (app.data.ref.NodeBinding w : new app.data.ref.NodeBinding[] {water, book, water, water, book}) list.addItem(w);
        ListActivity activity = open(gid, 0).get();

        menu(activity, R.id.list_ab_remove_duplicates);
        assertEquals(2, list.getCount());
        assertEquals(water, list.getEntry(0).getItem());
        assertEquals(book, list.getEntry(1).getItem());
        // Three rows are shown: the header plus the two remaining words.
        assertEquals(3, shown(activity).size());

        // Every entry gets a nonzero score, a nonzero strength and a mark, so that the forget step
        // has something to reset.
        for (int i = 0; i < 2; i++) {
            list.getEntry(i).setScore(4);
            list.getEntry(i).setStrength(2);
            list.getEntry(i).setMarked(true);
        }
        // Forgetting progress waits for the confirmation dialog's positive button.
        menu(activity, R.id.list_ab_forget);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (int i = 0; i < 2; i++) {
            assertEquals(0, list.getEntry(i).getScore());
            assertEquals(0, list.getEntry(i).getStrength());
            assertFalse(list.getEntry(i).isMarked());
        }

        // "cancel" keeps the words, "OK" empties the list
        menu(activity, R.id.list_ab_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, list.getCount());
        menu(activity, R.id.list_ab_clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getCount());
        // After clearing, only the header row is left.
        assertEquals(1, shown(activity).size());
    }
}
