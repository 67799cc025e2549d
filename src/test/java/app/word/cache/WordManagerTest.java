/*
 * Checks that a user-made word kept in a word list is stored by the session's card store and read
 * back after ServiceProvider.provider.reset(). This includes a link added to its first sense after
 * it was stored, while a word left in no list is not kept. words() fetches the store afresh each
 * time because the session behind it changes on each reopen.
 */
package app.word.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cache.view.ModelView;
import app.data.ref.Document;
import app.data.ref.Frame;
import app.data.ref.NodeBinding;
import app.dict.loader.NativeDictionary;
import app.handwriting.ServiceProvider;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;
import stubs.engine.StandInDataFile;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WordManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
    }

    @After public void tearDown() {
        ServiceProvider.provider.reset();
    }

    private WordManager words() {
        // The card store hangs off the session's user data, so it has to be looked up again after
        // a reset.
        return ServiceProvider.provider.getSession(context).getUserData().getCardStore();
    }

    /** A custom word kept in a list, edited after it was stored, reads back after a reopen; one in no list is dropped. */
    @Test public void customWordsSurviveReopen() {
        NativeDictionary dict = ServiceProvider.getEngine(context);
        WordListManager lists = ServiceProvider.getConfig(context);
        WordFolder folder = new WordFolder("f");
        lists.register(folder);
        WordList list = new WordList("l");
        folder.add(list);
        Document word = Document.from(new ModelView(dict, dict.getDictionary().addNode(1001)));
        Document gone = Document.create(dict, "x", "y", "eng");
        list.addItem(NodeBinding.forNode(word));
        list.addItem(NodeBinding.forNode(gone));
        // Removing entry 1 takes gone out of its only list, which must keep it out of the store
        // after the reopen.
        list.removeEntry(1);
        // While the session is open, the store returns the very object that was added.
        assertSame(word, words().get(word.getUuid()));
        Frame sense = (Frame) word.getSectionAt(0);
        // The link is added after the word is already stored, so the store must pick up later
        // edits to a sense.
        sense.getLinks().add(ServiceProvider.getRecords(context).getIndex(1));

        ServiceProvider.provider.reset();
        Document read = words().get(word.getUuid());
        assertEquals(1, words().count());
        assertNull(words().get(gone.getUuid()));
        // The list entry read after the reopen resolves to the same Document the store returns, so
        // lists and store share one object per word.
        assertSame(read, ServiceProvider.getConfig(context).getFolder(0).get(0).getEntry(0).getItem().getNode().getParent());
        assertEquals(word.getLeafAt(0).getName(), read.getLeafAt(0).getName());
        Frame readSense = (Frame) read.getSectionAt(0);
        // Both link collections are copied into ArrayLists so they are compared by contents and
        // order, whatever type getLinks returns.
        assertEquals(new ArrayList<>(sense.getLinks()), new ArrayList<>(readSense.getLinks()));
    }
}
