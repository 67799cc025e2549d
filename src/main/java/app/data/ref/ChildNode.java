/*
 * Node with a settable parent group in the UI model.
 */
package app.data.ref;

import app.ui.model.Group;

public interface ChildNode {
    void setParent(Group parent);
    Group getParent();
}
