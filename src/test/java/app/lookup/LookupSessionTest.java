package app.lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dict.loader.DictionarySession;
import app.handwriting.RomajiBuffer;
import app.handwriting.ServiceProvider;
import app.ui.SharedHolders;
import stubs.engine.StandInDataFile;

/** Searches as the search screen runs them: a LookupSession on the shared SearchExecutor. */
@RunWith(RobolectricTestRunner.class)
public class LookupSessionTest {
    private DictionarySession session;

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
        session = ServiceProvider.provider.getSession(RuntimeEnvironment.getApplication());
    }

    @After public void tearDown() {
        SharedHolders.primary.startFor(null);
        ServiceProvider.provider.reset();
    }

    /** The results for what the user typed (romaji turns into kana as in the search box). */
    public static List<ResultSource> results(DictionarySession session, String typed) throws InterruptedException {
        final List<ResultSource> found = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag, since a captured local
        // must be effectively final.
        final boolean[] done = { false };
        LookupSession lookup = new LookupSession(session,
                new Term(QueryChar.parse(RomajiBuffer.romajiToKana(typed)), typed.toLowerCase()), true);
        lookup.setListener(new SearchStage() {
            @Override public void prepare(LookupSession c, SearchWorker w, ArrayList<ResultSource> r) { }
            @Override public void finish(LookupSession c, SearchWorker w, ArrayList<ResultSource> r) { }
            // Only execute records results; prepare and finish are ignored. The rows are appended
            // and the flag is set inside one lock, so the polling loop cannot see done before the
            // rows are there.
            @Override public void execute(LookupSession c, SearchWorker w, ArrayList<ResultSource> r) {
                synchronized (found) {
                    found.addAll(r);
                    done[0] = true;
                }
            }
        });
        SharedHolders.primary.startFor(lookup);
        // Polls up to 200 × 50 ms = 10 s, taking the same lock each round to read the flag.
        for (int i = 0; i < 200; i++) {
            synchronized (found) {
                if (done[0]) break;
            }
            Thread.sleep(50);
        }
        // Fails, naming the typed text, if no execute call came within the wait.
        assertTrue("search did not finish: " + typed, done[0]);
        return found;
    }

    /** The writings (or readings) the results show. */
    static List<String> search(DictionarySession session, String typed) throws InterruptedException {
        List<String> names = new ArrayList<>();
        // Each name comes from the result's source's effective node, which is what lets a
        // conjugated query be checked against its dictionary form.
        for (ResultSource r : results(session, typed)) names.add(r.getSource().getEffectiveNode().getName());
        return names;
    }

    @Test public void findsByKanaRomajiKanjiGlossAndConjugation() throws Exception {
        assertFound("たべる", "食べる");
        assertFound("nomu", "飲む");
        assertFound("読む", "読む");
        assertFound("water", "水");
        // A causative-passive past form must lead back to the dictionary form 食べる.
        assertFound("食べさせられた", "食べる");
    }

    private void assertFound(String typed, String name) throws InterruptedException {
        List<String> names = search(session, typed);
        assertTrue(typed + " gave " + names, names.contains(name));
    }

    @Test public void findsNothingForAWordNotInTheFile() throws Exception {
        assertEquals(0, search(session, "ねこ").size());
    }

    @Test public void aListenerSetWhileTheThreadRunsReachesTheThreadThatReplacesIt() throws Exception {
        // The executor is started, given the callback while its thread runs, and then stopped. The
        // callback has to outlive that thread.
        SearchExecutor executor = new SearchExecutor();
        executor.ensureRunning();
        final List<Boolean> heard = Collections.synchronizedList(new ArrayList<Boolean>());
        executor.setCallback(new TaskLoop.WaitingListener() {
            @Override public void onWaitingChanged(TaskLoop loop, boolean waiting) { heard.add(waiting); }
        });
        executor.stop();
        LookupSession lookup = new LookupSession(session, new Term(QueryChar.parse("みず"), "mizu"), true);
        lookup.setListener(new SearchStage() {
            @Override public void prepare(LookupSession c, SearchWorker w, ArrayList<ResultSource> r) { }
            @Override public void finish(LookupSession c, SearchWorker w, ArrayList<ResultSource> r) { }
            @Override public void execute(LookupSession c, SearchWorker w, ArrayList<ResultSource> r) { }
        });
        // startFor runs the lookup on a new thread. That thread gets up to 100 × 20 ms = 2 s to
        // report a waiting change.
        executor.startFor(lookup);
        for (int i = 0; i < 100 && heard.isEmpty(); i++) Thread.sleep(20);
        executor.stop();
        // Any recorded change, true or false, shows that the callback reached the replacing
        // thread.
        assertFalse(heard.isEmpty());
    }
}
