/*
 * Exercises the home screen AkebiActivity: a normal start with its first-run dialog and survey
 * button, and the screens opened by its search box, buttons and options menu. It also covers the
 * error screens a failed dictionary load opens instead. startHome launches the activity and waits
 * for the load to settle. failureScreen checks that the home screen finished and started the
 * expected screen with a PendingIntent back home. Each test prepares the data file state first,
 * and tearDown resets the provider so the next start loads again.
 */
package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.handwriting.ServiceProvider;
import app.override.OverrideDirs;
import app.override.OverrideLoader;
import app.settings2.setting.SettingKeys;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.download.DownloadActivity;
import com.melnofen.akebifree.activities.kanjigrid.KanjiGridActivity;
import com.melnofen.akebifree.activities.lists.ListsActivity;
import com.melnofen.akebifree.activities.preferences.PreferencesActivityPost11;
import com.melnofen.akebifree.activities.search.SearchActivity;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AkebiActivityTest {

    @After
    public void tearDown() {
        ServiceProvider.provider.reset();
    }

    /** Starts the home screen and waits (bounded) until the dictionary load has ended either way. */
    static AkebiActivity startHome() throws InterruptedException {
        AkebiActivity activity = Robolectric.buildActivity(AkebiActivity.class).setup().get();
        // Requests the session, then polls until the activity is finishing (a failed load) or
        // getSessionIfAny returns one.
        ServiceProvider.provider.getSession(activity);
        // Polls every 20 ms for at most 5 seconds, idling the main looper each round so posted
        // callbacks run. On timeout the loop just ends and the caller's assertions decide.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.isFinishing() || ServiceProvider.provider.getSessionIfAny(activity) != null) break;
        }
        // A short sleep and one more idle let callbacks posted right after the load run before the
        // activity is handed back.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen the load failure opened, with the pending intent that reopens the home screen. */
    static Intent failureScreen(AkebiActivity home, Class<? extends Activity> expected, String callbackKey) {
        assertTrue(home.isFinishing());
        // getNextStartedActivity takes the intent the home screen started off the shadow's queue.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // callbackKey names the extra holding the PendingIntent. Its saved intent must target
        // AkebiActivity, the screen to reopen.
        PendingIntent reopen = next.getParcelableExtra(callbackKey);
        assertEquals(AkebiActivity.class.getName(), shadowOf(reopen).getSavedIntent().getComponent().getClassName());
        return next;
    }

    @Test
    public void homeOpensWithDictionaryAndFirstRunDialogOnce() throws Exception {
        StandInDataFile.install();
        AkebiActivity home = startHome();
        assertTrue(home.findViewById(R.id.main_btn_lists).isShown());
        assertTrue(home.findViewById(R.id.main_btn_search).isShown());
        // On a first start the survey button is not in the view tree at all, so findViewById
        // returns null.
        assertNull("the survey waits a day", home.findViewById(R.id.main_btn_survey));
        Dialog firstRun = ShadowDialog.getLatestDialog();
        assertTrue(firstRun.isShowing());
        // The dialog is identified by its title, read from the AppCompat alert title view.
        assertEquals(home.getString(R.string.first_run_title), ((TextView) firstRun.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // the next start: no first-run dialog; the survey shows once its time has come
        ServiceProvider.provider.getUserDataStore(home).getStatsStore().set(SettingKeys.showSurveyTime, new Date(1));
        firstRun.dismiss();
        // The reset drops the loaded session so the second startHome is a full start that reads
        // the stored state.
        ServiceProvider.provider.reset();
        AkebiActivity again = startHome();
        // The latest dialog is still the dismissed first-run one; that it is not showing means no
        // new dialog was opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(again.findViewById(R.id.main_btn_survey).isShown());
    }

    @Test
    public void searchBoxButtonsAndMenuOpenTheirScreens() throws Exception {
        StandInDataFile.install();
        AkebiActivity home = startHome();
        EditText box = home.findViewById(R.id.main_edt_search);
        box.setText("taberu");
        // The search action sends the raw typed text as the QUERY extra, without converting it to
        // kana.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("taberu", search.getStringExtra("QUERY"));

        int[] ids = {R.id.main_btn_lists, R.id.main_btn_kanjigrid, R.id.main_btn_search_history,
                R.id.main_btn_tutorial, R.id.main_btn_feedback};
        Class<?>[] screens = {ListsActivity.class, KanjiGridActivity.class, SearchHistoryActivity.class,
                TutorialSelectActivity.class, FeedbackActivity.class};
        // getNextStartedActivity consumes one intent per check, so each click must start exactly
        // its paired screen.
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill, and its items are
        // then triggered by id.
        Menu menu = new PopupMenu(home, box).getMenu();
        assertTrue(home.onCreateOptionsMenu(menu));
        menu.performIdentifierAction(R.id.main_ab_about, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.main_ab_options, 0);
        assertEquals(PreferencesActivityPost11.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingDataFileOpensDownloadScreen() throws Exception {
        // Deletes both paths the data file is looked for at, so the load has no data to open.
        new File(OverrideLoader.overridePath()).delete();
        new File(OverrideDirs.dataPath(RuntimeEnvironment.getApplication())).delete();
        // EOC is the extra that carries the reopen PendingIntent on the download screen.
        failureScreen(startHome(), DownloadActivity.class, "EOC");
    }

    @Test
    public void unreadableUserDataOpensDataErrorScreen() throws Exception {
        StandInDataFile.install();
        // a directory where the user database should be: it cannot be opened
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("Akebi.db").mkdirs());
        Intent error = failureScreen(startHome(), DataErrorActivity.class, "EOR");
        // The error screen receives the failure text under EXM, and it must name the SQLite cause.
        assertTrue(error.getStringExtra("EXM").contains("Caused by: android.database.sqlite"));
    }
}
