/*
 * Binds one State to one View. The constructor registers a listener on the state, creates the
 * view, adds it to the parent at insertIndex and runs an initial reset through onStateChanged.
 * Listener callbacks are posted through the UiThreadRunner as UpdateTasks, with reset true for
 * invalidation and false for change. start and stop pair beginBatch with endBatch around the
 * onStart and onStop hooks. close unregisters, stops, closes the state and removes the view, after
 * which getView, getState and pending updates raise AssertionError.
 */
package app.ui.view2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.observable.Observer;
import app.ui.state.State;
import app.util.ActionCallback;

/**
 * Manages the state of one View, driven by a State object.
 *
 */
public abstract class ViewController<T extends State> implements ActionCallback {

    private final T state;
    private final ViewGroup parent;
    private final View view;
    private final ModelListener listener;
    private final UiThreadRunner uiRunner;

    private boolean destroyed;
    private boolean started;

    public ViewController(T state, ViewGroup parent, int insertIndex, UiThreadRunner uiRunner) {
        this.state = state;
        this.parent = parent;
        this.uiRunner = uiRunner;
        listener = new ModelListener();
        destroyed = false;

        // The listener is registered before the view exists. Updates are posted through uiRunner,
        // and any task that runs after close hits the AssertionError in UpdateTask.run.
        state.register(listener);

        // createView runs inside the base constructor, before any field of a subclass has been
        // initialised.
        view = createView(parent);
        parent.addView(view, insertIndex);

        // The initial reset runs synchronously on the constructing thread, not through uiRunner.
        onStateChanged(true, null, null);
    }

    protected final Context getContext() {
        return parent.getContext();
    }

    protected abstract View createView(ViewGroup parent);
    protected final String getString(int id) { return parent.getResources().getString(id); }
    protected abstract void onStateChanged(boolean reset, Object arg1, Object arg2);

    @Override
    public void close() {
        if (destroyed) {
            // A second close is an error rather than a no-op.
            throw new AssertionError();
        }

        state.unregister(listener);
        // Stopping before the state is closed lets endBatch balance a pending beginBatch while the
        // state is still open.
        stop();

        state.close();
        parent.removeView(view);

        destroyed = true;
    }

    public final View getView() {
        if (destroyed) {
            throw new AssertionError();
        }
        return view;
    }

    public final T getState() {
        if (destroyed) {
            throw new AssertionError();
        }
        return state;
    }

    protected final UiThreadRunner getUiRunner() { return uiRunner; }

    private class ModelListener implements Observer {
        @Override
        public void onChanged2(Object arg1, Object arg2) {
            uiRunner.runOnUiThread(new UpdateTask(false, arg1, arg2));
        }

        @Override
        public void onInvalidated2(Object arg1, Object arg2) {
            uiRunner.runOnUiThread(new UpdateTask(true, arg1, arg2));
        }
    }

    private class UpdateTask implements Runnable {

        private final boolean fromReset;
        private final Object first;
        private final Object second;

        UpdateTask(boolean fromReset, Object first, Object second) {
            this.fromReset = fromReset;
            this.first = first;
            this.second = second;
        }

        @Override
        public void run() {
            if (destroyed) {
                throw new AssertionError();
            }

            onStateChanged(fromReset, first, second);
        }
    }

    protected void onStart() {
        // No-op
    }

    protected void onStop() {
        // No-op
    }

    /**
     * Repeated calls do nothing, so every beginBatch is matched by exactly one endBatch in stop.
     */
    public final void start() {
        if (started) {
            return;
        }

        started = true;
        state.beginBatch();
        onStart();
    }

    public final void stop() {
        if (!started) {
            return;
        }

        started = false;
        state.endBatch();
        onStop();
    }
}
