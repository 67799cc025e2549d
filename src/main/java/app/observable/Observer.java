/*
 * Receives change and invalidate notifications; ObservableBase passes the origin as sender and
 * itself as argument.
 */
package app.observable;

public interface Observer {
    void onChanged2(Object sender, Object argument);
    void onInvalidated2(Object sender, Object argument);
}
