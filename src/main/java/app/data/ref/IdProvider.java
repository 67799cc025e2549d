/*
 * Exposes an observable set of UUID ids.
 */
package app.data.ref;

import app.observable.ObservableSet;
import java.util.UUID;

public interface IdProvider {
    ObservableSet<UUID> getIds();
}
