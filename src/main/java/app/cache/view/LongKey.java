/*
 * Map key comparing by a wrapped long value.
 */
package app.cache.view;

import app.ui.model.Key;

public class LongKey implements Key {
    private long value;

    public LongKey(long id) {
        this.value = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongKey && ((LongKey) o).value == value;
    }

    @Override
    public int hashCode() {
        // Keeps the low 32 bits and forces the sign bit, so 5 hashes to 0x80000005.
        return 0x80000000 | (int) value;
    }
}
