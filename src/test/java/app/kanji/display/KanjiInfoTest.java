/*
 * Checks what the kanji panel reads for 食 from the installed data file. It covers the heading and
 * reading rows that RmGroupsView.SingleKanjiSource builds from a DictionarySession, and the stroke
 * count KanjiInfoRegistry gives for info id 4000. The session is opened in setUp and dropped by
 * reset() in tearDown.
 */
package app.kanji.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melnofen.akebifree.views.holo.RmGroupsView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dict.loader.DictionarySession;
import app.handwriting.ServiceProvider;
import app.kanji.cache.KanjiEntry;
import stubs.engine.StandInDataFile;

/** The kanji panel's data: readings and meanings (RmGroupsView's source) and the stroke count row. */
@RunWith(RobolectricTestRunner.class)
public class KanjiInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DictionarySession session;

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        session = ServiceProvider.provider.getSession(context);
    }

    @After public void tearDown() {
        ServiceProvider.provider.reset();
    }

    @Test public void kanjiOfTheFileHasReadingsMeaningsAndStrokes() {
        KanjiEntry entry = ServiceProvider.getDictionary(context).getOrCreate("食");
        RmGroupsView.SingleKanjiSource source = new RmGroupsView.SingleKanjiSource(session, entry);
        // The heading doubles as the failure message so a mismatch shows what was built. Only
        // containment is checked, because the heading may hold more than the meanings.
        assertTrue(source.getHeading(0), source.getHeading(0).contains("eat; food"));
        // Row 0 lists kun readings first and on readings second, each row joined with a comma and
        // a space.
        assertArrayEquals(new String[] { "く.う, た.べる, は.む", "ショク, ジキ" }, source.getReadings(0));
        assertEquals("9", KanjiInfoRegistry.getInfo(4000).getDescription(context, session, entry));
    }
}
