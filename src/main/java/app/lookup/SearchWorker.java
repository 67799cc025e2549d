/*
 * Runs search tasks one at a time on its own loop thread. setTask aborts any current work, stores
 * the new task and wakes the loop. execute then takes the task, clears the cancel flag and runs
 * it. Running tasks poll isCancelled to stop early. onWorkerIdle fires after each run.
 */
package app.lookup;

import com.melnofen.akebimodel.swig.EngineHandle;

import app.backup.SafeNativeHandle;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Loads search results in background
 */
public class SearchWorker extends TaskLoop {

    private EngineHandle session;

    /**
     * Holds at most one task, so a newer setTask replaces one that has not started.
     */
    private volatile Task pending = null;

    private volatile boolean cancelled = false, running = false;

    private SearchExecutor callback = null;

    private ReentrantLock taskLock = new ReentrantLock();

    public SearchWorker(SearchExecutor callback) {
        this.callback = callback;
    }

    private synchronized void abort()
    {
        taskLock.lock();
        try {
            if (pending != null)
            {
                pending = null;
            }
        } finally {
            taskLock.unlock();
        }

        // Raised after the pending task is dropped, so a task already running stops at its next
        // isCancelled check.
        cancelled = true;

        if (session != null) {
            SafeNativeHandle.requireValid(session);
            // Flushes the engine handle made by the most recent execute, if one exists.
            session.flush();
        }
    }

    public synchronized void setTask(Task task)
    {
        abort();

        if (task != null) {
            taskLock.lock();
            try {
                pending = task;
            } finally {
                taskLock.unlock();
            }

            submit();
        }

    }

    @Override
    public void cancel() {
        super.cancel();

        abort();
    }

    @Override
    protected void execute() {

        // A new handle is created on every run and replaces the one abort flushes.
        session = EngineHandle.create();


        Task task;

        // Taking the task and clearing the cancel flag under taskLock means an abort that lands after
        // this block sets the flag again, and the task sees it.
        taskLock.lock();
        try {
            task = pending;
            if (task == null) {
                return;
            }
            running = true;
            pending = null;
            cancelled = false;
        } finally {
            taskLock.unlock();
        }

        // If an abort has already raised the flag, process is skipped, but onWorkerIdle still
        // fires.
        if (!cancelled) {
            task.process(this);
        }

        running = false;
        callback.onWorkerIdle(this);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean hasPending() {
        // Also true while a task runs, not only while one waits to start.
        return pending != null || running;
    }
}
