/*
 * A contract for attaching an Observer to a notification source and detaching it.
 */
package app.observable;

public interface Observable {
    void register(Observer observer);
    void unregister(Observer observer);
}
