/*
 * Integer specialization of OrderedSet; withItems makes the inherited add and remove return IntSet
 * instances, so callers keep the concrete type.
 */
package app.settings2;

import java.util.LinkedHashSet;

public final class IntSet extends OrderedSet<Integer, IntSet> {
    private IntSet (LinkedHashSet<Integer> items) {
        super(items);
    }

    public IntSet (Integer[] values) {
        super(values);
    }

    @Override
    protected IntSet withItems (LinkedHashSet<Integer> items) {
        return new IntSet(items);
    }
}
