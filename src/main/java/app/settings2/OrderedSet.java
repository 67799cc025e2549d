/*
 * Insertion-ordered set that is never changed through its own methods. To add or remove, it copies
 * the backing LinkedHashSet, changes the copy and hands it to the subclass's withItems, which
 * wraps it in a new instance of the subclass type S.
 */
package app.settings2;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

public abstract class OrderedSet<T, S> implements Iterable<T> {
    protected final LinkedHashSet<T> items;

    /**
     * Adopts the given set without copying it; add, remove and the StringSet helpers always pass a
     * freshly built copy.
     */
    protected OrderedSet (LinkedHashSet<T> items) {
        this.items = items;
    }

    /**
     * Duplicates in values collapse, and each value keeps the position of its first occurrence,
     * e.g. {3, 1, 3} iterates as 3, 1.
     */
    public OrderedSet (T[] values) {
        items = new LinkedHashSet<>();
        Collections.addAll(items, values);
    }

    protected abstract S withItems (LinkedHashSet<T> items);

    public boolean contains (T value) {
        return items.contains(value);
    }

    public S add (T value) {
        if (!contains(value)) {
            final LinkedHashSet<T> items = new LinkedHashSet<>(this.items);
            items.add(value);
            return withItems(items);
        }
        // An unchanged set returns this cast to S, which matches because each subclass names
        // itself as S.
        return (S) this;
    }

    public S remove (T value) {
        if (contains(value)) {
            final LinkedHashSet<T> items = new LinkedHashSet<>(this.items);
            items.remove(value);
            return withItems(items);
        }
        return (S) this;
    }

    @Override public boolean equals (Object o) {
        if (this == o)
            return true;
        // Requires the exact same class, so an IntSet never equals a StringSet. LinkedHashSet uses
        // Set equality, so order is ignored here.
        if (o == null || getClass() != o.getClass())
            return false;
        final OrderedSet that = (OrderedSet) o;
        return items.equals(that.items);
    }

    @Override public int hashCode () {
        return items.hashCode();
    }

    @Override public Iterator<T> iterator () {
        return items.iterator();
    }
}
