/*
 * Checks that a stored ItemRef loaded against the user's card store finds its word in two ways: by
 * a word id that exists, and by its name when the id is unknown. Each test opens the session after
 * installing the data file and resets the provider afterwards.
 */
package app.data.ref;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dict.loader.DictionarySession;
import app.handwriting.ServiceProvider;
import stubs.engine.StandInDataFile;

@RunWith(RobolectricTestRunner.class)
public class ItemRefTest {
    private DictionarySession session;

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        session = ServiceProvider.provider.getSession(RuntimeEnvironment.getApplication());
    }

    @After public void tearDown() {
        ServiceProvider.provider.reset();
    }

    /** A stored reference opens its word by id; one whose id the dictionary no longer has is found again by its name. */
    @Test public void storedReferenceResolvesByIdOrName() throws Exception {
        // Arguments in order are id, name, reading, then two numbers, passed as 0 and -1 in both
        // refs; here the id 1012 alone leads to a node named にっぽん.
        ItemRef byId = new ItemRef(1012, "にっぽん", null, 0, -1);
        byId.load(session.getUserData().getCardStore());
        assertEquals("にっぽん", byId.getNode().getName());

        // 99999 is not an id the data holds, so load has to fall back to the name 飲む and reading
        // のむ, landing on a node of word 1003.
        ItemRef moved = new ItemRef(99999, "飲む", "のむ", 0, -1);
        moved.load(session.getUserData().getCardStore());
        assertEquals(1003, moved.getNode().getParent().getId());
        assertEquals("飲む", moved.getNode().getName());
    }
}
