/*
 * Loads the dictionary through ServiceProvider.startLoad and checks the outcome on the listener. A
 * good data file gives a bound session; a missing or malformed file gives an OverrideLoadException
 * with the matching code. load starts the load and polls the Recorder until one of its two final
 * callbacks has fired. tearDown resets the provider and deletes the override file, so each test
 * starts without one.
 */
package app.dict.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.handwriting.ServiceProvider;
import app.override.OverrideLoader;
import app.override.error.OverrideException;
import app.override.error.OverrideLoadException;
import stubs.engine.StandInDataFile;

@RunWith(RobolectricTestRunner.class)
public class DictionaryLoadTest {

    /** Records the final callback of one load. */
    static class Recorder implements DictionaryManager.Listener {
        /**
         * volatile because the callbacks may arrive on another thread while await polls these
         * fields from the test thread.
         */
        volatile DictionarySession loaded;
        volatile OverrideException failed;

        @Override public void onDictionaryLoaded(@NonNull DictionarySession dictionary) { loaded = dictionary; }
        @Override public void onLoadFailed(@NonNull OverrideException exception) { failed = exception; }
        /**
         * User data arriving is not a final outcome, so it is ignored and await keeps waiting.
         */
        @Override public void onUserDataLoaded(@NonNull UserDataStore userData) { }

        /**
         * Polls up to 300 times at 50 ms, about 15 seconds, and stops early once loaded or failed
         * is set; on timeout both stay null and the assertions fail.
         */
        Recorder await() throws InterruptedException {
            for (int i = 0; i < 300 && loaded == null && failed == null; i++) Thread.sleep(50);
            return this;
        }
    }

    static Recorder load() throws InterruptedException {
        Recorder r = new Recorder();
        ServiceProvider.provider.startLoad(RuntimeEnvironment.getApplication(), r);
        return r.await();
    }

    @After public void tearDown() {
        ServiceProvider.provider.reset();
        OverrideLoader.deleteOverride();
    }

    @Test public void loadsTheDataFile() throws Exception {
        StandInDataFile.install();
        Recorder r = load();
        assertNull(r.failed);
        assertNotNull(r.loaded);
        // the engine is bound: its language table and word dictionary answer
        assertEquals("eng", r.loaded.getDictionary().getConverter().getEnglishEntry().langCode);
        assertTrue(r.loaded.getDictionary().getDictionary().getSize() > 0);
    }

    @Test public void missingFileFails() throws Exception {
        // Deleted first so that no data file is present when the load starts.
        OverrideLoader.deleteOverride();
        // The cast expects the failure to be an OverrideLoadException; if await timed out, failed
        // is null and the test fails here.
        assertEquals(OverrideLoadException.ErrorCode.ObbIsMissing, ((OverrideLoadException) load().failed).errorCode);
    }

    @Test public void malformedFileFails() throws Exception {
        // The file exists but its text cannot be read as a dictionary, so the code is ObbIsInvalid
        // rather than ObbIsMissing.
        StandInDataFile.installText("not a dictionary\n");
        assertEquals(OverrideLoadException.ErrorCode.ObbIsInvalid, ((OverrideLoadException) load().failed).errorCode);
    }
}
