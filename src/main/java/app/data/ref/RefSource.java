/*
 * Supplies the dictionary and a UUID node lookup for references to load against.
 */
package app.data.ref;

import app.backup.HasUuid;
import app.dict.loader.NativeDictionary;
import java.util.UUID;

public interface RefSource {
    HasUuid findNode(UUID id);
    NativeDictionary getDatabase();
}
