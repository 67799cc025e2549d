/*
 * Base for persistable references, with factories that pick the concrete kind: ItemRef for
 * Resolvable elements backed by native glyphs, and NodeBinding for everything else. load
 * reattaches a reference to a RefSource.
 */
package app.data.ref;

import app.cache.view.ChildRef;
import app.cache.view.FolderRef;
import app.cache.view.RefTable;
import app.cache.view.Resolvable;
import app.stream.Writable;
import app.ui.model.Branch;
import app.ui.model.Element;
import app.ui.model.Leaf;
import app.ui.model.Section;
import app.ui.model.Selection;

public abstract class BaseRef extends Selection implements Writable, RefMarker {
    public static BaseRef of(Element element) {
        if (element instanceof Resolvable)
            return new ItemRef(element);

        return new NodeBinding((NamedNode) element, null, null);
    }

    public static BaseRef of(Leaf leaf, Branch parent, Section section) {
        // The other arguments must match the branch taken: ChildRef, FolderRef and RefTable for
        // native leaves, or NamedNode, Layer and Frame otherwise. A mismatch throws
        // ClassCastException, while a null parent or section passes the casts.
        if (leaf instanceof Resolvable)
            return new ItemRef((ChildRef) leaf, (FolderRef) parent, (RefTable) section);

        return new NodeBinding((NamedNode) leaf, (Layer) parent, (Frame) section);
    }

    public static BaseRef of(Branch element, Section section) {
        if (element instanceof Resolvable)
            return new ItemRef((FolderRef) element, (RefTable) section);

        return new NodeBinding((NamedNode) element, null, (Frame) section);
    }

    public abstract void load(RefSource source) throws RefException;
}
