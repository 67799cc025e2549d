package app.ui.state;

import app.observable.ChangeForwarder;
import app.observable.Observable;

/**
 * State that mirrors a single observable model. Change notifications of the
 * model are forwarded to the listeners of this state through "changeNotifier".
 */
public class ValueState<T extends Observable> extends State {
    // Forwards the change notifications of the model to this state.
    protected final ChangeForwarder changeNotifier;
    private final T model;

    public ValueState(T model) {
        // Created before registration, so the model never holds a null listener.
        changeNotifier = new ChangeForwarder(this, 0, ChangeForwarder.ForwardMode.TrueForward);
        this.model = model;
        this.model.register(changeNotifier);
    }

    public final T getModel() {
        return model;
    }

    @Override
    public void close() {
        // Detaches the forwarder; later model changes no longer reach this state.
        model.unregister(changeNotifier);
    }
}
