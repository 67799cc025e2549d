/*
 * Drives SetEditorActivity on a registered two-group KanjiSet and checks that every edit in the
 * group rows is written straight into the set. Each group is a row in lay_set_groups whose child 0
 * and child 1 are EditTexts; the row's clean-up and remove buttons, found by text through
 * KanjiSetActivityTest.withText, and the add button change both the set and the rows. No save step
 * runs, because the test reads the model right after each click or text change.
 */
package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.handwriting.ServiceProvider;
import app.kanji.set.KanjiItem;
import app.kanji.set.KanjiSet;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.kanjiset.KanjiSetActivityTest;
import stubs.engine.StandInDataFile;

/** The set editor: a group's clean-up, removing a group and adding one. */
@RunWith(RobolectricTestRunner.class)
public class SetEditorActivityTest {
    @Before public void setUp() throws Exception { StandInDataFile.install(); }

    @After public void tearDown() { ServiceProvider.provider.reset(); }

    @Test
    public void groupsAreCleanedRemovedAndAdded() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        KanjiSet set = new KanjiSet();
        set.setName("Basics");
        // "日a日水、" mixes a repeated kanji, a Latin letter and punctuation, so the clean-up must
        // leave 日 and 水 only; the assert accepts either order.
        set.addItem(new KanjiItem("Nature", "日a日水、"));
        set.addItem(new KanjiItem("Books", "本"));
        // The set is registered before the intent is built, so the editor can find it.
        ServiceProvider.getSymbols(app).register(set);
        SetEditorActivity editor = Robolectric.buildActivity(SetEditorActivity.class,
                SetEditorActivity.createIntentForSet(app, set)).setup().get();
        LinearLayout groups = editor.findViewById(R.id.lay_set_groups);
        // Each group in the set gets one row.
        assertEquals(2, groups.getChildCount());

        KanjiSetActivityTest.withText(groups.getChildAt(0), "Remove duplicates & non-kanjis").performClick();
        String kanji = set.getItem(0).getReading();
        assertTrue(kanji, kanji.length() == 2 && kanji.contains("日") && kanji.contains("水"));
        // Child 1 of the row shows the cleaned text, so the view is updated as well as the model.
        assertEquals(kanji, ((EditText) ((ViewGroup) groups.getChildAt(0)).getChildAt(1)).getText().toString());

        KanjiSetActivityTest.withText(groups.getChildAt(1), "Remove group").performClick();
        assertEquals(1, set.size());
        assertEquals(1, groups.getChildCount());

        // The added group goes to the end of both the set and the layout, and its text fields
        // write into the item as they change.
        editor.findViewById(R.id.btn_add_set_group).performClick();
        assertEquals(2, set.size());
        View added = groups.getChildAt(1);
        ((EditText) ((ViewGroup) added).getChildAt(0)).setText("Words");
        ((EditText) ((ViewGroup) added).getChildAt(1)).setText("語");
        assertEquals("Words", set.getItem(1).getKanji());
        assertEquals("語", set.getItem(1).getReading());
    }
}
