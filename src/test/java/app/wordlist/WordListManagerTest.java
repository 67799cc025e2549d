/*
 * Checks that folders, word lists, entries, entry scores and the selected list are kept by
 * WordListManager and read back as left after reopen(). reopen() resets the provider and fetches a
 * fresh manager. The second half checks that clearing everything, with the selection cleared, also
 * persists.
 */
package app.wordlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.view.ModelView;
import app.dict.loader.NativeDictionary;
import app.handwriting.ServiceProvider;
import stubs.engine.StandInDataFile;

@RunWith(RobolectricTestRunner.class)
public class WordListManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
    }

    @After public void tearDown() {
        ServiceProvider.provider.reset();
    }

    private WordListManager reopen() {
        ServiceProvider.provider.reset();
        return ServiceProvider.getConfig(context);
    }

    /** Folders, lists and entries made, renamed and removed are as left after a reopen; so is the active list. */
    @Test public void listsSurviveReopen() {
        WordListManager lists = ServiceProvider.getConfig(context);
        NativeDictionary dict = ServiceProvider.getEngine(context);
        WordFolder folder = new WordFolder("Verbs");
        lists.register(folder);
        WordFolder gone = new WordFolder("Gone");
        lists.register(gone);
        WordList list = new WordList("Food");
        folder.add(list);
        folder.add(new WordList("Other"));
        folder.add(new WordList("Gone"));
        // Entries come from new dictionary nodes 1001 and 1003; the later assertion expects the
        // second to be named 飲む.
        list.addItem(new ModelView(dict, dict.getDictionary().addNode(1001)).getFirstEntry());
        list.addItem(new ModelView(dict, dict.getDictionary().addNode(1003)).getFirstEntry());
        // The score goes on entry 1, which becomes entry 0 once the first entry is removed below.
        list.getEntry(1).setScore(3);
        folder.setName("Words");
        list.setName("Eat");
        list.removeEntry(0);
        // Removes the list named Gone at index 2, leaving Food then Other.
        folder.remove(2);
        // Moves Other from index 1 to the front, so the expected order after the reopen is Other,
        // then Eat.
        folder.add(0, folder.remove(1));
        // Removing the Gone folder leaves exactly one folder to read back.
        lists.removeFolder(gone);
        lists.setSelectedList(list);

        lists = reopen();
        assertEquals(1, lists.getFolderCount());
        folder = lists.getFolder(0);
        assertEquals("Words", folder.getName());
        assertEquals(2, folder.size());
        assertEquals("Other", folder.get(0).getName());
        list = folder.get(1);
        assertEquals("Eat", list.getName());
        // The selection is restored as the same object found in the folder, not merely an equal
        // list.
        assertSame(list, lists.getSelectedList());
        assertEquals(1, list.getCount());
        assertEquals("飲む", list.getEntry(0).getItem().getNode().getName());
        assertEquals(3, list.getEntry(0).getScore());

        // Both the empty folder list and the cleared selection must survive the following reopen.
        lists.setSelectedList(null);
        lists.clear();
        lists = reopen();
        assertEquals(0, lists.getFolderCount());
        assertEquals(null, lists.getSelectedList());
    }
}
