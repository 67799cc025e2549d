/*
 * Presents a native kanji record as a leaf of the UI tree, passing rank, name, depth and index
 * straight through to the record. Name lookups go through a lazily built table of the set-bit
 * positions in the record's 16-bit flags. Metadata lookups go through the record's parent counter,
 * and both resolve in the dictionary's lazy cache. The parent view is either passed in or built on
 * the first getParent call.
 */
package app.cache.view;

import app.dict.loader.NativeDictionary;
import app.model.ModelConverter;
import app.ui.model.Group;
import app.ui.model.Labeler;
import app.ui.model.Leaf;
import com.melnofen.akebimodel.swig.Bounds;
import com.melnofen.akebimodel.swig.Glyph;
import com.melnofen.akebimodel.swig.Kanji;

public class ChildRef extends Leaf implements Resolvable {
    private ModelView parent;
    private final NativeDictionary database;
    private final Kanji kanji;
    /**
     * Positions of the set flag bits in ascending order; null until countNames first runs.
     */
    private int[] indices;

    public ChildRef(NativeDictionary database, ModelView view, Kanji ze) {
        this.database = database;
        this.parent = view;
        this.kanji = ze;
    }

    public ChildRef(NativeDictionary database, Kanji ze) {
        this.database = database;
        this.kanji = ze;
    }

    @Override
    public int getRank() {
        return kanji.getLength();
    }

    @Override
    public String getName() {
        return kanji.getName();
    }

    @Override
    public String getNameAt(int index) {
        // countNames runs first so indices is filled before it is read.
        int count = countNames();
        if (index < 0 || index >= count)
            throw new IndexOutOfBoundsException("index");

        return database.getLazyCache().getName(indices[index]);
    }

    @Override
    public Labeler getMetaAt(int index) {
        if (index < 0 || index >= kanji.getParent().getCount())
            throw new IndexOutOfBoundsException("index");

        return database.getLazyCache().getEntry(kanji.getParent().getCountAt(index));
    }

    @Override
    public int getDepth() {
        return kanji.getDepth();
    }

    @Override
    public int getIndex() {
        return kanji.getIndex();
    }

    @Override
    public int countNames() {
        if (indices == null) {
            final short mask = kanji.getFlags();
            // Masking with 0xFFFF drops the sign extension of the short, so a mask of 0x8001
            // counts 2 bits, not 17. For a mask of 0b100101, indices becomes {0, 2, 5}.
            indices = new int[Integer.bitCount(mask & 0xFFFF)];

            for (int i = 0, index = 0; i < 16; ++i)
                if ((1 << i & mask) != 0)
                    indices[index++] = i;
        }

        return indices.length;
    }

    @Override
    public int getMetaCount() {
        return kanji.getParent().getCount();
    }

    @Override
    public Group getParent() {
        if (parent == null)
            parent = new ModelView(database, this);

        return parent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ChildRef.class != o.getClass()) return false;

        ChildRef entry = (ChildRef) o;
        // Equality and hashCode both derive from the bounds alone; keep them in step when changing
        // either.
        return ModelConverter.sameValue(kanji.getBounds(), entry.kanji.getBounds());
    }

    @Override
    public int hashCode() {
        return ModelConverter.toInt(kanji.getBounds());
    }

    @Override
    public Glyph getRaw() {
        return kanji;
    }

    @Override
    public Bounds getStatus() {
        return kanji.getBounds();
    }
}
