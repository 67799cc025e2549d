/*
 * Tests DataErrorActivity, the screen shown when data can't be loaded: retry, clear user data
 * after a confirmation, copy error details, and open backups. open builds the screen twice,
 * because the first build is expected to fail with UnknownError as its root cause and only the
 * second opens. reopened then checks that the screen finished and started AkebiActivity through
 * the pending intent it was given. Intents come either from AkebiActivityTest.failureScreen or
 * from DataErrorActivity.createIntent with a PendingIntent for AkebiActivity.
 */
package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.handwriting.ServiceProvider;
import app.settings2.setting.SettingKeys;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DataErrorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
    }

    @After
    public void tearDown() {
        ServiceProvider.provider.reset();
    }

    /** The screen crashes on its first show only (the crash flag), then opens. */
    static DataErrorActivity open(Intent intent) {
        try {
            Robolectric.buildActivity(DataErrorActivity.class, intent).setup();
            fail("the first show crashes");
        } catch (Throwable e) {
            while (e.getCause() != null) e = e.getCause();
            assertTrue(e.toString(), e instanceof UnknownError);
        }
        // This second build must get through setup and gives the screen the tests use.
        return Robolectric.buildActivity(DataErrorActivity.class, intent).setup().get();
    }

    /** The activity the screen's pending intent started, once the screen has finished. */
    static Intent reopened(DataErrorActivity screen) {
        assertTrue(screen.isFinishing());
        // The pending intent the screen was given is recorded as its next started activity.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AkebiActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void retryLoadsAgain() throws Exception {
        File database = app.getDatabasePath("Akebi.db");
        // A directory now takes the database file's place, and mkdirs returns true only if nothing
        // was there before.
        assertTrue(database.mkdirs());
        Intent intent = AkebiActivityTest.failureScreen(AkebiActivityTest.startHome(), DataErrorActivity.class, "EOR");
        DataErrorActivity screen = open(intent);

        // The directory is removed before Retry, so the reload started by the reopened
        // AkebiActivity can succeed.
        assertTrue(database.delete());
        screen.findViewById(R.id.data_error_retry).performClick();
        Robolectric.buildActivity(AkebiActivity.class, reopened(screen)).setup();
        assertNotNull(ServiceProvider.provider.getSession(app));
    }

    @Test
    public void clearDataAsksThenClearsUserData() throws Exception {
        AkebiActivityTest.startHome();
        // startHome has stored "3.00" as the last acknowledged version; after clearing, the same
        // key reads as empty, which shows the user data was wiped.
        assertEquals("3.00", ServiceProvider.provider.getUserDataStore(app).getStatsStore().get(SettingKeys.lastAckedVersion));
        // FLAG_IMMUTABLE gives the PendingIntent the mutability flag that recent Android versions
        // require.
        PendingIntent home = PendingIntent.getActivity(app, 0, new Intent(app, AkebiActivity.class), PendingIntent.FLAG_IMMUTABLE);
        DataErrorActivity screen = open(DataErrorActivity.createIntent(app, home, new Exception("broken")));

        screen.findViewById(R.id.data_error_clear).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.data_error_clear_are_you_sure_text), shadowOf(confirm).getMessage().toString());
        // The positive button confirms; only then is the data cleared and the screen finished.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        reopened(screen);
        assertEquals("", ServiceProvider.provider.getUserDataStore(app).getStatsStore().get(SettingKeys.lastAckedVersion));
    }

    @Test
    public void copyDetailsAndBackup() throws Exception {
        PendingIntent home = PendingIntent.getActivity(app, 0, new Intent(app, AkebiActivity.class), PendingIntent.FLAG_IMMUTABLE);
        DataErrorActivity screen = open(DataErrorActivity.createIntent(app, home, new Exception("broken")));

        screen.findViewById(R.id.data_error_copy_advanced_data).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the exception's text, which begins with its class name, e.g.
        // "java.lang.Exception: broken".
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("java.lang.Exception: broken"));

        screen.findViewById(R.id.data_error_backup).performClick();
        // The backup button leaves the error screen and starts BackupActivity.
        assertEquals(BackupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
