/*
 * Contract for document nodes that carry a title, an observable tag list, a UUID and
 * serialization.
 */
package app.data.ref;

import app.backup.HasUuid;
import app.observable.Observable;
import app.observable.ObservableArrayList;
import app.stream.Writable;

public interface NamedNode extends Observable, HasUuid, Writable, ChildNode {
    ObservableArrayList<String> getTags();
    void setTitle(String title);
}
