/*
 * Turns the session's query terms into conjugation groups. A simple query is expanded through
 * ConjugationGroup.build, any other query becomes a single group over all of its terms, and the
 * resulting collection is then delivered.
 */
package app.lookup;

import com.melnofen.akebimodel.swig.NativeStringValue;

import java.util.Collection;
import java.util.Collections;

public class SimpleQueryStep extends Task {

    public Collection<ConjugationGroup> results;

    public SimpleQueryStep(LookupSession session) {
        super(session);
    }

    @Override
    public void process(SearchWorker worker) {
        if (this.isSimpleQuery()) {
            this.results = ConjugationGroup.build(context.getTerms());
        } else {
            this.results = Collections.singletonList(new ConjugationGroup(context.getTerms()));
        }
        this.deliver(worker);
    }

    public boolean isSimpleQuery() {
        NativeStringValue[] chars = context.getTerms();

        // An empty query is never simple, and neither is one whose last value reports isValid or
        // that contains any null value.
        if (chars.length == 0) return false;
        if (chars[chars.length - 1].isValid()) return false;

        for (NativeStringValue ch : chars) {
            if (ch.isNull()) return false;
        }
        return true;
    }

}
