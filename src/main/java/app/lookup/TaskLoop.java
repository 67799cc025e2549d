/*
 * Thread that sleeps on a condition until submit flags work or cancel asks it to stop. It runs
 * execute once per flag. An optional listener hears each change of the waiting state. That state
 * becomes true on submit, and false when the loop goes to sleep or on cancel.
 */
package app.lookup;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class TaskLoop extends Thread {

    private WaitingListener listener;

    private volatile boolean finished = false, stopRequested = false, hasWork = false;

    private ReentrantLock lock = new ReentrantLock();

    private Condition wakeup = lock.newCondition();

    /**
     * Last state told to the listener; it changes only while a listener is set, so the listener
     * hears only real transitions.
     */
    private boolean waiting = false;

    private void setWaiting(boolean waiting) {
        WaitingListener listener = this.listener;

        if (listener != null && this.waiting != waiting) {
            this.waiting = waiting;

            listener.onWaitingChanged(this, waiting);
        }
    }

    public void setListener(WaitingListener listener) {
        this.listener = listener;
    }

    protected void updateState(boolean waiting)
    {
        lock.lock();
        try {
            setWaiting(waiting);

            wakeup.signal();
        } finally {
            lock.unlock();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void cancel() {
        stopRequested = true;

        updateState(false);
    }

    protected void submit()
    {
        hasWork = true;

        updateState(true);
    }

    protected abstract void execute();

    @Override
    public void run() {

        while (!stopRequested) {

            lock.lock();
            try {
                // The loop rechecks both flags after each wakeup. An interrupt is swallowed and
                // the wait resumes.
                while (!stopRequested && !hasWork) {
                    try {
                        setWaiting(false);

                        wakeup.await();
                    } catch (InterruptedException e) {
                    }
                }
            } finally {
                lock.unlock();
            }

            if (stopRequested) {
                break;
            }

            if (hasWork) {
                // Cleared before execute, so a submit made during execute causes one more run.
                hasWork = false;

                execute();
            }

        }

        // Set only after the loop exits, whether on a stop request or otherwise.
        finished = true;
    }

    public interface WaitingListener {
        void onWaitingChanged(TaskLoop loop, boolean waiting);
    }
}
