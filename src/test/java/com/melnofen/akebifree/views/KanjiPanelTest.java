package com.melnofen.akebifree.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.handwriting.ServiceProvider;
import com.melnofen.akebifree.R;
import com.melnofen.akebifree.activities.search.SearchActivity;
import com.melnofen.akebifree.views.holo.KanjiView;
import com.melnofen.akebifree.views.holo.StrokeView;
import stubs.engine.StandInDataFile;

/** The kanji panel on the search screen, its menu and the stroke order dialog. */
@RunWith(RobolectricTestRunner.class)
public class KanjiPanelTest {
    SearchActivity activity;
    KanjiView panel;

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        HandwritingPadTest.idle();
        HandwritingPadTest.waitFor(() -> ServiceProvider.getDictionary(activity) != null);
        // as the search screen does for a query that is one kanji
        panel = activity.findViewById(R.id.search_kanji);
        panel.setKanji(ServiceProvider.getDictionary(activity).getOrCreate("日"));
        HandwritingPadTest.waitFor(() -> texts(panel).contains("ニチ"));
    }

    @After public void tearDown() { ServiceProvider.provider.reset(); }

    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void thePanelShowsTheKanjisReadingsAndMeanings() {
        String shown = texts(panel);
        assertTrue(shown, shown.contains("ニチ") && shown.contains("ジツ") && shown.contains("ひ"));
        assertTrue(shown, shown.contains("day; sun; Japan"));
    }

    @Test
    public void strokeOrderShowsTheKanjisStrokes() {
        panel.findViewById(R.id.kanjiview_options).performClick();
        HandwritingPadTest.idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        android.view.MenuItem item = null;
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (menu.getMenu().getItem(i).getTitle().toString().equals(activity.getString(R.string.kanjiview_show_kanjivg)))
                item = menu.getMenu().getItem(i);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        HandwritingPadTest.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        StrokeView strokes = dialog.findViewById(R.id.stroke_view);
        assertEquals(4, strokes.getNumStrokes());
    }
}
