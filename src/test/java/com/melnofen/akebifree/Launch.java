/*
 * Starts the app's launcher activity under Robolectric with native graphics on a 360×640 dp xhdpi
 * screen, prints every visible text and writes a PNG of the window. It runs either as a JUnit test
 * or through main, which runs the same test with JUnitCore and turns the outcome into an exit
 * code. First it installs the data file through StandInDataFile, starts the local AppServer and
 * registers FlashCardsProvider. An optional click property clicks a view by its id name. A dialog
 * still showing afterwards is printed as well and drawn centred over the dimmed window.
 */
package com.melnofen.akebifree;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.util.HttpFetcher;
import stubs.anki.FlashCardsProvider;
import stubs.engine.StandInDataFile;
import stubs.server.AppServer;

import java.io.File;
import java.io.FileOutputStream;

/**
 * "Starts the app": launches the LAUNCHER activity of the manifest under Robolectric,
 * prints the texts that are shown and writes a PNG of the window.
 *   mvn -q test -Dtest=Launch [-Dclick=show_dialog]            (through Surefire)
 *   mvn -q test-compile exec:exec@launch [-Dscreenshot=out.png]   (plain main in a forked java)
 *   java -cp <test class path> com.melnofen.akebifree.Launch [out.png]
 * -Dclick=ID clicks the view with that id first; a dialog it opens is drawn over the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    /**
     * Runs the launch without Surefire. An optional first argument sets the screenshot path, and
     * the exit code is 0 only when the test passed.
     */
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("screenshot", args[0]);
        // Chooses Robolectric's non-preinstrumented jars unless the caller has already set the
        // property.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Launch.class);
        for (Failure f : result.getFailures()) {
            // Prints each failure's header and stack trace to stderr, as no test runner reports
            // them on this path.
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // the stand-ins: the engine's data file where the app looks for it, the app's server, AnkiDroid
        StandInDataFile.install();
        AppServer server = new AppServer().start();
        // Publishes the local server's base URL under HttpFetcher.SERVER_PROPERTY before the app
        // starts.
        System.setProperty(HttpFetcher.SERVER_PROPERTY, server.baseUrl());
        FlashCardsProvider.register();

        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no LAUNCHER activity in the manifest", intent);
        // The class is loaded by name from the intent's component, so whichever activity the
        // manifest marks as launcher is the one started.
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idling the main looper runs work posted during setup before the window is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        String click = System.getProperty("click", "");
        if (!click.isEmpty()) {
            // The click property is a resource id name, resolved in the app's package to its
            // numeric id; an unknown name resolves to 0.
            int id = activity.getResources().getIdentifier(click, "id", activity.getPackageName());
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Clicked " + click);
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("Launched " + cls.getName() + ", window " + decor.getWidth() + "x" + decor.getHeight());
        printTexts(decor);

        // The bitmap takes the decor view's laid-out size. The window is drawn first so a dialog
        // can be layered on top of it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogDecor = dialog.getWindow().getDecorView();
            System.out.println("Dialog " + dialogDecor.getWidth() + "x" + dialogDecor.getHeight());
            printTexts(dialogDecor);
            // 0x99000000 is black at alpha 0x99, i.e. 153/255, about 60% opacity.
            canvas.drawColor(0x99000000); // the dim behind a dialog
            canvas.save();
            // Centres the dialog: a 720 px wide window (360 dp at xhdpi) and a 600 px wide dialog
            // give an x offset of 60.
            canvas.translate((bitmap.getWidth() - dialogDecor.getWidth()) / 2f,
                    (bitmap.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }

        // Defaults to target/screenshots/launch.png. Making it absolute gives getParentFile a
        // directory to create and prints the full location.
        File png = new File(System.getProperty("screenshot", "target/screenshots/launch.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        server.stop();
    }

    /**
     * Walks the view tree depth first and prints each TextView's text, or its hint when the text
     * is empty, tagged with the view's class name. A view that is not shown is skipped together
     * with all its children.
     */
    static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String kind = view.getClass().getSimpleName();
            if (tv.getText().length() > 0) {
                System.out.println("  [" + kind + "] " + tv.getText());
            } else if (tv.getHint() != null && tv.getHint().length() > 0) {
                System.out.println("  [" + kind + " hint] " + tv.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
