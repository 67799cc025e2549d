package app.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.drops.CrashReporter;
import app.handwriting.ServiceProvider;
import app.prefs.store.Prefs;
import app.util.HttpFetcher;
import stubs.engine.StandInDataFile;
import stubs.server.AppServer;

import com.melnofen.akebifree.activities.AboutActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private AppServer server;
    private Thread.UncaughtExceptionHandler systemHandler;
    private Throwable passedOn;

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        server = new AppServer().start();
        System.setProperty(HttpFetcher.SERVER_PROPERTY, server.baseUrl());
        // The reporter installs once a process (static state outlives a Robolectric test): let the
        // screen install it again, over a handler standing in for the system's.
        Field installed = CrashReporter.class.getDeclaredField("installed");
        installed.setAccessible(true);
        installed.set(null, false);
        systemHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn = e);
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
        CrashReporter.setUploadEnabled(false);
        server.stop();
        System.clearProperty(HttpFetcher.SERVER_PROPERTY);
        ServiceProvider.provider.reset();
    }

    private static File[] storedLogs(Context context) {
        return context.getDir("log", 0).listFiles((dir, name) -> name.startsWith("AKEBI_"));
    }

    @Test
    public void crashIsStoredThenUploadedWhenUploadsAreOn() throws Exception {
        // the stored analytics choice turns uploads on at start
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Prefs.analyticsEnabled.key, true).commit();
        Context context = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(CrashReporter.isUploadEnabled());
        for (File f : storedLogs(context)) f.delete();
        CrashReporter.setUploadEnabled(false);

        IllegalStateException crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, passedOn);
        assertEquals(1, storedLogs(context).length);

        // uploads off: the entry stays stored and nothing reaches the server
        assertFalse(ReportSender.getInstance().uploadStored());
        assertEquals(1, storedLogs(context).length);
        assertTrue(server.requests(AppServer.CRASH_PATH).isEmpty());

        CrashReporter.setUploadEnabled(true);
        // the server refuses: the entry stays stored for the next flush
        server.setFailure(AppServer.Failure.ERROR_500);
        assertFalse(ReportSender.getInstance().uploadStored());
        assertEquals(1, storedLogs(context).length);
        server.setFailure(AppServer.Failure.NONE);
        server.clearRequests();
        CrashReporter.flushLogs();
        AppServer.Request upload = server.await(AppServer.CRASH_PATH, 10000);
        assertNotNull("no crash upload", upload);
        String body = new String(upload.body, StandardCharsets.UTF_16BE);
        assertTrue(body, body.startsWith("--- Crash ---\u0000Thread Name: "));
        assertTrue(body, body.contains("Class: java.lang.IllegalStateException\u0000Message: boom\u0000"));
        assertTrue(body, body.endsWith("\u0000CXL1"));
        long end = System.currentTimeMillis() + 5000;
        while (storedLogs(context).length > 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(0, storedLogs(context).length);
    }
}
