/*
 * Selection backed by native options. getNode lazily builds and caches the node that the options'
 * handle points at, and resolveSelectedIndex turns it into a persistable ItemRef within its owning
 * RefTable.
 */
package app.cache.view;

import app.data.ref.BaseRef;
import app.data.ref.ItemRef;
import app.dict.loader.NativeDictionary;
import app.ui.model.Element;
import app.ui.model.Selection;
import com.melnofen.akebimodel.swig.NativeOptions;

public class ResolverNode extends Selection {
    private NativeDictionary database;
    private NativeOptions options;
    private Element node;

    public ResolverNode(NativeDictionary database, NativeOptions option) {
        this.options = option;
        this.database = database;
    }

    @Override
    public int getSectionIndex() {
        return options.getStatus();
    }

    @Override
    public Element getNode() {
        if (node != null)
            return node;

        // Enabled options name a folder slot; otherwise the handle names a leaf node.
        if (options.isEnabled()) {
            node = new FolderRef(database, database.getDictionary().getSlot(options.getHandle()));
        } else {
            node = new ChildRef(database, database.getDictionary().getNode(options.getHandle()));
        }

        return node;
    }

    @Override
    public int getIndex() {
        // The options' flags serve as the parent folder position; a negative value means none.
        return options.getFlags();
    }

    public BaseRef resolveSelectedIndex() {
        Element target = getNode();
        // The owning section must be a RefTable, or the cast throws.
        RefTable section = (RefTable) getSection();

        if (target instanceof ChildRef) {
            // For a leaf, the folder is looked up in the leaf's parent view by that position.
            FolderRef parent = getIndex() < 0 ? null :
                    (FolderRef) target.getParent().getBranchAt(getIndex());
            return new ItemRef((ChildRef) target, parent, section);
        } else if (target instanceof FolderRef) {
            return new ItemRef((FolderRef) target, section);
        } else {
            return null;
        }
    }
}
