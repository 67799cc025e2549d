package app.ui.state;

import app.observable.ObservableBase;
import app.util.ActionCallback;

/**
 * Base class of observable UI state objects.
 *
 */
public abstract class State extends ObservableBase implements ActionCallback {
}
