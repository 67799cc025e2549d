/*
 * Turns a Bounds value, or a kind flag plus an index, into an ItemRef, and returns null for
 * invalid bounds. A true flag (isEmpty()) wraps a dictionary slot in a FolderRef; otherwise a
 * dictionary node becomes a ChildRef.
 */
package app.model;

import app.cache.view.ChildRef;
import app.cache.view.FolderRef;
import app.data.ref.ItemRef;
import app.dict.loader.NativeDictionary;

import com.melnofen.akebimodel.swig.Bounds;

public class ModelFactory {

    public static ItemRef create(NativeDictionary dictionary, Bounds result) {
        if (!result.isValid())
            return null;
        return create(dictionary, result.isEmpty(), result.getLeft());
    }

    public static ItemRef create(NativeDictionary dictionary, boolean isFile, long index) {
        if (isFile) {
            return new ItemRef(new FolderRef(dictionary, dictionary.getDictionary().getSlot(index)));
        }
        return new ItemRef(new ChildRef(dictionary, dictionary.getDictionary().getNode(index)));
    }
}
