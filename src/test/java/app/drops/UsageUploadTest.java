package app.drops;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.loader.content.AsyncTaskLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import app.dict.loader.UserDataSession;
import app.handwriting.ServiceProvider;
import app.prefs.store.Prefs;
import app.settings2.SampleBatch;
import app.settings2.SettingsStore;
import app.settings2.setting.SettingKeys;
import app.util.HttpFetcher;
import stubs.engine.StandInDataFile;
import stubs.server.AppServer;

import com.melnofen.akebifree.activities.search.SearchActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.zip.InflaterInputStream;

@RunWith(RobolectricTestRunner.class)
public class UsageUploadTest {
    /**
     * Started fresh for each test; the assertions read the requests it has recorded.
     */
    private AppServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        server = new AppServer().start();
        // Set before any activity or upload starts, and cleared again in tearDown.
        System.setProperty(HttpFetcher.SERVER_PROPERTY, server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        // the search screen animates every frame: frames come only when the clock moves, so idling ends
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HttpFetcher.SERVER_PROPERTY);
        // Resetting drops the session along with its seeded counters and samples, so they do not
        // leak into the next test.
        ServiceProvider.provider.reset();
    }

    /** Sets the user's choices, then stores two counters and one handwriting sample. */
    private UserDataSession prepare(boolean analytics, String samples) {
        // commit is synchronous, so both values are stored before the session is fetched and the
        // activity starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(Prefs.analyticsEnabled.key, analytics)
                .putString(Prefs.handwritingSamples.key, samples).commit();
        UserDataSession data = ServiceProvider.provider.getSession(context).getUserData();
        // Seeds 5 searches, 2 handwriting uses and one three-byte sample. The first test expects
        // them back as numberOfSearches=5, numberOfHWUses=2 and an uploaded body holding {7, 8,
        // 9}.
        data.getStoreProvider().set(SettingKeys.searches, 5);
        data.getStoreProvider().set(SettingKeys.handwritingUses, 2);
        data.getSentenceStore().insert(new byte[] {7, 8, 9});
        return data;
    }

    private int sampleCount(UserDataSession data) {
        // Runs the loader's background load on this thread, outside the loader's own scheduling,
        // so the count reflects the store at the moment of the call. The cast relies on
        // createLoader returning an AsyncTaskLoader.
        Cursor cursor = ((AsyncTaskLoader<Cursor>) data.getSentenceStore().createLoader(context)).loadInBackground();
        return cursor.getCount();
    }

    /** Runs the main thread while busy holds, for 15 s at most. */
    private static void waitWhile(BooleanSupplier busy) throws InterruptedException {
        // The deadline is wall-clock. Each round sleeps 20 ms for real background threads, then
        // moves the paused main looper 20 ms so posted callbacks run. At 15 s the loop stops
        // without failing, and the caller's assertions report what was left.
        long end = System.currentTimeMillis() + 15000;
        while (busy.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void usageAndSamplesAreUploadedAndCleared() throws Exception {
        // Analytics is on and samples are set to AnyTime, so both the usage counters and the
        // sample are expected to go out.
        UserDataSession data = prepare(true, "2"); // AnyTime
        SettingsStore stats = data.getStoreProvider();
        Robolectric.buildActivity(SearchActivity.class).setup(); // its start syncs usage

        // The wait ends only when both are drained: the search counter is back to 0 and the sample
        // store has no rows.
        waitWhile(() -> stats.get(SettingKeys.searches) != 0 || sampleCount(data) != 0);
        AppServer.Request usage = server.requests(AppServer.FILES_PATH).get(0);
        assertEquals("UPDATE", usage.param("action"));
        assertEquals("5", usage.param("numberOfSearches"));
        assertEquals("2", usage.param("numberOfHWUses"));
        assertEquals(0, (int) stats.get(SettingKeys.searches));
        assertEquals(0, (int) stats.get(SettingKeys.handwritingUses));

        AppServer.Request upload = server.requests(AppServer.SAMPLES_PATH).get(0);
        assertEquals("PUT", upload.method);
        // The body is deflate-compressed. Once inflated, it begins with a big-endian int length (3
        // here), followed by that many sample bytes.
        DataInputStream in = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(upload.body)));
        byte[] sample = new byte[in.readInt()];
        in.readFully(sample);
        assertArrayEquals(new byte[] {7, 8, 9}, sample);
        assertEquals(0, sampleCount(data));
    }

    @Test
    public void aRunWhoseDictionaryFailsToLoadLeavesTheNextRunFree() throws Exception {
        UserDataSession data = prepare(false, "2"); // AnyTime
        // drops fetched lately are taken at once, and then the dictionary fails to load
        data.getStoreProvider().set(SettingKeys.handwritingSampleDrops, new SampleBatch(new Date(), new SampleBatch().lines));
        // The provider is reset and the data file replaced with plain text, so the next session
        // load fails; the assertion after the upload checks that getSession returns null.
        ServiceProvider.provider.reset();
        StandInDataFile.installText("broken");
        SampleUploader.upload(context, ServiceProvider.provider);
        assertNull(ServiceProvider.provider.getSession(context));
        // The failing run gets up to 100 × 20 ms = 2 s to lower the static uploading flag; the
        // test goes on either way.
        for (int i = 0; i < 100 && SampleUploader.uploading; i++) Thread.sleep(20);

        ServiceProvider.provider.reset();
        StandInDataFile.install();
        // A new session is loaded from the valid file before the second upload runs.
        UserDataSession reloaded = ServiceProvider.provider.getSession(context).getUserData();
        SampleUploader.upload(context, ServiceProvider.provider);
        // The condition includes the uploading flag, so a flag left set by the failed run would
        // make this wait last the full 15 s.
        waitWhile(() -> sampleCount(reloaded) != 0 || SampleUploader.uploading);
        assertEquals(0, sampleCount(reloaded));
    }

    @Test
    public void nothingIsSentWhenTheUserDoesNotAllowIt() throws Exception {
        // DontSend with analytics off: the activity still starts, but neither the usage sync nor
        // the sample upload may reach the server.
        UserDataSession data = prepare(false, "0"); // DontSend
        Robolectric.buildActivity(SearchActivity.class).setup(); // its start syncs usage
        // A fixed 25 rounds of 20 ms, about 0.5 s of real and looper time, is used instead of a
        // condition, since the expected outcome is that nothing changes.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The request list is the failure message, so any unexpected request shows up in the
        // report.
        assertTrue(server.requests().toString(), server.requests().isEmpty());
        assertEquals(5, (int) data.getStoreProvider().get(SettingKeys.searches));
        assertEquals(1, sampleCount(data));
    }
}
