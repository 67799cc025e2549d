/*
 * Adapts a native document into a section of the UI model. The constructor sizes one cache array
 * per native list and copies the document's counter into an id set. Items, descriptors and both
 * selection arrays are then filled lazily by position on first access. Element, column and name
 * lookups go to the document or the lazy cache on every call. getHash memoizes a content hash that
 * ItemRef stores so it can find the same section again.
 */
package app.cache.view;

import app.dict.loader.NativeDictionary;
import app.ui.model.Branch;
import app.ui.model.Descriptor;
import app.ui.model.Element;
import app.ui.model.Item;
import app.ui.model.Section;
import app.ui.model.Selection;
import app.ui.model.Titled;
import com.melnofen.akebimodel.swig.CounterHandle;
import com.melnofen.akebimodel.swig.Document;

import java.util.HashSet;

public class RefTable extends Section {
    private NativeDictionary database;
    private Document document;
    /**
     * Ids from the document's counter, cast to int; matchesNode tests against them.
     */
    private HashSet<Integer> ids;

    private Selection[] selections;
    private Selection[] selectionList;
    private Descriptor[] descriptors;
    private Item[] items;
    private long hashValue;

    public RefTable(NativeDictionary database, Document type) {
        document = type;
        selections = new Selection[type.getSections().size()];
        descriptors = new Descriptor[type.getReader().size()];
        selectionList = new Selection[type.getSegments().size()];
        items = new Item[type.getIndex().size()];
        // Zero means not yet computed; hashOf never returns zero.
        hashValue = 0;

        this.database = database;
        ids = new HashSet<>();
        CounterHandle handle = type.getCounter();
        int size = handle.getCount();
        for (int i = 0; i < size; ++i)
            ids.add((int) handle.getCountAt(i));
    }

    @Override
    public Item getItem(int pos) {
        return items[pos] == null ? items[pos] = new LocaleTag(database,
                document.getIndex().getItem(pos)) : items[pos];
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public Titled getElementAt(int index) {
        return database.getLazyCache().getIndex(document.getCounter2().getCountAt(index));
    }

    @Override
    public int getColumnCount() {
        return document.getCounter2().getCount();
    }

    @Override
    public String getNameAt(int index) {
        return document.getStrings().getString(index);
    }

    /**
     * Counts the string list that getNameAt reads.
     */
    @Override
    public int getSelectionCount() {
        return document.getStrings().size();
    }

    @Override
    public Descriptor getDescriptor(int index) {
        return descriptors[index] == null ? descriptors[index] = new DescriptionRef(database,
                document.getReader().getItem(index)) : descriptors[index];
    }

    @Override
    public int getKindCount() {
        return descriptors.length;
    }

    @Override
    public Selection getSelectionAt(int index) {
        if (selectionList[index] == null)
            selectionList[index] = new ResolverNode(database, document.getSegments().getSegment(index));
        return selectionList[index];
    }

    @Override
    public int getDescriptorCount() {
        // Counts the segment list that getSelectionAt fills, not the descriptor array.
        return selectionList.length;
    }

    @Override
    public boolean isCollapsed() {
        // True whenever the counter held at least one id.
        return ids.size() > 0;
    }

    @Override
    public boolean matchesNode(Element node) {
        int index = node.getIndex();
        // Leaves and branches share one id space, with branches numbered after the parent's
        // leaves. With 3 leaves, branch 1 is looked up as id 4.
        if (node instanceof Branch)
            index += node.getParent().getLeafCount();

        return ids.contains(index);
    }

    public HashSet<Integer> getIds() {
        return ids;
    }

    @Override
    public int getCount() {
        return selections.length;
    }

    @Override
    public Selection getSelection(int index) {
        if (selections[index] != null)
            return selections[index];

        return selections[index] = new ResolverNode(database, document.getSections().getSegment(index));
    }

    public long getHash() {
        if (hashValue == 0)
            hashValue = hashOf(document);

        return hashValue;
    }

    public static long hashOf(Document type) {
        // XOR-mixes the item count, shifted into the high word, with each index item's text hash
        // and kind. The final |1 keeps the result odd and so nonzero, which getHash and
        // ItemRef.getSectionIndex rely on because 0 marks no hash.
        int size = type.getIndex().size();
        long result = (long) size << 32;
        for (int i = 0; i < size; ++i) {
            result ^= type.getIndex().getItem(i).getText().hashCode() << (i % 2 * 32);
            result ^= type.getIndex().getItem(i).getKind() << ((i + 1) % 2 * 32);
        }

        return result | 1;
    }
}
