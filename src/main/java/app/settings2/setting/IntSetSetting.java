/*
 * Stores an IntSet as its numbers in iteration order, joined by a comma and a space, the same
 * separator parse splits on.
 */
package app.settings2.setting;

import app.settings2.IntSet;
import app.util.AppUtils;

public final class IntSetSetting extends Setting<IntSet> {
    IntSetSetting (String key, IntSet defaultValue) {
        super(key, defaultValue);
    }

    @Override public IntSet fromObject (Object obj) {
        return (IntSet) obj;
    }

    @Override public IntSet parse (String value) {
        // Empty text is special-cased to an empty set, because splitting it would give one empty
        // part that parseInt rejects. "1000, 2000" parses to {1000, 2000}.
        String[] parts = value.length() == 0 ? new String[0] : value.split(", ");
        Integer[] elems = new Integer[parts.length];
        for (int i = 0; i < elems.length; i++)
            elems[i] = Integer.parseInt(parts[i]);
        return new IntSet(elems);
    }

    @Override public String encode (IntSet value) {
        return AppUtils.joinWithSeparator(", ", value);
    }
}
