/*
 * Checks that a search result for たべもの leads back to the full word in the loaded dictionary, with
 * its writings, readings, one sense with two glosses, part of speech and cross reference. setUp
 * installs the data file before the shared session is opened. tearDown clears the primary holder
 * and then resets the provider, so the next test starts with neither set.
 */
package app.cache.view;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dict.loader.DictionarySession;
import app.handwriting.ServiceProvider;
import app.lookup.LookupSessionTest;
import app.ui.SharedHolders;
import app.ui.model.Group;
import app.ui.model.Section;
import stubs.engine.StandInDataFile;

@RunWith(RobolectricTestRunner.class)
public class ModelViewTest {
    private DictionarySession session;

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        session = ServiceProvider.provider.getSession(RuntimeEnvironment.getApplication());
    }

    @After public void tearDown() {
        // The holder is pointed at null before the provider reset, so it is cleared before the
        // session behind it is dropped.
        SharedHolders.primary.startFor(null);
        ServiceProvider.provider.reset();
    }

    /** A search result opens as its word: writings, readings, senses with glosses, part of speech and cross reference. */
    @Test public void resultOpensAsWord() throws Exception {
        // The first result's source node is one node of the word; getParent climbs to the word
        // group, whose id, leaves, branches and sections are checked below.
        Group word = LookupSessionTest.results(session, "たべもの").get(0).getSource().getNode().getParent();
        assertEquals(1008, word.getId());
        assertEquals(2, word.getLeafCount());
        // Index 1 in both lists: the word has two leaves, and the second writing and the second
        // reading are the ones compared.
        assertEquals("食物", word.getLeafAt(1).getName());
        assertEquals("しょくもつ", word.getBranchAt(1).getName());
        assertEquals(1, word.getSectionCount());
        Section sense = word.getSectionAt(0);
        assertEquals(2, sense.getItemCount());
        assertEquals("food", sense.getItem(0).getLabel());
        // The second item of the sense is a gloss in another language, told apart by its kind's
        // language code rather than by its label.
        assertEquals("ger", sense.getItem(1).getKind().langCode);
        assertEquals("Essen; Nahrung", sense.getItem(1).getLabel());
        assertEquals("noun (common) (futsuumeishi)", sense.getElementAt(0).getTitle());
        assertEquals("飲み物", sense.getSelectionAt(0).getEffectiveNode().getName());
    }
}
