/*
 * Callback receiving a resolved node together with its parent document.
 */
package app.data.ref;

import app.backup.HasUuid;

public interface RefListener {
    void onResolved(Document parent, HasUuid node);
}
