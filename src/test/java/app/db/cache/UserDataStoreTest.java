/*
 * Checks the user database Akebi.db. One test checks that an old-version file is upgraded in place
 * with its rows kept. The other checks that preferences and settings written through the store
 * read back after the provider is reset. Each test installs the data file first and resets the
 * provider afterwards.
 */
package app.db.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dict.loader.UserDataStore;
import com.melnofen.akebimodel.dao.DaoMaster;
import app.handwriting.ServiceProvider;
import app.prefs.store.Prefs;
import app.settings2.IntSet;
import app.settings2.setting.SettingKeys;
import stubs.engine.StandInDataFile;

@RunWith(RobolectricTestRunner.class)
public class UserDataStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
    }

    @After public void tearDown() {
        ServiceProvider.provider.reset();
    }

    /** A version 1000 database gets the later tables and column; its rows are kept. */
    @Test public void upgradesOldDatabase() {
        // Builds an old database by hand: every current table is created, then the two tables
        // added after version 1000 are dropped and one option row is written.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("Akebi.db"), null);
        DaoMaster.createAllTables(old, false);
        old.execSQL("DROP TABLE HandwritingSample");
        old.execSQL("DROP TABLE AnkiDeckRef");
        // The Lists_ActiveList row is the data that must survive the upgrade; it is read back
        // below through SettingKeys.activeList as 7.
        old.execSQL("INSERT INTO Option VALUES ('Lists_ActiveList', '7')");
        // Stamping version 1000 makes the store see an old file; closing it lets the store open
        // the file itself.
        old.setVersion(1000);
        old.close();

        UserDataStore store = ServiceProvider.provider.getUserDataStore(context);
        // Reading the option also makes the store open, and so upgrade, the database before the
        // test inspects it directly.
        assertEquals(7L, (long) store.getStatsStore().get(SettingKeys.activeList));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("Akebi.db").getPath(), null, 0);
        // 3100 is the version the upgrade must leave behind.
        assertEquals(3100, db.getVersion());
        // The query fails if AnkiDeckRef was recreated without the MODEL_TAGS column; zero rows
        // shows the table came back empty.
        try (Cursor c = db.rawQuery("SELECT MODEL_TAGS FROM AnkiDeckRef", null)) {
            assertEquals(0, c.getCount());
        }
        db.close();
    }

    /** Prefs and settings (an empty pinned set too) are read back after the store is reopened. */
    @Test public void settingsSurviveReload() {
        UserDataStore store = ServiceProvider.provider.getUserDataStore(context);
        store.getDataStore().put(Prefs.exampleTextSize, 24);
        // An IntSet built from an empty array checks that an empty set is stored and read back as
        // an empty set.
        store.getStatsStore().set(SettingKeys.kanjiViewInfosPinned, new IntSet(new Integer[0]));
        store.getStatsStore().set(SettingKeys.searches, 5);
        // onSearch adds one to the stored count of 5, so 6 is expected after the reload.
        ServiceProvider.provider.getStats().onSearch();
        // The reset drops the open store, so the reads below go back to the database.
        ServiceProvider.provider.reset();

        store = ServiceProvider.provider.getUserDataStore(context);
        assertEquals(24, (int) store.getDataStore().get(Prefs.exampleTextSize));
        assertTrue(store.getStatsStore().get(SettingKeys.kanjiViewInfosPinned).iterator().hasNext() == false);
        assertEquals(6, (int) store.getStatsStore().get(SettingKeys.searches));
    }
}
