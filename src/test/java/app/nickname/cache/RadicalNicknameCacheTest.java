/*
 * Checks that radical nicknames are stored per radical, replaced as a whole set, and found by
 * nickname after ServiceProvider.provider.reset() reopens the cache. A lookup by nickname returns
 * radicals' positions in the Document2 index, so expected values are built with index.indexOf.
 */
package app.nickname.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.handwriting.ServiceProvider;
import com.melnofen.akebimodel.swig.Document2;
import stubs.engine.StandInDataFile;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class RadicalNicknameCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
    }

    @After public void tearDown() {
        ServiceProvider.provider.reset();
    }

    /** Nicknames are stored per radical, replaced as a whole, and found by nickname after a reopen. */
    @Test public void nicknamesSurviveReopen() {
        RadicalNicknameCache names = ServiceProvider.getCache(context);
        names.setNicknames("木", Arrays.asList("tree", "wood"));
        names.setNicknames("水", Arrays.asList("water", "old"));
        // The second call replaces 水's whole set, so old must be gone afterwards and wood is now
        // shared with 木.
        names.setNicknames("水", Arrays.asList("water", "wood"));

        ServiceProvider.provider.reset();
        names = ServiceProvider.getCache(context);
        Document2 index = ServiceProvider.getWordLookup(context);
        assertEquals(new HashSet<>(Arrays.asList("water", "wood")), names.getNicknames("水"));
        // Makes sure 木 is in the index, so the id comparisons below test a real position.
        assertEquals(true, index.indexOf("木") >= 0);
        assertArrayEquals(new int[]{index.indexOf("木")}, names.getIdsForNickname("tree", index));
        int[] wood = names.getIdsForNickname("wood", index);
        // Ids for a shared nickname come in no guaranteed order, so both arrays are sorted before
        // comparing.
        Arrays.sort(wood);
        int[] both = {index.indexOf("木"), index.indexOf("水")};
        Arrays.sort(both);
        assertArrayEquals(both, wood);
        assertEquals(0, names.getIdsForNickname("old", index).length);
    }
}
