/*
 * Keeps a lasting reference to a node inside a Document, plus an optional child layer and handle
 * frame, all keyed by UUIDs so the reference can be written out and bound again later. The live
 * constructor captures weak references and registers the document listener at once. The UUID
 * constructor leaves the binding unbound until load runs, and until then getNode, getBranch and
 * getSection throw NotBoundException. Each getter returns its cached weak referent while it still
 * fits the document; otherwise it searches again by UUID, then by remembered name, then by a
 * default. Any document change sets two stale flags, so the cached child and handle are checked in
 * full again.
 */
package app.data.ref;

import app.backup.HasUuid;
import app.cache.view.ModelView;
import app.observable.ChangeForwarder;
import app.stream.DataWriter;
import app.ui.model.Branch;
import app.ui.model.Element;
import app.ui.model.Leaf;
import app.ui.model.Section;
import app.ui.model.Selection;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NodeBinding extends BaseRef {

    /**
     * Last known name of the target node, which resolveSelectedIndex matches by name once the UUID
     * lookup fails.
     */
    private String label;
    /**
     * UUID of the child layer; null means the binding has no child, so getBranch returns null and
     * findChild must not be reached.
     */
    private final UUID childId;
    /**
     * UUID of the handle frame; null means no handle, so getSection returns null and findHandle
     * must not be reached.
     */
    private final UUID handleId;
    /**
     * UUID of the owning document; load uses it to find the document.
     */
    private final UUID parentId;
    /**
     * Original target UUID, tried first by resolveSelectedIndex; getNode never updates it when it
     * picks a replacement target.
     */
    private UUID targetId;
    /**
     * The three references are weak, so the binding does not keep nodes alive; a cleared referent
     * forces a new search.
     */
    private WeakReference<NamedNode> targetRef;
    private WeakReference<Layer> childRef;
    private WeakReference<Frame> handleRef;
    /**
     * Name of the last accepted child layer, used as the second step of the child search.
     */
    private String fallbackLabel;
    /**
     * Set by the listener; while set, getBranch fully checks the cached child and may run
     * findChild once, which clears it.
     */
    private boolean stalePrimary;
    /**
     * Same role as stalePrimary, but for getSection and findHandle.
     */
    private boolean staleSecondary;
    /**
     * Bound document; stays null until the live constructor or load sets it, and the getters check
     * it for that.
     */
    private Document parent;
    // Any change in the document invalidates the cached child and handle lookups.
    private ChangeForwarder listener = new ChangeForwarder(
            this, 1, ChangeForwarder.ForwardMode.TrueForward) {
        // Both flags are set before the event is forwarded, so observers that react to it already
        // see the lookups marked stale.
        @Override
        public void onChanged2(Object which, Object what) {
            NodeBinding.this.stalePrimary = true;
            NodeBinding.this.staleSecondary = true;
            super.onChanged2(which, what);
        }

        @Override
        public void onInvalidated2(Object which, Object what) {
            NodeBinding.this.stalePrimary = true;
            NodeBinding.this.staleSecondary = true;
            super.onInvalidated2(which, what);
        }
    };

    /**
     * Binds at once. The target's parent must be a Document whose key is a UuidRef, or the casts
     * throw. The listener is registered before attachToParent validates the selection, and
     * refreshLabel records names for later name fallback.
     */
    public NodeBinding(NamedNode target, Layer child, Frame handle) {
        if (target == null) {
            throw new RuntimeException("a");
        }
        this.parent = (Document) target.getParent();
        this.parentId = ((UuidRef) parent.getKey()).getUuid();
        this.targetId = target.getUuid();
        this.targetRef = new WeakReference<>(target);
        this.childRef = child == null ? null : new WeakReference<>(child);
        this.handleRef = handle == null ? null : new WeakReference<>(handle);
        this.childId = child != null ? child.getUuid() : null;
        this.handleId = handle != null ? handle.getUuid() : null;
        parent.register(listener);
        attachToParent();
        refreshLabel();
    }

    /**
     * Unbound form used when reading back: only the UUIDs are kept and parent stays null until
     * load; child and handle ids may be null.
     */
    public NodeBinding(UUID parentId, UUID targetId, UUID childId, UUID handleId) {
        if (parentId == null) {
            throw new IllegalArgumentException("a");
        }
        if (targetId == null) {
            throw new IllegalArgumentException("b");
        }
        this.parentId = parentId;
        this.targetId = targetId;
        this.childId = childId;
        this.handleId = handleId;
    }

    /**
     * Linear scan that returns the first element whose UUID equals id, or null; id must not be
     * null because equals is called on it.
     */
    private static <T extends HasUuid> T findById(UUID id, List<T> search) {
        int b = search.size();
        for (int i = 0; i < b; ++i) {
            T cur = search.get(i);
            if (id.equals(cur.getUuid())) {
                return cur;
            }
        }
        return null;
    }

    /**
     * Returns the first element whose getName equals the label, or null; an element with a null
     * name throws here.
     */
    private static <T extends Element> T findByLabel(String uniqueLabel, List<T> search) {
        int b = search.size();
        for (int i = 0; i < b; ++i) {
            T cur = search.get(i);
            if (cur.getName().equals(uniqueLabel)) {
                return cur;
            }
        }
        return null;
    }

    /**
     * Targets the document's first leaf, or else its first branch, with no child or handle; an
     * empty document gives null.
     */
    public static NodeBinding forNode(Document parent) {
        Element element;
        if (parent.getLeafCount() > 0) {
            element = parent.getLeafAt(0);
        } else if (parent.getBranchCount() > 0) {
            element = parent.getBranchAt(0);
        } else {
            return null;
        }
        return new NodeBinding((NamedNode) element, null, null);
    }

    /**
     * Fetches the node again from the document at the selection's index. A branch yields a Layer
     * target with no child. A leaf yields a Page target that keeps the selection's branch as its
     * child. Both keep the selection's section as the handle.
     */
    public static NodeBinding forSelection(ItemRef selection) {
        Document parent = Document.from((ModelView) selection.getNode().getParent());
        Element element = selection.getNode();
        int index = element.getIndex();
        Frame handle = (Frame) selection.getSection();
        Layer child = (Layer) selection.getBranch();
        if (element instanceof Branch) {
            return new NodeBinding((Layer) parent.getBranchAt(index), null, handle);
        } else {
            return new NodeBinding((Page) parent.getLeafAt(index), child, handle);
        }
    }

    /**
     * Fallback chain for the target once the cached one is gone or has left the document: first
     * the UUID via getLayerById, then the remembered label among items and then among layers, then
     * a leaf picked through the live child layer, then the first leaf or branch, and last the
     * document's newItem.
     */
    private Element resolveSelectedIndex() {
        NamedNode found = parent.getLayerById(targetId);
        if (found != null) {
            return (Element) found;
        }
        final String uniqueLabel = label;
        if (uniqueLabel != null) {
            Element element = findByLabel(uniqueLabel, parent.getItems());
            if (element != null) {
                return element;
            }
            element = findByLabel(label, parent.getLayers());
            if (element != null) {
                return element;
            }
        }
        // The child is consulted only while it is alive, still in this document and visible; the
        // first leaf for which its register returns true is chosen.
        WeakReference<Layer> ref = childRef;
        if (ref != null) {
            Layer child = ref.get();
            if (child != null) {
                if (child.getParent() == parent &&
                        child.isVisible()) {
                    int b = parent.getLeafCount();
                    for (int i = 0; i < b; ++i) {
                        final Leaf cur = parent.getLeafAt(i);
                        if (child.register(cur)) {
                            return cur;
                        }
                    }
                }
            }
        }
        // Default once no identity or name clue works: first leaf, else first branch.
        if (parent.getLeafCount() > 0) {
            return parent.getLeafAt(0);
        } else if (parent.getBranchCount() > 0) {
            return parent.getBranchAt(0);
        }
        return (Element) parent.newItem();
    }

    /**
     * Candidates are every hidden branch and every visible branch whose register returns true for
     * the current leaf. Among them the childId match wins, then the fallback label, then the first
     * candidate. A branch target has no child, so the result is null.
     */
    private Layer findChild() {
        if (childId == null) {
            // Precondition: callers reach this only with a child id, which getBranch ensures.
            throw new AssertionError();
        }
        Element element = getNode();
        if (element instanceof Branch) {
            return null;
        }
        List<Layer> list = new ArrayList<>();
        int b = parent.getBranchCount();
        for (int i = 0; i < b; ++i) {
            Layer cur = (Layer) parent.getBranchAt(i);
            if (!cur.isVisible() || cur.register((Leaf) element)) {
                list.add(cur);
            }
        }
        Layer newElement = findById(childId, list);
        if (newElement != null) {
            return newElement;
        }
        if (fallbackLabel != null) {
            newElement = findByLabel(fallbackLabel, list);
            if (newElement != null) {
                return newElement;
            }
        }
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Candidates are every non-collapsed frame, plus collapsed frames that match the node and,
     * when there is one, the child branch. && binds tighter than ||, so the match test applies
     * only to collapsed frames. The handleId match wins, else the first candidate; unlike
     * findChild, there is no name step.
     */
    private Frame findHandle() {
        if (handleId == null) {
            throw new AssertionError();
        }
        Element node = getNode();
        Branch child = getBranch();
        List<Frame> list = new ArrayList<>();
        int b = parent.getSectionCount();
        for (int i = 0; i < b; ++i) {
            Frame cur = (Frame) parent.getSectionAt(i);
            if (!cur.isCollapsed() || cur.matchesNode(node) &&
                    (child == null || cur.matchesNode(child))) {
                list.add(cur);
            }
        }
        Frame newElement = findById(handleId, list);
        if (newElement != null) {
            return newElement;
        }
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Does nothing while unbound. getNode may replace the target, and the resolved node must sit
     * in the bound document before Selection.validate checks node, branch and section together.
     */
    private void attachToParent() {
        if (parent == null) {
            return;
        }
        if (parent != getNode().getParent()) {
            throw new AssertionError("a");
        }
        Selection.validate(getNode(), getBranch(), getSection());
    }

    /**
     * Copies the current names of a live target and child into label and fallbackLabel; a cleared
     * referent keeps the older value.
     */
    private void refreshLabel() {
        Element element;
        WeakReference<NamedNode> ref = targetRef;
        if (ref != null) {
            element = (Element) ref.get();
            if (element != null) {
                label = element.getName();
            }
        }
        // A live child layer's name becomes the fallback label for the child search.
        WeakReference<Layer> layerRef = childRef;
        if (layerRef != null) {
            element = layerRef.get();
            if (element != null) {
                fallbackLabel = element.getName();
            }
        }
    }

    /**
     * A cached child must belong to the bound document. When canSkipCheck is true (no change since
     * the last check) that suffices; otherwise the target must be a leaf, and the child must be
     * hidden or return true from register for it.
     */
    private boolean acceptsChild(Layer result, boolean canSkipCheck) {
        if (result.getParent() != parent) {
            return false;
        }
        if (canSkipCheck) {
            return true;
        }
        Element element = getNode();
        return !(element instanceof Branch) &&
                (!result.isVisible() || result.register((Leaf) element));
    }

    /**
     * Mirrors acceptsChild for frames. A frame outside the document fails; a skipped check or a
     * non-collapsed frame passes; a collapsed frame must match the node and any child branch.
     */
    private boolean acceptsHandle(Frame result, boolean assumeValid) {
        if (result.getParent() != parent) {
            return false;
        }
        if (assumeValid) {
            return true;
        }
        if (!result.isCollapsed()) {
            return true;
        }
        Element element = getNode();
        Branch child = getBranch();
        return result.matchesNode(element) && (child == null || result.matchesNode(child));
    }

    @Override
    public Section getSection() {
        if (parent == null) {
            throw new NotBoundException();
        }
        if (handleId == null) {
            return null;
        }
        WeakReference<Frame> frameRef = handleRef;
        if (frameRef != null) {
            Frame section = frameRef.get();
            // The match check is skipped while staleSecondary is clear.
            if (section != null && acceptsHandle(section, !staleSecondary)) {
                return section;
            }
        }
        Frame result;
        // The flag is cleared before the search, so only one search runs per change notification;
        // later calls without a new change return null instead of searching again.
        if (staleSecondary) {
            staleSecondary = false;
            result = findHandle();
            if (result != null) {
                // The full test is run again on the search result, which has to pass the same
                // conditions findHandle filtered on.
                if (!acceptsHandle(result, false)) {
                    throw new AssertionError("b");
                }
                handleRef = new WeakReference<>(result);
                return result;
            }
        }
        return null;
    }

    @Override
    public int getSectionIndex() {
        Section section = getSection();
        int b = parent.getSectionCount();
        for (int i = 0; i < b; ++i) {
            if (parent.getSectionAt(i) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void write(DataWriter output) {
        output.writeByte((byte) 1);
        // This local byte shadows the parent field, hence this.parent when the document UUID is
        // written.
        byte parent = 0;
        NamedNode node = (NamedNode) getNode();
        Layer child = (Layer) getBranch();
        Frame handle = (Frame) getSection();
        // Bit 1: a child id follows, bit 2: a handle id follows.
        if (childId != null && child != null) {
            parent |= 1;
        }
        if (handleId != null && handle != null) {
            parent |= 2;
        }
        output.writeByte(parent);
        output.writeUUID(((UuidRef) this.parent.getKey()).getUuid());
        output.writeUUID(node.getUuid());
        if (childId != null && child != null) {
            output.writeUUID(child.getUuid());
        }
        if (handleId != null && handle != null) {
            output.writeUUID(handle.getUuid());
        }
    }

    @Override
    public void load(RefSource project) throws RefException {
        if (parent != null) {
            return;
        }
        // findNode returns null for a null or unknown id, so absent child and handle ids leave their
        // refs null.
        parent = (Document) project.findNode(parentId);
        if (parent == null) {
            throw new RefException();
        }
        parent.register(listener);
        NamedNode target = (NamedNode) project.findNode(targetId);
        targetRef = target == null ? null : new WeakReference<>(target);
        Layer child = (Layer) project.findNode(childId);
        childRef = child == null ? null : new WeakReference<>(child);
        Frame handle = (Frame) project.findNode(handleId);
        handleRef = handle == null ? null : new WeakReference<>(handle);
        if (targetRef == null) {
            throw new RefException();
        }
        // Validation and name capture run only after all three references are set, because
        // attachToParent resolves node, branch and section.
        attachToParent();
        refreshLabel();
        parent.accept(project);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || NodeBinding.class != o.getClass()) return false;

        NodeBinding that = (NodeBinding) o;
        if (parentId != null ? !parentId.equals(that.parentId) : that.parentId != null) return false;
        if (targetId != null ? !targetId.equals(that.targetId) : that.targetId != null) return false;
        if (childId != null ? !childId.equals(that.childId) : that.childId != null) return false;
        return handleId != null ? handleId.equals(that.handleId) : that.handleId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (parentId != null ? parentId.hashCode() : 0);
        result = 31 * result + (targetId != null ? targetId.hashCode() : 0);
        result = 31 * result + (childId != null ? childId.hashCode() : 0);
        result = 31 * result + (handleId != null ? handleId.hashCode() : 0);
        return result;
    }

    @Override
    public Element getNode() {
        if (parent == null) {
            throw new NotBoundException();
        }
        NamedNode result;
        WeakReference<NamedNode> ref = targetRef;
        if (ref != null) {
            result = ref.get();
            if (result != null && result.getParent() == parent) {
                label = ((Element) result).getName();
                return (Element) result;
            }
        }
        Element newNode = resolveSelectedIndex();
        targetRef = new WeakReference<>((NamedNode) newNode);
        return newNode;
    }

    @Override
    public Branch getBranch() {
        if (parent == null) {
            throw new NotBoundException();
        }
        if (childId == null) {
            return null;
        }
        Layer result;
        WeakReference<Layer> ref = childRef;
        if (ref != null) {
            result = childRef.get();
            if (result != null && acceptsChild(result, !stalePrimary)) {
                fallbackLabel = result.getName();
                return result;
            }
        }
        if (stalePrimary) {
            stalePrimary = false;
            result = findChild();
            if (result != null) {
                if (!acceptsChild(result, false)) {
                    throw new AssertionError("b");
                }
                childRef = new WeakReference<>(result);
                fallbackLabel = result.getName();
                return result;
            }
        }
        return null;
    }

    @Override
    public int getIndex() {
        Element node = getBranch();
        return node == null ? -1 : node.getIndex();
    }

    /**
     * Thrown by the getters when they are used before the binding has a document.
     */
    private class NotBoundException extends RuntimeException {
    }
}
