package app.ui.state;

import app.observable.ChangeForwarder;
import app.observable.Observable;

/**
 * List state that mirrors an observable model. Change notifications of the
 * model are forwarded to the listeners of this state through "changeNotifier".
 *
 */
public abstract class WrappedState<T extends Observable, SubState extends State> extends ListState<SubState> {
    // Forwards the change notifications of the model to this state.
    protected final ChangeForwarder changeNotifier;
    private final T model;

    public WrappedState(T model) {
        // The forwarder exists before registration, so the model never holds a null listener.
        changeNotifier = new ChangeForwarder(this, 0, ChangeForwarder.ForwardMode.TrueForward);
        this.model = model;
        this.model.register(changeNotifier);
    }

    public T getModel() {
        return model;
    }

    @Override
    public void close() {
        // Detaches the forwarder from the model; after this the model's changes no longer reach
        // this state.
        model.unregister(changeNotifier);
    }
}
