/*
 * Edits one sense of a dictionary word in SenseEditActivity and checks that the activity returns
 * the whole edited word. The test finds the first Frame section of a built word, passes its index
 * and the encoded word as intent extras, adds and fills an information row through the tab's edit
 * dialog, and ticks a restriction. It then recreates the activity, so the tick has to survive the
 * saved state. Back must return RESULT_OK with the word re-encoded under the same extra key, and
 * ResultCodec decodes it against the live session.
 */
package com.melnofen.akebifree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.tabs.TabLayout;

import app.data.ref.Document;
import app.data.ref.Frame;
import app.dict.loader.DictionarySession;
import app.handwriting.ServiceProvider;
import search.bundle.BundleCodec;
import search.bundle.ResultCodec;
import stubs.engine.StandInDataFile;

import com.melnofen.akebifree.R;
import com.melnofen.akebifree.views.holo.EditableRemovableAdapter;

@RunWith(RobolectricTestRunner.class)
public class SenseEditActivityTest {

    @Before
    public void setUp() throws Exception {
        StandInDataFile.install();
    }

    @After
    public void tearDown() {
        ServiceProvider.provider.reset();
    }

    @Test
    public void informationAddedToASenseComesBackInTheSavedWord() {
        DictionarySession session = ServiceProvider.provider.getSession(RuntimeEnvironment.getApplication());
        Document word = Document.create(session.getDictionary(), "水", "みず", "water");
        // Scans for the first Frame section; index stays -1 if the word has none.
        int index = -1;
        for (int i = 0; i < word.getSectionCount() && index < 0; i++)
            if (word.getSectionAt(i) instanceof Frame) index = i;
        // The sense index and the bundled word go in under the activity's extra keys, and the
        // result comes back under the same word key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SenseEditActivity.class)
                .putExtra("__akebi__3345234", index)
                .putExtra("__akebi__7896123", BundleCodec.toBundle(word));
        ActivityController<SenseEditActivity> controller = Robolectric.buildActivity(SenseEditActivity.class, intent).setup();
        SenseEditActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // the information tab: add a row, then fill it through its edit dialog
        TabLayout tabs = ListActivityTest.find(activity.getWindow().getDecorView(), TabLayout.class);
        // Tabs are matched by tag, not by position; selecting a tab decides which list the add
        // action fills.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("informations".equals(tabs.getTabAt(i).getTag())) tabs.getTabAt(i).select();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        menu.performIdentifierAction(R.id.word_edit_add, 0);
        ListView infos = activity.getWindow().getDecorView().findViewWithTag("informations");
        assertEquals(1, infos.getAdapter().getCount());
        ((EditableRemovableAdapter<?>) infos.getAdapter()).onEdit(0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListActivityTest.find(dialog.getWindow().getDecorView(), EditText.class).setText("used in gardens");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a restriction ticked before the screen is recreated is kept
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("restrictions".equals(tabs.getTabAt(i).getTag())) tabs.getTabAt(i).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListActivityTest.find(activity.getWindow().getDecorView().findViewWithTag("restrictions"), CheckBox.class).performClick();
        // recreate() destroys and rebuilds the activity, so the ticked restriction reaches the
        // save only through the saved state.
        activity = controller.recreate().get();

        // back saves: the sense comes back inside the whole word
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Document saved = ResultCodec.fromBundle(session,
                shadowOf(activity).getResultIntent().getBundleExtra("__akebi__7896123"));
        assertTrue(((Frame) saved.getSectionAt(index)).getNames().contains("used in gardens"));
        // Exactly one id is expected, the restriction ticked before the recreate.
        assertEquals(1, ((Frame) saved.getSectionAt(index)).getIds().size());
    }
}
