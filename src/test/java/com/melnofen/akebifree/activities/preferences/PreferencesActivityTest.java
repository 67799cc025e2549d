/*
 * Opens single preference screens of PreferencesActivityPost11 with no headers and drives them
 * through their list rows and dialogs. open builds the activity for a fragment class and idles it,
 * fragment takes the first fragment the activity holds, and click finds the row whose adapter item
 * is the wanted preference and sends an item click, as a tap would. The tests then check
 * summaries, the stored shared preferences, the values the provider reads, and side effects such
 * as crash upload and the dictionary reload. tearDown turns crash upload off and resets the
 * provider, so no state leaks between tests.
 */
package com.melnofen.akebifree.activities.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dict.loader.DictionarySession;

import app.drops.CrashReporter;
import app.handwriting.ServiceProvider;
import app.prefs.store.Prefs;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.preferences.LanguageCodeOrderPreference;
import com.melnofen.akebifree.preferences.RatePreference;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        CrashReporter.setUploadEnabled(false);
        ServiceProvider.provider.reset();
    }

    static ActivityController<PreferencesActivityPost11> open(Context context, Class<?> fragment) {
        // EXTRA_SHOW_FRAGMENT together with EXTRA_NO_HEADERS makes the PreferenceActivity show
        // only that fragment, which is why fragment() can take index 0.
        Intent intent = new Intent(context, PreferencesActivityPost11.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        ActivityController<PreferencesActivityPost11> controller =
                Robolectric.buildActivity(PreferencesActivityPost11.class, intent).setup();
        // Idling here lets the fragment's views and list adapter exist before click looks for
        // rows.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static PreferenceFragment fragment(PreferenceActivity activity) {
        return (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    /** Taps the preference's row in the screen's list. */
    static void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Rows are matched by identity with the preference found by key; a key with no row in the
        // list ends in an AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // getView builds the row, so the click carries a real view just as a ListView tap
                // would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void changedValueShowsInSummaryAndReachesTheAppWithoutRestart() {
        // The value before any edit; the summary checked below shows the same number as text.
        assertEquals(18, (int) ServiceProvider.provider.query(context, Prefs.exampleTextSize));
        ActivityController<PreferencesActivityPost11> controller =
                open(context, PreferencesActivityPost11.MainPreferencesFragment.class);
        PreferenceFragment fragment = fragment(controller.get());
        EditTextPreference size = (EditTextPreference) fragment.findPreference(Prefs.exampleTextSize.key);
        assertEquals("18", size.getSummary().toString());

        click(fragment, Prefs.exampleTextSize.key);
        // Only the field's text changes here; nothing is stored until the positive button is
        // pressed.
        size.getEditText().setText("24");
        ((AlertDialog) size.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("24", size.getSummary().toString());

        // After only a pause, with no new activity created, the provider already returns the
        // edited value.
        controller.pause();
        assertEquals(24, (int) ServiceProvider.provider.query(context, Prefs.exampleTextSize));
    }

    @Test
    public void analyticsChoiceSetsCrashUpload() {
        // Upload starts off, so the check below can pass only because of the click.
        CrashReporter.setUploadEnabled(false);
        PreferenceFragment fragment =
                fragment(open(context, PreferencesActivityPost11.MainPreferencesFragment.class).get());
        click(fragment, Prefs.analyticsEnabled.key);
        assertTrue(CrashReporter.isUploadEnabled());
    }

    @Test
    public void rateIsStoredAsNumberAndUnitAndShownByName() {
        PreferenceFragment fragment =
                fragment(open(context, PreferencesActivityPost11.KanjiGridPreferencesFragment.class).get());
        RatePreference rate = (RatePreference) fragment.findPreference("pref_kanjigrid_introduction_rate");
        click(fragment, "pref_kanjigrid_introduction_rate");
        AlertDialog dialog = (AlertDialog) rate.getDialog();
        ((EditText) dialog.findViewById(R.id.rate_preference_dialog_number)).setText("1.5");
        ((Spinner) dialog.findViewById(R.id.rate_preference_dialog_spinner)).setSelection(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.5 d", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_kanjigrid_introduction_rate", null));
        // The summary is the preference's display name, which starts with the stored number.
        assertEquals(rate.getName(), rate.getSummary().toString());
        assertTrue(rate.getName(), rate.getName().startsWith("1.5 "));
    }

    /** The language order dialog shows the coverage dialog, and its OK reloads the dictionary. */
    @Test
    public void languageOrderShowsCoverageAndItsChangeReloadsTheDictionary() throws Exception {
        DictionarySession before = ServiceProvider.provider.getSession(context);
        PreferenceFragment fragment =
                fragment(open(context, PreferencesActivityPost11.MainPreferencesFragment.class).get());
        LanguageCodeOrderPreference languages =
                (LanguageCodeOrderPreference) fragment.findPreference(Prefs.languagePref.key);
        click(fragment, Prefs.languagePref.key);
        AlertDialog dialog = (AlertDialog) languages.getDialog();
        ListView rows = dialog.findViewById(R.id.visible_order_preference_dialog_dslv);
        // More than one language row, so there is an order to change.
        assertTrue(rows.getAdapter().getCount() > 1);

        // The neutral button opens the coverage dialog, a separate dialog from the order dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog coverage = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(coverage != dialog && coverage.isShowing());
        // every word, example and kanji of the data file has English: each source counts entries
        String shown = ((android.widget.TextView) coverage.findViewById(R.id.language_coverage_dialog_text)).getText().toString();
        assertTrue(shown, shown.contains("13/13 (100%)") && shown.contains("4/4 (100%)") && shown.contains("11/11 (100%)"));
        coverage.dismiss();

        // A dialog button closes the order dialog, so it is opened again to confirm with OK.
        click(fragment, Prefs.languagePref.key);
        ((AlertDialog) languages.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reload is waited for in real time: every 20 ms the loop sleeps and advances the
        // looper, for at most 10 s, until the provider holds a session other than the one read at
        // the start.
        long end = System.currentTimeMillis() + 10000;
        DictionarySession after = null;
        while ((after == null || after == before) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A null result keeps the loop going, the same as finding the old session.
            after = ServiceProvider.provider.getSessionIfAny(context);
        }
        assertTrue("dictionary not reloaded", after != null && after != before);
        assertEquals(languages.getName(), languages.getSummary().toString());
    }
}
