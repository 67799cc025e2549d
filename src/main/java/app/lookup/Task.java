/*
 * Base for searches run on a SearchWorker. process does the work, getDatabase reads the dictionary
 * through the session's request, and deliver passes the finished task back to the session.
 */
package app.lookup;

import app.dict.loader.NativeDictionary;

/**
 * Background search task
 */
public abstract class Task {

    protected LookupSession context = null;

    public Task(LookupSession context) {
        this.context = context;
    }

    protected NativeDictionary getDatabase() {
        return context.getRequest().getDictionary();
    }

    protected void deliver(SearchWorker worker)
    {
        context.notifyTask(worker, this);
    }
    public final boolean post(Runnable runnable) {
        return true;
    }

    public abstract void process(SearchWorker worker);
}
