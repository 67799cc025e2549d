/*
 * Presents a native segment as a branch of the UI tree, mirroring ChildRef for names, metadata,
 * depth and parent view, except that names resolve through the lazy cache's labels. Visibility,
 * expansion and membership come from the segment. A nonzero name mask makes it visible, and
 * register tests whether a leaf's index bit is set in that mask.
 */
package app.cache.view;

import app.dict.loader.NativeDictionary;
import app.model.ModelConverter;
import app.ui.model.Branch;
import app.ui.model.Group;
import app.ui.model.Labeler;
import app.ui.model.Leaf;
import com.melnofen.akebimodel.swig.Bounds;
import com.melnofen.akebimodel.swig.Glyph;
import com.melnofen.akebimodel.swig.Segment;

public class FolderRef extends Branch implements Resolvable {
    private ModelView parent;
    private final NativeDictionary database;
    private Segment segment;
    private int[] indices;

    public FolderRef(NativeDictionary database, ModelView view, Segment ze) {
        this.database = database;
        this.parent = view;
        this.segment = ze;
    }

    public FolderRef(NativeDictionary database, Segment ze) {
        this.database = database;
        this.segment = ze;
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
        if (o == null || FolderRef.class != o.getClass()) return false;

        FolderRef entry = (FolderRef) o;
        return ModelConverter.sameValue(segment.getBounds(), entry.segment.getBounds());
    }

    @Override
    public boolean isVisible() {
        // Visible when any bit of the name mask is set.
        return segment.fetchName() != 0;
    }

    @Override
    public boolean isExpanded() {
        // Expanded exactly when fetchParent reports false.
        return !segment.fetchParent();
    }

    @Override
    public int hashCode() {
        // Built from the same bounds that equals compares; change both together.
        return ModelConverter.toInt(segment.getBounds());
    }

    @Override
    public Glyph getRaw() {
        return segment;
    }

    @Override
    public Bounds getStatus() {
        return segment.getBounds();
    }

    /**
     * Uses the same set-bit position mapping as countNames, resolved through getLabel.
     */
    @Override
    public String getNameAt(int index) {
        int count = countNames();
        if (index < 0 || index >= count)
            throw new IndexOutOfBoundsException("index");

        return database.getLazyCache().getLabel(indices[index]);
    }

    @Override
    public Labeler getMetaAt(int index) {
        // The bound is the parent counter's size, independent of countNames.
        if (index < 0 || index >= segment.getParent().getCount())
            throw new IndexOutOfBoundsException("index");

        return database.getLazyCache().getEntry(segment.getParent().getCountAt(index));
    }

    @Override
    public String getName() {
        return segment.getName();
    }

    @Override
    public int getDepth() {
        return segment.getDepth();
    }

    @Override
    public int getIndex() {
        return segment.getIndex();
    }

    @Override
    public int countNames() {
        if (indices == null) {
            final short mask = segment.getFlags();
            // The 0xFFFF mask strips the short's sign extension before counting. For flags 0b1010,
            // indices becomes {1, 3}, so getNameAt(0) asks the cache for label 1.
            indices = new int[Integer.bitCount(mask & 0xFFFF)];

            for (int i = 0, index = 0; i < 16; ++i)
                if ((1 << i & mask) != 0)
                    indices[index++] = i;
        }

        return indices.length;
    }

    @Override
    public int getMetaCount() {
        return segment.getParent().getCount();
    }

    @Override
    public int getRank() {
        return segment.getLength();
    }

    @Override
    public boolean register(Leaf dst) {
        if (dst instanceof ChildRef) {
            int name = segment.fetchName();
            return (1 << dst.getIndex() & name) != 0;
        }

        return false;
    }
}
