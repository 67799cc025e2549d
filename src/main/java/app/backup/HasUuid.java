/*
 * Gives an object a UUID through a single getter.
 */
package app.backup;

import java.util.UUID;

public interface HasUuid {
    UUID getUuid();
}
