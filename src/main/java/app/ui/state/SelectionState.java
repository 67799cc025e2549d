/*
 * Keeps an observable set of selected objects tied to one activity, relaying the set's
 * notifications to this state's listeners through a ChangeForwarder registered at construction.
 * toggle flips one object in or out of the set, and close detaches the forwarder and empties the
 * set.
 */
package app.ui.state;

import android.app.Activity;

import app.observable.ChangeForwarder;
import app.observable.ObservableSet;

/**
 * State holding a set of selected objects.
 * Always associated with an activity
 *
 */
public class SelectionState extends State {

    private final ObservableSet<Object> selected;
    private final ChangeForwarder notifier;
    private final Activity activity;

    public SelectionState(Activity activity) {
        this.selected = new ObservableSet<>();
        this.notifier = new ChangeForwarder(this, 0, ChangeForwarder.ForwardMode.AlwaysAsChange);
        this.activity = activity;

        selected.register(notifier);
    }

    @Override
    public void close() {
        // The forwarder is unregistered first, so clearing the set is not passed on to this
        // state's listeners.
        selected.unregister(notifier);
        selected.clear();
    }

    /**
     * Returns true when obj ends up selected and false when it was removed.
     */
    public boolean toggle(Object obj) {
        ObservableSet<Object> selected = getSelected();
        if (selected.contains(obj)) {
            selected.remove(obj);
            return false;
        }
        selected.add(obj);
        return true;
    }

    public Activity getActivity() { return activity; }

    public ObservableSet<Object> getSelected() { return selected; }

    public boolean hasSelection() {
        return selected.size() > 0;
    }
}
