package com.melnofen.akebifree.activities.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import app.handwriting.ServiceProvider;
import app.override.OverrideDirs;
import app.override.OverrideLoader;
import app.util.AppUtils;
import app.util.HttpFetcher;
import stubs.engine.StandInDataFile;
import stubs.server.AppServer;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.AkebiActivity;
import com.melnofen.akebifree.services.OBBDownloaderService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test reads the application afresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;
    private OBBDownloaderService service;

    @Before
    public void setUp() throws Exception {
        // the screen animates on every frame: frames come only when the test moves the clock
        ShadowChoreographer.setPaused(true);
        // the downloader saves under the platform's external storage, the app reads under the one it fixed
        ShadowEnvironment.setExternalStorageDirectory(AppUtils.getStorageDir().toPath());
        // Both files are deleted so the home screen finds no data and opens the download screen.
        new File(OverrideLoader.overridePath()).delete();
        new File(OverrideDirs.dataPath(app)).delete();
        File served = File.createTempFile("served", ".obb");
        try (InputStream in = StandInDataFile.class.getResourceAsStream(StandInDataFile.RESOURCE)) {
            Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        server = new AppServer().start();
        server.setDataFile(served);
        // The property sends HttpFetcher's requests to the local server, and tearDown clears it
        // again.
        System.setProperty(HttpFetcher.SERVER_PROPERTY, server.baseUrl());
        service = Robolectric.buildService(OBBDownloaderService.class).create().get();
        // Binding to the downloader returns this test's service binder, so the screen talks to the
        // same instance that runService drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OBBDownloaderService.class),
                service.onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HttpFetcher.SERVER_PROPERTY);
        ServiceProvider.provider.reset();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round checks the condition, fails with "timed out" once ten seconds have passed,
        // runs one frame, and then sleeps 20 ms so background threads can progress.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            frame();
        }
    }

    /** One frame: with the choreographer paused, clicks and animations move on when the clock does. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The home screen fails to load and opens the download screen. */
    private DownloadActivity openFromHome() throws Exception {
        AkebiActivity home = Robolectric.buildActivity(AkebiActivity.class).setup().get();
        // The home screen finishes itself after it starts the download screen.
        waitFor(home::isFinishing);
        return Robolectric.buildActivity(DownloadActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The download screen asks for storage, then to start (the log opt-in checked). */
    private DownloadActivity openAndConfirm() throws Exception {
        DownloadActivity activity = openFromHome();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The values {0, 0} are PERMISSION_GRANTED for both permissions, matching the grant just
        // made in the shadow.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        // Blocks for up to five seconds until the server receives a files request, whose action
        // must be the initial download.
        assertEquals("DOWNLOAD_INITIAL", server.await(AppServer.FILES_PATH, 5000).param("action"));
        return activity;
    }

    /** Runs the download the screen started in the downloader service. */
    private void runService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OBBDownloaderService.class.getName(), started.getComponent().getClassName());
        // Drives the service directly with the intent the screen started, using flags 0 and start
        // id 1.
        service.onStartCommand(started, 0, 1);
    }

    /** The finished download reopens the home screen, which now loads the dictionary. */
    private void assertHomeOpensLoaded(DownloadActivity activity) throws Exception {
        // the screen fades out when the file is verified: Robolectric draws no frames, the test does
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Each poll draws the decor view into a small bitmap so the fade-out advances. The screen
        // reports that it is finishing once the fade ends.
        waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas);
            return activity.isFinishing();
        });
        Intent reopen = shadowOf(app).getNextStartedActivity();
        assertEquals(AkebiActivity.class.getName(), reopen.getComponent().getClassName());
        AkebiActivity home = Robolectric.buildActivity(AkebiActivity.class, reopen).setup().get();
        assertNotNull(ServiceProvider.provider.getSession(home));
        // The downloaded data must be at the path the app reads from.
        assertTrue(new File(OverrideDirs.dataPath(app)).isFile());
    }

    @Test
    public void downloadsDataFileAndOpensHome() throws Exception {
        DownloadActivity activity = openAndConfirm();
        runService();
        assertHomeOpensLoaded(activity);
    }

    @Test
    public void failingServerShowsErrorAndRestarts() throws Exception {
        server.setFailure(AppServer.Failure.ERROR_500);
        DownloadActivity activity = openAndConfirm();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        runService();
        // The error dialog replaces the confirm dialog, so the wait ends when the latest dialog is
        // a different one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        TextView message = activity.findViewById(R.id.downloadholo_message);
        assertEquals(activity.getString(R.string.download_fatal_error), message.getText().toString());

        // The failure is cleared before the restart is pressed, so the second run of the service
        // succeeds.
        server.setFailure(AppServer.Failure.NONE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        runService();
        assertHomeOpensLoaded(activity);
    }

    @Test
    public void brokenOverrideFileIsDeletedOnRequest() throws Exception {
        // Writes an override file whose content is not a data file, so loading it fails.
        File override = StandInDataFile.installText("not a data file");
        // The permissions are granted before the home screen opens, whereas openAndConfirm grants
        // them in answer to the screen's request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadActivity activity = openFromHome();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_override_error_title), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertFalse(override.exists());
        // Once the broken file is gone, the normal greeting dialog follows.
        assertEquals(activity.getString(R.string.download_hi), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
