/*
 * A titled leaf of a Document with an observable tag list, identified by UUID. Title changes fire
 * changed(1), and tag list mutations reach observers through a change forwarder registered in the
 * constructor. onResult copies title and tags from another Page with the same UUID inside one
 * batch. Equality and hash use only the UUID, while sameContent also compares title and tags.
 */
package app.data.ref;

import app.cache.view.ChildRef;
import app.observable.ChangeForwarder;
import app.observable.Observer;
import app.observable.ObservableArrayList;
import app.stream.DataWriter;
import app.stream.Writable;
import app.ui.model.Element;
import app.ui.model.Group;
import app.ui.model.Labeler;
import app.ui.model.Leaf;
import app.util.ResultCallback;
import java.util.UUID;

public class Page extends Leaf implements
        NamedNode, Writable, ResultCallback {

    UUID uuid;
    /**
     * Forwards every tag list mutation as a change of this page.
     */
    Observer changes = new ChangeForwarder(
            this, 2, ChangeForwarder.ForwardMode.AlwaysAsChange);
    /**
     * Starts empty rather than null, so getName and the comparison in setTitle have a value before
     * a title is set.
     */
    String title = "";
    ObservableArrayList<String> tags = new ObservableArrayList<>();
    Document parent;

    Page() {
        this(UUID.randomUUID());
    }

    Page(UUID uuid) {
        this.uuid = uuid;
        this.parent = null;
        this.tags.register(changes);
    }

    /**
     * Gets a fresh random UUID; tags are copied in the ref's order, then the title is set.
     */
    public static Page fromRef(ChildRef spec) {
        Page node = new Page();
        ObservableArrayList<String> tags = node.getTags();
        int count = spec.countNames();
        for (int i = 0; i < count; ++i) {
            tags.add(spec.getNameAt(i));
        }
        node.setTitle(spec.getName());
        return node;
    }

    /**
     * True only when UUID, name and every tag match in order; both arguments must also be
     * Elements, as the casts require.
     */
    static boolean sameContent(NamedNode a, NamedNode b) {
        if (!a.getUuid().equals(b.getUuid())) {
            return false;
        }
        Element ea = (Element) a, eb = (Element) b;
        if (!ea.getName().equals(eb.getName())) {
            return false;
        }
        int k = ea.countNames();
        if (k != eb.countNames()) {
            return false;
        }
        for (int i = 0; i < k; ++i) {
            if (!ea.getNameAt(i).equals(eb.getNameAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ObservableArrayList<String> getTags() {
        return tags;
    }

    /**
     * Order: UUID, title, tag list.
     */
    @Override
    public void write(DataWriter writer) {
        writer.writeUUID(uuid);
        writer.writeString(title);
        writer.writeStrings(tags);
    }

    /**
     * The cast requires the parent group to be a Document.
     */
    @Override
    public void setParent(Group parent) {
        this.parent = (Document) parent;
    }

    @Override
    public String getNameAt(int index) {
        return tags.get(index);
    }

    /**
     * Results that are not Pages are ignored. The UUID check sits inside the try, so endBatch
     * still runs when it throws.
     */
    @Override
    public void onResult(Object result) {
        if (!(result instanceof Page)) {
            return;
        }
        Page other = (Page) result;
        beginBatch();
        try {
            if (!this.getUuid().equals(other.getUuid())) {
                throw new AssertionError();
            }
            setTitle(other.getName());
            // Clearing and re-adding replaces the whole tag list, even when the tags are equal.
            getTags().clear();
            getTags().addAll(other.getTags());
        } finally {
            endBatch();
        }
    }

    @Override
    public void setTitle(String title) {
        // An equal title fires no event; a null title throws here.
        if (!title.equals(this.title)) {
            this.title = title;
            changed(1);
        }
    }

    public boolean isSameAs(Page other) {
        return sameContent(this, other);
    }

    @Override
    public UUID getUuid() {
        return uuid;
    }

    @Override
    public Labeler getMetaAt(int childIndex) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getMetaCount() {
        return 0;
    }

    @Override
    public int getRank() {
        return 0;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Page.class != o.getClass()) return false;

        Page page = (Page) o;

        return uuid.equals(page.uuid);
    }

    @Override
    public Group getParent() {
        return parent;
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public int getIndex() {
        Group parent = getParent();
        int b = parent.getLeafCount();
        for (int i = 0; i < b; ++i) {
            if (parent.getLeafAt(i) == this) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int countNames() {
        return tags.size();
    }

    @Override
    public String getName() {
        return title;
    }
}
