/*
 * Selection of one node of a Group, which is either a leaf or a branch, together with a branch
 * index and a section index that subclasses supply. For a branch node, the matching leaf is found
 * by asking the branch to register the parent's leaves, and its index is cached in selectedIndex.
 * For a leaf node, the branch is looked up the other way round. Display getters fall back from
 * leaf to node, and format and formatRange summarise the selected section or, without one, the
 * whole group. The static validate checks that an element, branch and section fit together.
 */
package app.ui.model;

import app.cache.view.Resolvable;
import app.data.ref.RefRuntimeException;
import app.observable.ObservableBase;
import app.settings.EntryOrdering;

public abstract class Selection extends ObservableBase {
    // -1 until resolved, -2 when no leaf matches the branch
    private int selectedIndex = -1;

    /**
     * Called only from getLeaf when the node is not a Leaf, so the cast holds there; the cached
     * index is kept while it is in range and the branch is either hidden or register returns true
     * for that leaf.
     */
    private void resolveSelectedIndex() {
        Branch branch = (Branch) getNode();
        Group model = branch.getParent();
        int size = model.getLeafCount();
        int k = selectedIndex;
        if (k >= 0 && k < size) {
            Leaf leaf = model.getLeafAt(k);
            if (!branch.isVisible() || branch.register(leaf)) {
                return;
            }
        }
        // A stored -2 is not reused: negative values fail the range check above, so every later
        // call searches again.
        if (size <= 0) {
            selectedIndex = -2;
            return;
        }
        // A visible branch takes the first leaf that register accepts and a hidden one takes leaf
        // 0; with 3 leaves where only leaf 2 is accepted, the result is 2.
        if (branch.isVisible()) {
            for (int i = 0; i < size; i++) {
                if (branch.register(model.getLeafAt(i))) {
                    selectedIndex = i;
                    return;
                }
            }
            selectedIndex = -2;
        } else {
            selectedIndex = 0;
        }
    }
    
    /**
     * Throws on the first check that fails, in this order. The element must be present, have a
     * parent and sit at its own index. When a branch is given, the element must be a Leaf sharing
     * the branch's parent, the branch must be indexed and, if visible, must register the leaf. A
     * section is checked only when collapsed: it must match the element and any branch, and must
     * be one of the parent's sections.
     */
    public static void validate(Element element,Branch branch,Section section){
        if (element == null) {
            throw new RuntimeException("a");
        }
        Group model = element.getParent();
        if (model == null) {
            throw new RuntimeException("b");
        }
        if(!isIndexed(model,element)){
           throw new RuntimeException("c");
        }
        if (branch != null) {
            if (!(element instanceof Leaf)) {
                throw new RuntimeException("d");
            }
            if (branch.getParent() != model) {
                throw new RuntimeException("e");
            }
            if (!isIndexed(model, branch)) {
                throw new RuntimeException("f");
            }
            if (branch.isVisible()) {
                if (!branch.register((Leaf) element)) {
                    throw new RefRuntimeException("g");
                }
            }
        }
        if (section == null) {
            return;
        }
        if (section.isCollapsed()) {
            if (!section.matchesNode(element)) {
                throw new RefRuntimeException("h");
            }
            if (branch != null) {
                if (!section.matchesNode(branch)) {
                    throw new RefRuntimeException("i");
                }
            }
            if (!containsSection(model, section)) {
                throw new RefRuntimeException("j");
            }
        }
    }

    private static boolean isIndexed(Group model,Element element){
        if(model == null || element == null) {
           return false;
        }
        // The element's own index must lead back to the identical object in the parent's leaf or
        // branch list; any other Element type is rejected.
        final int index = element.getIndex();
        if (element instanceof Leaf) {
            if (index < 0 || index >= model.getLeafCount()) {
                return false;
            }
            if (model.getLeafAt(index) != element) {
                return false;
            }
        }
        else if(element instanceof Branch) {
            if (index < 0 || index >= model.getBranchCount()) {
                return false;
            }
            if (model.getBranchAt(index) != element) {
                return false;
            }
        }
        else {
            return false;
        }
        return true;
    }

    private static boolean containsSection(Group model,Section section){
        final int count = model.getSectionCount();
        for(int i = 0;i < count;i++){
            // Membership is decided by identity, not by equals.
            if(model.getSectionAt(i) == section){
                return true;
            }
        }
        return false;
    }

    public String getNodeName() {
        Element element = getLeafBranch();
        return element == null ? "" : element.getName();
    }

    public Section getSection() {
        int index = getSectionIndex();
        // A negative section index means no section is selected, and format and formatRange then
        // fall back to the whole group.
        if (index < 0) {
            return null;
        }
        return getNode().getParent().getSectionAt(index);
    }

    public abstract int getSectionIndex();

    public long getLength() {
        return getNode().getParent().getId();
    }

    public boolean isNotPlaceholder() {
        return !isPlaceholder();
    }

    public boolean isPlaceholder() {
        return getNode() instanceof Resolvable;
    }

    public String formatRange(int length, int desiredCount, int body, EntryOrdering ordering) {
        Section section = getSection();
        if (section != null) {
            return section.formatRange(length, desiredCount, body, ordering);
        }
        return getNode().getParent().formatRange(length, desiredCount, body, ordering);
    }

    public String format(EntryOrdering ordering) {
        Section section = getSection();
        if (section != null) {
            return section.format(ordering);
        }
        return getNode().getParent().format(ordering);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Selection selection = (Selection) obj;
        // Selections are equal when they have the same class, branch index and section index and
        // equal nodes; hashCode draws only on these values.
        if (getIndex() != selection.getIndex()) {
            return false;
        }
        if (getSectionIndex() != selection.getSectionIndex()) {
            return false;
        }
        if (!getNode().equals(selection.getNode())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // & binds tighter than ^, so the value is getIndex() ^ (getSectionIndex() & node hash).
        return getIndex() ^ getSectionIndex() & getNode().hashCode();
    }

    public abstract Element getNode();

    public Leaf getLeaf() {
        Element element = getNode();
        if (element instanceof Leaf) {
            return (Leaf) element;
        }
        // The node is not a Leaf here, and -2 from the resolver means that no leaf of the parent
        // matches it.
        resolveSelectedIndex();
        if (selectedIndex == -2) {
            return null;
        }
        return element.getParent().getLeafAt(selectedIndex);
    }

    public Element getEffectiveNode() {
        Element leaf = getLeaf();
        return leaf == null ? getNode() : leaf;
    }

    public String getEffectiveText() {
        return getEffectiveNode().getName();
    }

    public Element getDisplayNode() {
        return getEffectiveNode();
    }

    public String getDisplayText() {
        return getDisplayNode().getName();
    }

    public Branch getBranch() {
        int index = getIndex();
        if (index < 0) {
            return null;
        }
        // Unlike findBranch, this method does no search: a non-negative index is used directly.
        return getNode().getParent().getBranchAt(index);
    }

    public String getBranchText() {
        Element branch = findBranch();
        return branch == null ? "" : branch.getName();
    }

    public Element getDisplayBranchNode() {
        Element branch = findBranch();
        return branch == null ? getEffectiveNode() : branch;
    }

    public String getDisplayBranchText() {
        return getDisplayBranchNode().getName();
    }

    public Branch findBranch() {
        Element element = getNode();
        if (element instanceof Leaf) {
            Leaf leaf = (Leaf) element;
            Group model = element.getParent();
            int count = model.getBranchCount();
            if (count == 0) {
                return null;
            }
            int index = getIndex();
            // Without a stored index, the first branch that is hidden or registers this leaf is
            // chosen, and if none qualifies the result is null.
            if (index < 0) {
                for (int i = 0; i < count; i++) {
                    Branch branch = model.getBranchAt(i);
                    if (!branch.isVisible() || branch.register(leaf)) {
                        index = i;
                        break;
                    }
                }
                if (index < 0) {
                    return null;
                }
            }
            return element.getParent().getBranchAt(index);
        } else {
            return (Branch) element;
        }
    }

    public abstract int getIndex();

    public Element getLeafBranch() {
        // A branch is reported only when a leaf resolves, so a branch node that no leaf matches
        // yields null.
        if (getLeaf() == null) {
            return null;
        }
        return findBranch();
    }
}
