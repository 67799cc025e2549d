/*
 * Checks the search history kept in the user data settings store. Entries are added with explicit
 * dates, listed newest first after a provider reset, deleted one at a time by id, then all
 * cleared. list runs the history query loader directly on this thread; count opens a fresh cursor
 * and closes it. Rows are read by column: 0 is the id, 2 the encoded query term, and 3 the encoded
 * chosen word, or an empty blob when none was given.
 */
package app.history;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup.SqliteCursorLoader;
import app.cache.view.ModelView;
import app.data.ref.ItemRef;
import app.dict.loader.NativeDictionary;
import app.handwriting.ServiceProvider;
import app.lookup.Term;
import search.bundle.ResultCodec;
import search.bundle.Serializer;
import stubs.engine.StandInDataFile;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
    }

    @After public void tearDown() {
        ServiceProvider.provider.reset();
    }

    private SearchHistoryStore history() {
        return ServiceProvider.provider.getSession(context).getUserData().getSettingsStore();
    }

    private Cursor list() {
        return ((SqliteCursorLoader) history().queryHistory(context)).loadInBackground();
    }

    private int count() {
        try (Cursor rows = list()) {
            return rows.getCount();
        }
    }

    /** Searches are listed newest first with their query and chosen word; one is deleted, then all are cleared. */
    @Test public void addListDeleteClear() {
        NativeDictionary dict = ServiceProvider.getEngine(context);
        // Dates go in out of order, 1000, 3000 then 2000, so the listing must sort by date,
        // putting nomu first and taberu last; taberu alone is stored with a word, node 1001.
        history().addHistoryAt(new Date(1000), new Term("taberu"), new ModelView(dict, dict.getDictionary().addNode(1001)).getFirstEntry());
        history().addHistoryAt(new Date(3000), new Term("nomu"), null);
        history().addHistoryAt(new Date(2000), new Term("yomu"), null);

        // The reset makes the listing read the stored rows rather than state held by the open
        // session.
        ServiceProvider.provider.reset();
        Cursor rows = list();
        assertEquals(3, rows.getCount());
        rows.moveToFirst();
        assertEquals("nomu", Serializer.decode(rows.getBlob(2), Term.READER).text);
        assertEquals(0, rows.getBlob(3).length);
        // Deletes the newest entry, nomu, by its id; the already filled cursor still reaches
        // taberu, and the fresh count below shows 2.
        history().deleteEntry(rows.getLong(0));
        rows.moveToLast();
        assertEquals("taberu", Serializer.decode(rows.getBlob(2), Term.READER).text);
        // The word stored with taberu comes back as an ItemRef whose name reads 食べる.
        assertEquals("食べる", ((ItemRef) Serializer.decode(rows.getBlob(3), ResultCodec.refReader)).getName());
        // getEntry by the same id returns the date given at insert and the encoded term as its
        // preview.
        assertEquals(new Date(1000), history().getEntry(rows.getLong(0)).getModified());
        assertEquals("taberu", Serializer.decode(history().getEntry(rows.getLong(0)).getPreview(), Term.READER).text);
        rows.close();
        assertEquals(2, count());

        history().clearHistory();
        assertEquals(0, count());
    }
}
