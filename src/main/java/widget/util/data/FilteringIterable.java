/*
 * An Iterable whose iterators yield only the source items that the subclass's accept approves,
 * filtered lazily by a fresh FilteringIterator for each iterator call.
 */
package widget.util.data;

import java.util.Iterator;

public abstract class FilteringIterable<T> implements Iterable<T> {

    private final Iterable<T> source;

    protected FilteringIterable(Iterable<T> source) {
        this.source = source;
    }

    protected abstract boolean accept(T object);

    @Override
    public Iterator<T> iterator() {
        Iterator<T> wrappedIterator = source.iterator();
        return new FilteringIterator<T>(wrappedIterator) {
            @Override
            protected boolean accept(T object) {
                return FilteringIterable.this.accept(object);
            }
        };
    }
}
