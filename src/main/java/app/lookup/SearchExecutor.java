/*
 * Runs LookupSessions on one coordinating TaskLoop thread and a pool of SearchWorker threads.
 * startFor binds a session to this executor and switches the coordinator to it; the coordinator
 * pulls the session's ready tasks into a shared list and gives each idle worker at most one task.
 * Workers ask for more through onWorkerIdle, and sessions call finishSession when new tasks are
 * queued so the coordinator wakes. Only the current session's tasks are dispatched, and switching
 * clears queued and assigned work.
 */
package app.lookup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.locks.ReentrantLock;

public class SearchExecutor {

    private TaskLoop.WaitingListener callback;
    private SearchThread thread;
    private SearchWorker[] workers;

    /**
     * Cancels and drops the coordinator and every worker; the workers array itself is kept, so
     * ensureRunning refills its empty slots.
     */
    public void stop() {
        if (thread != null) {
            thread.cancel();
            thread = null;
        }

        if (workers != null) {
            for (int i = 0; i < workers.length; i++) {
                if (workers[i] != null) {
                    workers[i].cancel();
                    workers[i] = null;
                }
            }
        }
    }

    void onWorkerIdle(SearchWorker worker) {
        // Reads the field once so a concurrent stop cannot null it between the check and the call.
        SearchThread current = thread;
        if (current != null) {
            current.handleIdle(worker);
        }
    }

    public void setCallback(TaskLoop.WaitingListener callback) {
        // A null callback is ignored. The callback is stored, so ensureRunning gives it to the
        // threads it starts later.
        if (callback == null) {
            return;
        }

        this.callback = callback;
        if (thread == null) {
            return;
        }

        thread.setListener(callback);
        for (SearchWorker worker : workers) {
            worker.setListener(callback);
        }
    }

    /**
     * Returns whether the wake happened; a session that is no longer current gets no wake.
     */
    boolean finishSession(LookupSession session) {
        if (thread != null && thread.currentSession() == session) {
            thread.wake();
            return true;
        }

        return false;
    }

    public void ensureRunning() {
        // A finished thread is replaced because a Java thread cannot be started twice; a created
        // but unstarted one is started.
        if (thread == null || thread.isFinished()) {
            thread = new SearchThread();
            thread.start();
        } else if (!thread.isAlive()) {
            thread.start();
        }

        // One worker per available processor.
        if (workers == null) {
            workers = new SearchWorker[Runtime.getRuntime().availableProcessors()];
            for (int i = 0; i < workers.length; i++) {
                workers[i] = new SearchWorker(this);
                workers[i].start();
            }
        } else {
            for (int i = 0; i < workers.length; i++) {
                if (workers[i] == null || workers[i].isFinished()) {
                    workers[i] = new SearchWorker(this);
                    workers[i].start();
                } else if (!workers[i].isAlive()) {
                    workers[i].start();
                }
            }
        }

        // Reapplies the stored callback so threads created above get it too.
        setCallback(callback);
    }

    public void startFor(LookupSession session) {
        if (session != null) {
            // The session gets the executor before the switch, so its finishSession calls can
            // reach this thread.
            session.setExecutor(this);
        }

        long started = System.currentTimeMillis();
        ensureRunning();
        if (thread != null) {
            thread.switchTo(session);
        }
    }

    private class SearchThread extends TaskLoop {
        /**
         * Queued tasks of the current session; read and changed only under tasksLock.
         */
        private final ArrayList<Task> tasks = new ArrayList<Task>();
        private final ReentrantLock tasksLock = new ReentrantLock();
        private final ResumeTask resumeTask = new ResumeTask();
        private LookupSession current;
        private LookupSession pending;

        /**
         * Gives the worker the last queued task whose post accepts resumeTask, scanning from the
         * end; tasks that refuse stay queued. hasPending is checked again under the lock so two
         * dispatchers cannot both give the same worker a task.
         */
        private void dispatchTo(SearchWorker worker) {
            if (worker.hasPending()) {
                return;
            }

            tasksLock.lock();
            try {
                if (worker.hasPending()) {
                    return;
                }

                for (int i = tasks.size() - 1; i >= 0; i--) {
                    Task item = tasks.get(i);
                    if (item.post(resumeTask)) {
                        worker.setTask(item);
                        tasks.remove(i);
                        break;
                    }
                }
            } finally {
                tasksLock.unlock();
            }
        }

        private boolean pullPending() {
            tasksLock.lock();
            boolean updated = false;
            try {
                if (pending != null) {
                    ArrayList<Task> next = pending.takePending();
                    if (next != null && next.size() > 0) {
                        // Reversing each batch before appending lets dispatchTo, which scans from
                        // the end, hand tasks out in the order takePending listed them, with newer
                        // batches before older ones.
                        Collections.reverse(next);
                        updated = tasks.addAll(next);
                    }
                }
            } finally {
                tasksLock.unlock();
            }

            return updated;
        }

        public void switchTo(LookupSession session) {
            if (current == session) {
                return;
            }

            current = session;
            tasksLock.lock();
            // The old session's queued and assigned tasks are dropped under the lock, then submit
            // schedules execute for the new session.
            pending = session;

            for (SearchWorker worker : workers) {
                worker.setTask((Task) null);
            }

            tasks.clear();
            submit();
            tasksLock.unlock();
        }

        public void handleIdle(SearchWorker worker) {
            // Must run on the idle worker's own thread.
            if (Thread.currentThread() != worker) {
                throw new RuntimeException();
            }

            pullPending();
            dispatchTo(worker);
        }

        public SearchThread() {
        }

        @Override
        public void execute() {
            // Runs after each submit: pulls any newly ready tasks, then offers one to every worker
            // that has none.
            pullPending();

            tasksLock.lock();
            try {
                if (tasks.size() > 0) {
                    for (SearchWorker worker : workers) {
                        dispatchTo(worker);
                    }
                }
            } finally {
                tasksLock.unlock();
            }
        }

        public LookupSession currentSession() {
            return current;
        }

        public void wake() {
            submit();
        }

        /**
         * Passed to each task's post; running it wakes the coordinator.
         */
        private class ResumeTask implements Runnable {
            @Override
            public void run() {
                wake();
            }
        }
    }
}
