/*
 * Runs a native edge lookup with the session text and the joined query characters, and turns each
 * returned segment into a result of rank 5. It runs only when the session is deconjugated;
 * otherwise the result list stays empty and nothing is delivered.
 */
package app.lookup;

import com.melnofen.akebimodel.swig.NativeStringValue;
import com.melnofen.akebimodel.swig.SegmentVector;

import app.cache.view.FolderRef;
import app.data.ref.ItemRef;
import app.dict.loader.NativeDictionary;

import java.util.ArrayList;

public class KeywordSearchStep extends ListTask {

    public KeywordSearchStep(LookupSession session) {
        super(session);
    }

    /**
     * Concatenates the text of each value; returns an empty string for null or empty input, or as
     * soon as any value reports isValid.
     */
    public static String joinChars(NativeStringValue[] chars) {
        if (chars == null || chars.length == 0) return "";
        StringBuilder len = new StringBuilder();

        for (NativeStringValue ch : chars) {
            if (ch.isValid()) return "";
            len.append(ch.getText());
        }
        return len.toString();
    }

    @Override
    public void process(SearchWorker worker) {
        // The list is replaced before the early return, so a skipped run leaves an empty list
        // rather than earlier results.
        final ArrayList<ResultSource> results =
                this.results = new ArrayList<>();

        if (!context.isDeconjugated()) return;
        final String text = joinChars(context.getTerms());

        NativeDictionary dictionary = this.getDatabase();

        SegmentVector matchingItems = dictionary
                .getDictionary()
                .addEdge(
                        context.getText(),
                        text,
                        2L);

        int resultCount = matchingItems.size();

        results.ensureCapacity(results.size() + resultCount);
        for (int i = 0; i < resultCount; i++) {
            // On cancellation the native vector is released and the method returns without
            // delivering.
            if (worker.isCancelled()) {
                matchingItems.release();
                return;
            }
            FolderRef ref = new FolderRef(dictionary, matchingItems.getElement(i));
            ItemRef itemRef = new ItemRef(ref);
            results.add(new ResultSource(itemRef, null, 5));
        }

        matchingItems.release();
        this.deliver(worker);
    }

}
