/*
 * Checks that kanji sets and kanji knowledge levels are written through and read back after
 * ServiceProvider.provider.reset() forces the stores to reopen. It also checks that applyDecay
 * introduces unknown kanji at the configured monthly rate. Each test installs the data file
 * through StandInDataFile and builds a Robolectric activity first. The reset() in tearDown keeps
 * one test's opened stores from carrying into the next.
 */
package app.kanji.cache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dialog.SetKnowledgeDialog;
import app.handwriting.ServiceProvider;
import app.prefs.store.Prefs;
import app.settings.PrefStore;
import app.settings.Rate;
import app.settings2.SettingsStore;
import app.settings2.setting.SettingKeys;
import app.kanji.set.KanjiItem;
import app.kanji.set.KanjiSet;
import app.kanji.set.KanjiSetCatalog;
import com.melnofen.akebifree.R;
import stubs.engine.StandInDataFile;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class KanjiStoreTest {
    private Activity context;

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        context = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After public void tearDown() {
        ServiceProvider.provider.reset();
    }

    /** Sets with their items and the levels set by SetKnowledgeDialog are read back after a reopen. */
    @Test public void setsAndLevelsSurviveReopen() {
        KanjiSetCatalog sets = ServiceProvider.getSymbols(context);
        KanjiSet set = new KanjiSet();
        set.setName("N5");
        sets.register(set);
        KanjiItem drink = new KanjiItem("drink", "飲");
        set.addItem(new KanjiItem("eat", "食"));
        set.addItem(drink);
        // The reading is changed after the item is already in a registered set, so storage must
        // follow edits to items and not only their addition.
        drink.setReading("飲読");
        // Removing item 0 drops 食 and leaves only drink, and the rename that follows must be
        // stored as well.
        set.removeItem(set.getItem(0));
        set.setName("N5 verbs");
        // A set that is registered and then removed must leave nothing behind, so the reopen
        // counts exactly one set.
        KanjiSet gone = new KanjiSet();
        sets.register(gone);
        sets.remove(gone);

        KanjiEntryCache cache = ServiceProvider.getDictionary(context);
        // 水 gets level 7 directly and is not passed to the dialog, so it must keep 7 while 食 and 飲
        // take the dialog's value.
        cache.getOrCreate("水").setLevel(7);
        SetKnowledgeDialog.show(context, cache.toEntries("食飲"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.set_knowledge_seek)).setProgress(40);
        // Confirming applies the seek bar's 40 to both entries. Idling the main looper lets any
        // work the dialog posted finish before the reopen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Dropping the provider's cached objects makes the getters below read everything back from
        // storage.
        ServiceProvider.provider.reset();
        sets = ServiceProvider.getSymbols(context);
        assertEquals(1, sets.getSetCount());
        set = sets.getSet(0);
        assertEquals("N5 verbs", set.getName());
        assertEquals(1, set.size());
        assertEquals("drink", set.getItem(0).getKanji());
        assertEquals("飲読", set.getItem(0).getReading());
        cache = ServiceProvider.getDictionary(context);
        assertEquals(40, cache.find("食").getLevel());
        assertEquals(40, cache.find("飲").getLevel());
        assertEquals(7, cache.find("水").getLevel());
    }

    /** One kanji a month is introduced after a month: the first unknown entry gets half the committed level. */
    @Test public void monthlyIntroduction() {
        KanjiEntryCache cache = ServiceProvider.getDictionary(context);
        SettingsStore settings = ServiceProvider.getTokenizer(context);
        PrefStore prefs = ServiceProvider.getLogger(context);
        // At a rate of one kanji per month, with the last introduction 31 days back, exactly one
        // introduction is due.
        prefs.put(Prefs.introductionRate, new Rate(1.0, Rate.TimeUnit.Month));
        settings.set(SettingKeys.kanjiTimeLastUnknownElevated, new Date(System.currentTimeMillis() - 31 * 86400000L));
        KanjiEntry[] entries = cache.toEntries("食飲");
        cache.applyDecay(settings, prefs, Arrays.asList(entries).iterator());
        // Only the first unknown entry is raised. The second stays at 0, so one due month yields
        // one kanji.
        assertEquals(50, entries[0].getLevel());
        assertEquals(0, entries[1].getLevel());

        // twenty days on nothing is due yet, and those twenty days still count towards the next one
        Date twentyDaysAgo = new Date(System.currentTimeMillis() - 20 * 86400000L);
        settings.set(SettingKeys.kanjiTimeLastUnknownElevated, twentyDaysAgo);
        cache.applyDecay(settings, prefs, Arrays.asList(entries).iterator());
        assertEquals(0, entries[1].getLevel());
        // The stored time stays at twenty days ago rather than moving to now, so the partial
        // interval still counts toward the next introduction.
        assertEquals(twentyDaysAgo, settings.get(SettingKeys.kanjiTimeLastUnknownElevated));
    }
}
