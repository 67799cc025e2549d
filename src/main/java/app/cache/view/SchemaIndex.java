/*
 * Copies four string lists from the loaded dictionary into arrays once, in the constructor. Head
 * items are wrapped as TextValue labelers, tail items as TagValue entries that keep their
 * position, and the root and leaf lists stay plain strings. The getters index these arrays
 * directly and do no bounds checks; size counts only the tail entries.
 */
package app.cache.view;

import app.dict.loader.NativeDictionary;
import app.ui.model.Labeler;
import app.ui.model.Titled;
import app.util.AppUtils;

import com.melnofen.akebimodel.swig.StringList2;

public final class SchemaIndex {
    private final String[] labels, names;
    private final Labeler[] entries;
    private final TagValue[] indexes;

    public SchemaIndex(NativeDictionary dict) {
        StringList2 list = dict.getDictionary().getHead();
        entries = new Labeler[list.size()];
        for (int i = 0; i < list.size(); i++) {
            entries[i] = new TextValue(list.getItem(i));
        }
        StringList2 idxs = dict.getDictionary().getTail();
        indexes = new TagValue[idxs.size()];
        for (int i = 0; i < idxs.size(); i++) {
            indexes[i] = new TagValue(i, idxs.getItem(i));
        }
        names = toStringArray(dict.getDictionary().getRoot());

        labels = toStringArray(dict.getDictionary().getLeaf());
    }

    /**
     * Copies item by item, so the result keeps the list's order and length.
     */
    private String[] toStringArray(StringList2 stringlist) {
        String[] ids = new String[stringlist.size()];
        for (int i = 0; i < stringlist.size(); i++) {
            ids[i] = stringlist.getItem(i);
        }
        return ids;
    }

    public int size() {
        return indexes.length;
    }

    /**
     * If the title at pos has that hash, indexes[pos] is returned. A pos of -1 or a mismatch scans
     * from index 0 and returns the first equal hash, so colliding titles resolve to the lowest
     * index. When nothing matches, the result is null.
     */
    public Titled findIndex(int pos, int hash) {
        // Check the expected slot first, then fall back to a linear search by hash
        if (pos >= 0 && pos < indexes.length && AppUtils.stringHash(indexes[pos].getTitle()) == hash) {
            return indexes[pos];
        }
        for (TagValue entry : indexes) {
            if (AppUtils.stringHash(entry.getTitle()) == hash) {
                return entry;
            }
        }
        return null;
    }

    public String getLabel(int entry) {
        return labels[entry];
    }

    public Labeler getEntry(int entry) {
        return entries[entry];
    }

    public String getName(int entry) {
        return names[entry];
    }

    public TagValue getIndex(int entry) {
        return indexes[entry];
    }

}
