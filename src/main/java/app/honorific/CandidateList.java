/*
 * Holds a fixed array of inflected words made by one deinflection step and exposes it by size,
 * index and iteration. The array is kept as given, so callers share it.
 */
package app.honorific;

import java.util.Iterator;

import text.furigana.InflectedWord;

public final class CandidateList implements Iterable<InflectedWord> {
    private final InflectedWord[] items;
    
    public CandidateList(DeinflectRule rule, InflectedWord[] items) {
        this.items = items;
    }
    
    public int size() {
        return items.length;
    }
    
    public InflectedWord get(int index) {
        return items[index];
    }

    @Override
    public Iterator<InflectedWord> iterator() {
        return new Iterator<InflectedWord>() {
            private int index = 0;
            
            @Override
            public boolean hasNext() {
                return index < items.length;
            }

            @Override
            public InflectedWord next() {
                return items[index++];
            }

            @Override
            public void remove() {
                // Removal is refused because the list sits on a fixed-length array that cannot
                // shrink.
                throw new UnsupportedOperationException();
            }
        };
    }
}
