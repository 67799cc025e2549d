package app.lookup;

import java.util.ArrayList;

/**
 * Processes text, returns a list of results
 */
public abstract class ListTask extends Task {

    /**
     * Null until process runs. Each process call replaces the list.
     */
    protected ArrayList<ResultSource> results = null;

    public ListTask(LookupSession context) {
        super(context);
    }

    public ArrayList<ResultSource> getResults() {
        return results;
    }
}
