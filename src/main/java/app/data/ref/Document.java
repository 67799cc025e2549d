/*
 * Keeps a document as three lists of pages, layers and frames under a UUID key, plus a UUID index
 * of its layers and pages kept in step with those lists. Every list reports to the document. It
 * turns list changes into flags 1, 2 and 4, and on invalidation it rebuilds the index and drops
 * stale ids from layers and frames. A document is built empty, from a dictionary by create, or
 * from a ModelView by from. It is written in the order key, pages, layers, frames. onResult merges
 * another document with the same key into this one and keeps the existing node instances whose
 * UUIDs match.
 */
package app.data.ref;

import app.backup.HasUuid;
import app.cache.view.ChildRef;
import app.cache.view.FolderRef;
import app.cache.view.ModelView;
import app.cache.view.RefTable;
import app.dict.loader.NativeDictionary;
import app.observable.Observer;
import app.observable.ObservableArrayList;
import app.stream.DataWriter;
import app.stream.Writable;
import app.ui.model.Branch;
import app.ui.model.Group;
import app.ui.model.Key;
import app.ui.model.Leaf;
import app.ui.model.Section;
import app.util.ResultCallback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Document extends Group implements Writable, HasUuid, Observer, ResultCallback, RefMarker {
    /**
     * Index of layers and pages by UUID; frames are not in it. reindex rebuilds it from scratch,
     * and pruneIds uses its keys to decide which ids a layer or frame may keep.
     */
    HashMap<UUID, NamedNode> nodesById;
    /**
     * True only while onResult refreshes and ends its batches, so list notifications fired during
     * that window are ignored by onChanged2 and onInvalidated2.
     */
    private boolean loading;
    ParentedList<Layer> layers;
    ParentedList<Page> items;
    ParentedList<Frame> frames;
    /**
     * Identity of the document: getUuid and write use it, and onResult refuses to merge a document
     * whose key differs.
     */
    UuidRef key;

    public Document() {
        this(new UuidRef());
    }

    public Document(UuidRef uuid) {
        this.nodesById = new HashMap();
        this.loading = false;
        this.layers = new ParentedList();
        this.items = new ParentedList();
        this.frames = new ParentedList();
        this.key = uuid;
        // Registering the document on every list routes their change and invalidation events to
        // onChanged2 and onInvalidated2.
        this.items.register(this);
        this.layers.register(this);
        this.frames.register(this);
    }

    public static Document create(NativeDictionary dictionary, String title, String addItemText, String isocode) {
        // Builds a document with one page, one layer and one frame. The frame's single style pairs
        // the dictionary converter's English entry with the given ISO code.
        Document document = new Document();
        Page item = document.newItem();
        item.setTitle(title);
        Layer layer = document.newLayer();
        layer.setTitle(addItemText);
        Frame frame = new Frame();
        frame.getStyles().add(new ResourceKey(dictionary.getConverter().getEnglishEntry(), isocode));
        document.getFrames().add(frame);
        return document;
    }

    public static Document from(ModelView view) {
        // Pages are loaded first because Layer.loadFrom matches view leaf index i with the
        // document's page i. Frame.loadFrom looks its ids up in the document, so it runs last;
        // reordering these loops breaks those lookups.
        Document document = new Document();

        int i;
        for(i = 0; i < view.getLeafCount(); ++i) {
            document.getItems().add(Page.fromRef((ChildRef)view.getLeafAt(i)));
        }

        for(i = 0; i < view.getBranchCount(); ++i) {
            Layer.loadFrom(document, (FolderRef)view.getBranchAt(i));
        }

        for(i = 0; i < view.getSectionCount(); ++i) {
            Frame.loadFrom(document, (RefTable)view.getSectionAt(i));
        }

        return document;
    }

    private static <T extends HasUuid> HashMap<UUID, T> indexById(List<T> items) {
        // A later item with the same UUID overwrites an earlier one, so for duplicates the last
        // one wins.
        HashMap<UUID, T> indexed = new HashMap();
        int i = 0;

        for(int n = items.size(); i < n; ++i) {
            T item = items.get(i);
            indexed.put(item.getUuid(), item);
        }

        return indexed;
    }

    // Replaces both lists' contents: nodes present in both are merged into the current instance.
    private static <T extends HasUuid & ResultCallback> void mergeById(ObservableArrayList<T> current, ObservableArrayList<T> other) {
        // Both lists are snapshotted because both are cleared before the rebuild. Example: current
        // [A1,B1] and other [B2,C2] end as current [B1 updated from B2, C2] and an empty other; A1
        // is dropped.
        HashMap<UUID, T> cache = indexById(current);
        List<T> others = new ArrayList(other);
        // Both lists are emptied before anything is re-added, because a node moved into current
        // must have no parent, as ParentedList.observe checks.
        current.clear();
        other.clear();
        int i = 0;

        for(int n = others.size(); i < n; ++i) {
            T node = others.get(i);
            UUID id = node.getUuid();
            if (cache.containsKey(id)) {
                T thatNode = cache.get(id);
                // The existing instance absorbs the incoming node's content and is kept, so
                // references to it stay valid; the incoming node ends up in neither list.
                thatNode.onResult(node);
                current.add(thatNode);
            } else {
                current.add(node);
            }
        }

    }

    /**
     * Removes from each provider's id set every id that is not a key of nodes. For example, a
     * layer holding {p1, p9} keeps only {p1} once p9 is no longer indexed.
     */
    public static void pruneIds(HashMap<UUID, NamedNode> nodes, List<? extends IdProvider> lines) {
        int i = 0;

        for(int n = lines.size(); i < n; ++i) {
            IdProvider line = lines.get(i);
            line.getIds().retainAll(nodes.keySet());
        }

    }

    /**
     * Layer ids name pages, so they need pruning only when pages may have gone (deep); frame ids
     * are pruned on every refresh.
     */
    private void refresh(boolean deep) {
        this.reindex();
        if (deep) {
            pruneIds(this.nodesById, this.layers);
        }

        pruneIds(this.nodesById, this.frames);
    }

    private void reindex() {
        // Layers are indexed before pages, so a page that shares a UUID with a layer replaces it
        // in the index.
        this.nodesById.clear();

        int i;
        for(i = 0; i < this.getLayers().size(); ++i) {
            Layer node = this.getLayers().get(i);
            this.nodesById.put(node.getUuid(), node);
        }

        for(i = 0; i < this.getItems().size(); ++i) {
            Page node = this.getItems().get(i);
            this.nodesById.put(node.getUuid(), node);
        }

    }

    public Page addNode(UUID uuid) {
        Page node = new Page(uuid);
        this.items.add(node);
        return node;
    }

    @Override
    public void write(DataWriter writer) {
        writer.writeObject(this.key);
        writer.writeObjects(this.items);
        writer.writeObjects(this.layers);
        writer.writeObjects(this.frames);
    }

    /**
     * Loads the refs of each frame in list order; the first RefException stops the walk and
     * propagates.
     */
    public void accept(RefSource source) throws RefException {
        for(int i = 0; i < this.getSectionCount(); ++i) {
            Frame frame = (Frame)this.getSectionAt(i);
            frame.accept(source);
        }

    }

    public void visit(RefListener listener) {
        // Reports the document itself first, then each layer, then each page, always with this
        // document as the first argument.
        listener.onResolved(this, this);

        int i;
        for(i = 0; i < this.getLayers().size(); ++i) {
            listener.onResolved(this, (HasUuid)this.getLayers().get(i));
        }

        for(i = 0; i < this.getItems().size(); ++i) {
            listener.onResolved(this, (HasUuid)this.getItems().get(i));
        }

    }

    @Override
    public void onResult(Object source) {
        // Non-document sources are ignored. The keys must match, or AssertionError is thrown
        // before any list is touched.
        if (source instanceof Document) {
            Document other = (Document)source;
            if (!this.key.equals(other.key)) {
                throw new AssertionError();
            }

            // All six lists are put in batch mode so the merges below are grouped until the
            // batches end, in reverse order, in the finally block.
            this.getFrames().beginBatch();
            this.getLayers().beginBatch();
            this.getItems().beginBatch();
            other.getItems().beginBatch();
            other.getLayers().beginBatch();
            other.getFrames().beginBatch();

            try {
                mergeById(this.getItems(), other.getItems());
                mergeById(this.getLayers(), other.getLayers());
                mergeById(this.getFrames(), other.getFrames());
                // loading is set before refresh and stays set until every batch has ended, so
                // notifications released by endBatch do not reach onChanged2 or onInvalidated2.
                this.loading = true;
                other.loading = true;
                this.refresh(true);
                // The merge leaves other's lists empty, so its refresh leaves its index empty too.
                other.refresh(true);
            } finally {
                try {
                    this.getFrames().endBatch();
                    this.getLayers().endBatch();
                    this.getItems().endBatch();
                    other.getItems().endBatch();
                    other.getLayers().endBatch();
                    other.getFrames().endBatch();
                } finally {
                    this.loading = false;
                    other.loading = false;
                }
            }

            // Flag 7 is 1|2|4, one invalidation covering pages, layers and frames that replaces
            // the per-list events suppressed above.
            this.invalidated(7);
            other.invalidated(7);
        }
    }

    @Override
    public void onChanged2(Object source, Object target) {
        // Maps the changed list to flag 1 (pages), 2 (layers) or 4 (frames). Other targets, and
        // any event while loading, are dropped.
        if (!this.loading) {
            int flag;
            if (target == this.items) {
                flag = 1;
            } else if (target == this.layers) {
                flag = 2;
            } else {
                if (target != this.frames) {
                    return;
                }

                flag = 4;
            }

            this.changed(flag);
        }
    }

    /**
     * Compares the key and the three counts, then each page, layer and frame pairwise by position,
     * so the same nodes in a different order do not count as the same.
     */
    public boolean isSameAs(Document other) {
        if (!other.key.equals(this.key)) {
            return false;
        } else {
            int items = this.getLeafCount();
            if (other.getLeafCount() != items) {
                return false;
            } else {
                int layers = this.getBranchCount();
                if (other.getBranchCount() != layers) {
                    return false;
                } else {
                    int frames = this.getSectionCount();
                    if (other.getSectionCount() != frames) {
                        return false;
                    } else {
                        int i;
                        for(i = 0; i < items; ++i) {
                            if (!((Page)this.getLeafAt(i)).isSameAs((Page)other.getLeafAt(i))) {
                                return false;
                            }
                        }

                        for(i = 0; i < layers; ++i) {
                            if (!((Layer)this.getBranchAt(i)).isSameAs((Layer)other.getBranchAt(i))) {
                                return false;
                            }
                        }

                        for(i = 0; i < frames; ++i) {
                            if (!((Frame)this.getSectionAt(i)).isSameAs((Frame)other.getSectionAt(i))) {
                                return false;
                            }
                        }

                        return true;
                    }
                }
            }
        }
    }

    public Layer addLayer(UUID uuid) {
        Layer item = new Layer(uuid);
        this.layers.add(item);
        return item;
    }

    @Override
    public void onInvalidated2(Object source, Object target) {
        if (!this.loading) {
            // A change to pages can orphan ids in both layers and frames, so the refresh is deep.
            // The document's own batch groups the index rebuild with the invalidation.
            if (target == this.items) {
                this.beginBatch();

                try {
                    this.refresh(true);
                    this.invalidated(1);
                } finally {
                    this.endBatch();
                }

            } else if (target == this.layers) {
                // A change to layers leaves layer-held page ids valid, so refresh(false) prunes
                // frame ids only.
                this.beginBatch();

                try {
                    this.refresh(false);
                    this.invalidated(2);
                } finally {
                    this.endBatch();
                }

            } else {
                if (target == this.frames) {
                    // Frames are not indexed, so only the invalidation is needed.
                    this.invalidated(4);
                }

            }
        }
    }

    public NamedNode getLayerById(UUID uuid) {
        // Finds layers and pages alike, since the index holds both, and returns null for an
        // unknown UUID.
        return this.nodesById.containsKey(uuid) ? this.nodesById.get(uuid) : null;
    }

    @Override
    public UUID getUuid() {
        return this.key.getUuid();
    }

    @Override
    public Leaf getLeafAt(int idx) {
        return this.items.get(idx);
    }

    @Override
    public long getId() {
        // The document has no numeric id and always reports -1.
        return -1L;
    }

    @Override
    public Branch getBranchAt(int idx) {
        return this.layers.get(idx);
    }

    @Override
    public int getLeafCount() {
        return this.items.size();
    }

    @Override
    public Section getSectionAt(int idx) {
        return this.frames.get(idx);
    }

    @Override
    public int getBranchCount() {
        return this.layers.size();
    }

    @Override
    public int getSectionCount() {
        return this.frames.size();
    }

    @Override
    public Key getKey() {
        return this.key;
    }

    public Page newItem() {
        // Each new node is appended, and the ParentedList attaches it to this document.
        Page item = new Page();
        this.items.add(item);
        return item;
    }

    public Layer newLayer() {
        Layer item = new Layer();
        this.layers.add(item);
        return item;
    }

    public Frame newFrame() {
        Frame item = new Frame();
        this.frames.add(item);
        return item;
    }

    /**
     * The getters return the live lists, so edits made through them notify the document.
     */
    public ObservableArrayList<Page> getItems() {
        return this.items;
    }

    public ObservableArrayList<Layer> getLayers() {
        return this.layers;
    }

    public ObservableArrayList<Frame> getFrames() {
        return this.frames;
    }

    // List that attaches added children to this document and detaches removed ones.
    private class ParentedList<T extends ChildNode> extends ObservableArrayList<T> {
        /**
         * A child may join only if it has no parent; adding a node that is already owned elsewhere
         * throws AssertionError.
         */
        @Override
        protected void observe(Object item) {
            if (item instanceof ChildNode) {
                ChildNode child = (ChildNode)item;
                if (child.getParent() != null) {
                    throw new AssertionError();
                }

                child.setParent(Document.this);
            }

            super.observe(item);
        }

        /**
         * Removal requires that the child belongs to this document, then clears its parent.
         */
        @Override
        protected void unobserve(Object item) {
            if (item instanceof ChildNode) {
                ChildNode child = (ChildNode)item;
                if (child.getParent() != Document.this) {
                    throw new AssertionError();
                }

                child.setParent(null);
            }

            super.unobserve(item);
        }
    }
}
