/*
 * Declares a search stage with three hooks, each given the session, the worker and a shared result
 * list.
 */
package app.lookup;

import java.util.ArrayList;

public interface SearchStage {

    void prepare(LookupSession context, SearchWorker worker, ArrayList<ResultSource> results);

    void execute(LookupSession context, SearchWorker worker, ArrayList<ResultSource> results);

    void finish(LookupSession context, SearchWorker worker, ArrayList<ResultSource> results);

}
