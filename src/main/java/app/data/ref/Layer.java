/*
 * Models a layer as a named branch with a visibility flag, a set of page UUIDs, and a list of
 * strings served both as tags and as names. Each kind of change reports its own flag. The setters
 * report title 1 and visibility 4, and ChangeForwarders report 2 for the string list and 8 for the
 * id set. A layer is built from a FolderRef by loadFrom and merged from a layer with the same UUID
 * by onResult. It is written as id, visibility, name, ids, strings, and equals any layer with the
 * same UUID.
 */
package app.data.ref;

import app.cache.view.FolderRef;
import app.observable.ChangeForwarder;
import app.observable.Observer;
import app.observable.ObservableArrayList;
import app.observable.ObservableSet;
import app.stream.DataWriter;
import app.ui.model.Branch;
import app.ui.model.Labeler;
import app.ui.model.Group;
import app.ui.model.Leaf;
import app.util.ResultCallback;
import java.util.UUID;

public class Layer extends Branch implements NamedNode, IdProvider, ResultCallback {
    Observer pagesListener;
    Observer idsListener;
    ObservableSet<UUID> childIds;
    boolean visible;
    String name;
    ObservableArrayList<String> pages;
    UUID id;
    Document parent;

    Layer() {
        this(UUID.randomUUID());
    }

    Layer(UUID id) {
        // Changes to the string list are forwarded as flag 2 and changes to the id set as flag 8,
        // both always as changes.
        pagesListener = new ChangeForwarder(this, 2, ChangeForwarder.ForwardMode.AlwaysAsChange);
        idsListener = new ChangeForwarder(this, 8, ChangeForwarder.ForwardMode.AlwaysAsChange);
        childIds = new ObservableSet();
        this.visible = true;
        this.name = "";
        this.pages = new ObservableArrayList();
        this.id = id;
        this.parent = null;
        this.pages.register(this.pagesListener);
        this.childIds.register(this.idsListener);
    }

    @Override
    public ObservableArrayList<String> getTags() {
        return this.pages;
    }

    public static void loadFrom(Document document, FolderRef folder) {
        // Created through document.newLayer, so the layer is already in the document's layer list
        // while it is being filled.
        Layer layer = document.newLayer();
        ObservableArrayList<String> pages = layer.getTags();

        Group parent;
        int i;
        for(i = 0; i < folder.countNames(); ++i) {
            pages.add(folder.getNameAt(i));
        }

        layer.setTitle(folder.getName());
        layer.setVisible(folder.isExpanded());
        // Ids are copied only when folder.isVisible() is true. Leaf i of the folder's parent is
        // matched with the document's page i, so both must list their pages in the same order.
        if (folder.isVisible()) {
            parent = folder.getParent();

            for(i = 0; i < parent.getLeafCount(); ++i) {
                if (folder.register(parent.getLeafAt(i))) {
                    layer.getIds().add(((Page)document.getLeafAt(i)).getUuid());
                }
            }
        }

    }

    @Override
    public void write(DataWriter stream) {
        stream.writeUUID(this.id);
        stream.writeBoolean(this.visible);
        stream.writeString(this.name);
        stream.writeUUIDs(this.childIds);
        stream.writeStrings(this.pages);
    }

    @Override
    public void setParent(Group parent) {
        this.parent = (Document)parent;
    }

    @Override
    public void onResult(Object source) {
        if (source instanceof Layer) {
            Layer other = (Layer)source;
            // Replaces ids, visibility, title and strings with those of the other layer. The UUIDs
            // must match or AssertionError is thrown, and endBatch runs either way.
            this.beginBatch();

            try {
                if (!this.getUuid().equals(other.getUuid())) {
                    throw new AssertionError();
                }

                this.getIds().clear();
                this.getIds().addAll(other.getIds());
                this.setVisible(other.isExpanded());
                this.setTitle(other.getName());
                this.getTags().clear();
                this.getTags().addAll(other.getTags());
            } finally {
                this.endBatch();
            }

        }
    }

    @Override
    public void setTitle(String title) {
        // Notifies only on a real change; a null title throws NullPointerException.
        if (!title.equals(this.name)) {
            this.name = title;
            this.changed(1);
        }

    }

    public void setVisible(boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
            this.changed(4);
        }

    }

    @Override
    public boolean register(Leaf node) {
        return node instanceof Page && this.childIds.contains(((Page)node).getUuid());
    }

    public boolean isSameAs(Layer other) {
        // After Page.sameContent, compares the visibility flag, then the id sets by size plus
        // containsAll, ignoring order.
        if (!Page.sameContent(this, other)) {
            return false;
        } else if (other.isExpanded() != this.isExpanded()) {
            return false;
        } else {
            ObservableSet<UUID> ids = this.getIds();
            ObservableSet<UUID> otherIds = other.getIds();
            return ids.size() == otherIds.size() && ids.containsAll(otherIds);
        }
    }

    @Override
    public UUID getUuid() {
        return this.id;
    }

    @Override
    public boolean equals(Object second) {
        // Equality and hashCode use only the UUID, so two layers with different names but the same
        // UUID are equal.
        if (this == second) {
            return true;
        } else if (second != null && Layer.class == second.getClass()) {
            Layer layer = (Layer)second;
            return this.id.equals(layer.id);
        } else {
            return false;
        }
    }

    @Override
    public ObservableSet<UUID> getIds() {
        return this.childIds;
    }

    @Override
    public Group getParent() {
        return this.parent;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String getNameAt(int index) {
        return this.pages.get(index);
    }

    @Override
    public Labeler getMetaAt(int index) {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getMetaCount() {
        return 0;
    }

    @Override
    public int getIndex() {
        // Finds this layer by identity among the parent's branches and returns -1 if it is absent;
        // a detached layer throws NullPointerException.
        for(int i = 0; i < this.getParent().getBranchCount(); ++i) {
            if (this.getParent().getBranchAt(i) == this) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int countNames() {
        return this.pages.size();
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
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isVisible() {
        // Reports whether any page id is held, not the visible field, which isExpanded returns.
        return this.childIds.size() > 0;
    }

    @Override
    public boolean isExpanded() {
        return this.visible;
    }
}
