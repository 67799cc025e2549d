/*
 * An iterator that skips source items rejected by accept. hasNext fetches one item ahead and next
 * hands it out. Null marks the end, so next returns null instead of throwing when nothing is left,
 * and hasNext treats an accepted null item as the end.
 */
package widget.util.data;

import java.util.Iterator;

abstract class FilteringIterator<T> implements Iterator<T> {

    private boolean lookedUp = false;
    private T nextItem = null;
    private final Iterator<T> source;

    FilteringIterator(Iterator<T> source) {
        this.source = source;
    }

    private T findNext() {
        while (source.hasNext()) {
            T next = source.next();
            if (accept(next)) {
                return next;
            }
        }
        return null;
    }

    protected abstract boolean accept(T object);

    @Override
    public boolean hasNext() {
        if (!lookedUp) {
            nextItem = findNext();
            lookedUp = true;
        }
        return nextItem != null;
    }

    @Override
    public T next() {
        if (lookedUp) {
            T result = nextItem;
            lookedUp = false;
            nextItem = null;
            return result;
        } else {
            return findNext();
        }
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
