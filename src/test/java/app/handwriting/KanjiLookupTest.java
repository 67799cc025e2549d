/*
 * Checks the two ways to find a kanji without typing it, against the engine loaded from the
 * installed data file. The first test builds a Query from four two-point strokes, written through
 * HandwritingView.Stroke as the pad does, and expects 水 first from the recognizer. The second
 * picks the layout whose text is 言 and expects the view built from it to list 読 and 語 but not 書.
 */
package app.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melnofen.akebifree.views.HandwritingView;
import com.melnofen.akebimodel.swig.Document2;
import com.melnofen.akebimodel.swig.Query;
import com.melnofen.akebimodel.swig.StatsHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.model.ModelConverter;
import stubs.engine.StandInDataFile;

/** Finding a kanji without typing it: by drawing it, and by picking one of its radicals. */
@RunWith(RobolectricTestRunner.class)
public class KanjiLookupTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
    }

    @After public void tearDown() {
        ServiceProvider.provider.reset();
    }

    /** 水 drawn on a 300 px pad (start and end of each of its four strokes), as the pad hands strokes over. */
    @Test public void drawnStrokesGiveCandidates() {
        float[][] strokes = { { 150, 30, 150, 250 }, { 50, 110, 55, 200 }, { 210, 80, 160, 130 }, { 155, 140, 255, 250 } };
        Query query = new Query();
        // Capacity is set to the stroke count before writeTo fills slots 0 to 3 by index.
        query.setCapacity(strokes.length);
        for (int i = 0; i < strokes.length; i++) {
            HandwritingView.Stroke stroke = new HandwritingView.Stroke();
            stroke.addPoint(strokes[i][0], strokes[i][1]);
            stroke.addPoint(strokes[i][2], strokes[i][3]);
            stroke.writeTo(i, query);
        }
        // Only the first character of the returned string is compared, against 水.
        String candidates = ServiceProvider.getRecognizer(context).lookup(query, 33L);
        assertEquals("水", candidates.substring(0, 1));
    }

    /** As the search screen's radical picker: the kanji holding the chosen radical. */
    @Test public void chosenRadicalGivesItsKanji() {
        Document2 lookup = ServiceProvider.getWordLookup(context);
        // Stays -1 if no layout reads 言; if several do, the loop keeps the last.
        int radical = -1;
        for (int i = 0; i < lookup.getLayouts().size(); i++) {
            if (lookup.getLayouts().getItem(i).getText().equals("言")) radical = i;
        }
        // The chosen layout index goes in as the engine's int set; each stat of the view is a page
        // index, resolved below to its kanji name.
        StatsHandle stats = lookup.createView(ModelConverter.toSwigIntSet(new int[] { radical }));
        List<String> kanji = new ArrayList<>();
        for (int k = 0; k < stats.getTotal(); k++) kanji.add(lookup.getPage(stats.getStat(k)).getName());
        assertTrue(kanji.toString(), kanji.contains("読") && kanji.contains("語") && !kanji.contains("書"));
    }
}
