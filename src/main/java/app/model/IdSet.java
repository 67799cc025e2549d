/*
 * Records item ids in two separate sets chosen by a boolean flag, so one numeric id can be present
 * for one flag and absent for the other.
 */
package app.model;

import com.melnofen.akebimodel.swig.Bounds;

import java.util.HashSet;

public class IdSet {
	
	private final HashSet<Long> primaryIds;
	private final HashSet<Long> secondaryIds;
	
	public IdSet() {
        primaryIds = new HashSet<Long>();
        secondaryIds = new HashSet<Long>();
    }
	
	public void add(Bounds result) {
        if (!result.isValid())
            return;
        // isEmpty() picks the set and getLeft() is the id.
        add(result.isEmpty(), result.getLeft());
    }
	
	public void add(boolean isFile, long id) {
        (isFile ? primaryIds : secondaryIds).add(id);
    }
	
	public boolean contains(boolean isFile, long id) {
        return (isFile ? primaryIds : secondaryIds).contains(id);
    }
}
