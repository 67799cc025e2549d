/*
 * Provides a FieldFormat keyed by "example_sentence_" plus the parent's key. Only the Selection
 * overload produces text: for a placeholder selection it builds a Layout2 from the selection's
 * leaf and branch bounds and asks the kanji index for one Stroke. It picks the section that
 * references the leaf or folder id and caches the Stroke and the section in the IdentityCache
 * under private keys. It then delegates to the parent's Stroke overload; the other overloads
 * return an empty string.
 */
package app.anki.model;

import app.anki.add.IdentityCache;
import app.kanji.cache.KanjiEntry;
import app.ui.model.Branch;
import app.ui.model.Leaf;
import app.ui.model.Selection;
import app.cache.view.ChildRef;
import app.cache.view.FolderRef;
import com.melnofen.akebimodel.swig.Bounds;
import com.melnofen.akebimodel.swig.ChunkArray;
import com.melnofen.akebimodel.swig.Layout2;
import com.melnofen.akebimodel.swig.Query2;
import com.melnofen.akebimodel.swig.SegmentArray;
import com.melnofen.akebimodel.swig.Stroke;

public class ExampleSentenceRenderer extends FieldFormat {

    private final FieldFormat parent;

    /**
     * Fresh objects used as identity keys, so these cache entries cannot collide with keys used
     * elsewhere.
     */
    private static final Object cardKey = new Object();

    private static final Object sentenceKey = new Object();

    private static final Object indexKey = new Object();

    protected ExampleSentenceRenderer(FieldFormat parent, int version) {
        super("example_sentence_" + parent.key, false, version);
        this.parent = parent;
    }

    // Returns the index of the first group that references the child or folder id, or 0 if none does.
    private int findSectionIndex(Stroke card, long childId, long folderId) {
        SegmentArray groups = card.getStart();
        for (int index = 0, count = groups.size(); index < count; index++) {
            Query2 group = groups.getItem(index);
            for (long i = 0, s = group.getTotal(); i < s; i++) {
                // Only positions where isSetAt is false are compared; hasAt decides whether the
                // value is matched against the folder id or the child id.
                if (!group.isSetAt(i)) {
                    long v = group.getValueAt(i);
                    if (group.hasAt(i)) {
                        if (v == folderId) {
                            return index;
                        }
                    } else if (v == childId) {
                        return index;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public String format(IdentityCache cache, KanjiEntry entry) {
        return "";
    }

    @Override
    public String format(IdentityCache cache, Selection selection) {
        // A cached Stroke skips the lookup and reuses the section index stored alongside it.
        Stroke card = (Stroke) cache.get(selection, cardKey);
        int index;
        if (card == null) {
            if (!selection.isPlaceholder()) {
                return "";
            }
            if (cache.get(selection, sentenceKey) != Boolean.TRUE) {
                Leaf leaf = selection.getLeaf();
                Branch element = selection.findBranch();
                Layout2 layout = new Layout2();
                long childId;
                // An id of -1 stands for a missing or non-ChildRef leaf; when both refs are
                // present, the folder's bounds are set last and replace the leaf's.
                if (leaf != null && leaf instanceof ChildRef) {
                    Bounds node = ((ChildRef) leaf).getStatus();
                    childId = node.getLeft();
                    layout.setBounds(node);
                } else {
                    childId = -1;
                }
                long folderId;
                if (element != null && element instanceof FolderRef) {
                    Bounds node = ((FolderRef) element).getStatus();
                    folderId = node.getLeft();
                    layout.setBounds(node);
                } else {
                    folderId = -1;
                }
                ChunkArray array =
                        cache.collection.getDictionary().getKanjiIndex()
                                .createPathWithLength(layout, 1L);
                // The attempt is recorded before the result is checked, so an empty result is
                // remembered and later calls return an empty string without querying again.
                cache.put(selection, sentenceKey, Boolean.TRUE);
                if (array.size() == 0) {
                    return "";
                }
                card = array.getItem(
                        0);
                // Only the first path found is used, and its section falls back to 0 when no group
                // references either id.
                index = findSectionIndex(card, childId, folderId);
                cache.put(selection, cardKey, card);
                cache.put(selection, indexKey, index);
            } else {
                return "";
            }
        } else {
            index = (Integer) cache.get(selection, indexKey);
        }
        return parent.format(cache, card, index);
    }

    @Override
    public String format(IdentityCache cache, Stroke card, int section) {
        return "";
    }
}
