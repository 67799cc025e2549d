/*
 * Models a frame as seven observable collections: two BaseRef lists (layers and elements), page
 * refs (segments), a set of node UUIDs, text links, names and resource-key styles. One inner
 * observer is registered on all seven. It maps each collection to a bit from 1 to 64, forwards
 * every invalidation, and forwards every change except those of layers and elements. The Section
 * accessors read these collections under other names. A frame is filled from a RefTable by
 * loadFrom, then added to a Document. It is written field by field, and onResult overwrites it
 * from another frame with the same UUID.
 */
package app.data.ref;

import app.backup.HasUuid;
import app.cache.view.DescriptionRef;
import app.cache.view.LocaleTag;
import app.cache.view.RefTable;
import app.cache.view.ResolverNode;
import app.cache.view.TagValue;
import app.observable.Observer;
import app.observable.ObservableArrayList;
import app.observable.ObservableSet;
import app.stream.DataWriter;
import app.stream.Writable;
import app.ui.model.Descriptor;
import app.ui.model.Element;
import app.ui.model.Group;
import app.ui.model.Item;
import app.ui.model.Section;
import app.ui.model.Selection;
import app.ui.model.Titled;
import app.util.ResultCallback;
import java.util.Iterator;
import java.util.UUID;

public class Frame extends Section implements Writable, HasUuid, ChildNode, IdProvider, ResultCallback, RefMarker {
    /**
     * Set only through setParent; null while the frame is detached.
     */
    private Document parent;
    private Observer listener;
    private final ObservableArrayList<BaseRef> layers;
    private final ObservableArrayList<PageRef> segments;
    private final ObservableSet<UUID> childIds;
    private final ObservableArrayList<Titled> links;
    private final ObservableArrayList<String> names;
    private final ObservableArrayList<BaseRef> elements;
    private final ObservableArrayList<ResourceKey> styles;
    /**
     * Identity checked by isSameAs and onResult; the constructor rejects null.
     */
    private final UUID id;

    public Frame() {
        this(UUID.randomUUID());
    }

    public Frame(UUID id) {
        this.listener = new Observer() {
            // One bit per collection: layers 1, segments 2, childIds 4, links 8, names 16,
            // elements 32, styles 64. Any other target throws AssertionError.
            private int flagOf(Object target) {
                if (target == Frame.this.layers) {
                    return 1;
                } else if (target == Frame.this.segments) {
                    return 2;
                } else if (target == Frame.this.childIds) {
                    return 4;
                } else if (target == Frame.this.links) {
                    return 8;
                } else if (target == Frame.this.names) {
                    return 16;
                } else if (target == Frame.this.elements) {
                    return 32;
                } else if (target == Frame.this.styles) {
                    return 64;
                } else {
                    throw new AssertionError();
                }
            }

            // Changes of the layers and elements lists are not forwarded.
            @Override
            public void onChanged2(Object source, Object target) {
                // Example: adding a name gives level 16 and is dispatched, while adding an element
                // gives 32 and is dropped.
                int level = this.flagOf(target);
                if (level != 1 && level != 32) {
                    Frame.this.dispatchChange(source, level);
                }

            }

            @Override
            public void onInvalidated2(Object source, Object target) {
                // Invalidations are always dispatched, including those of layers and elements.
                int level = this.flagOf(target);
                Frame.this.dispatchInvalidate(source, level);
            }
        };
        this.layers = new ObservableArrayList();
        this.segments = new ObservableArrayList();
        this.childIds = new ObservableSet();
        this.links = new ObservableArrayList();
        this.names = new ObservableArrayList();
        this.elements = new ObservableArrayList();
        this.styles = new ObservableArrayList();
        this.registerObservers();
        // A null id is rejected with NullPointerException after the collections are built; id is
        // final, so it is assigned exactly once here.
        if (id == null) {
            throw new NullPointerException();
        } else {
            this.id = id;
        }
    }

    public static void loadFrom(Document document, RefTable section) {
        // The frame is filled while detached and is added to the document's frames only at the
        // end.
        Frame slide = new Frame();

        int i;
        Element tableRef;
        // Each loop fills the list that the matching Section accessor reads, so the new frame
        // reports the table's counts and entries through the same methods.
        for(i = 0; i < section.getCount(); ++i) {
            slide.getLayers().add(ItemRef.forResolver((ResolverNode)section.getSelection(i)));
        }

        for(i = 0; i < section.getKindCount(); ++i) {
            slide.getSegments().add(PageRef.fromSpec((DescriptionRef)section.getDescriptor(i)));
        }

        // Table ids are integers. Each one is turned into a node through the document and stored
        // as that node's UUID, so the document must already hold the nodes. A node that is not a
        // NamedNode fails the cast, and a null one fails at getUuid.
        Iterator iterator = section.getIds().iterator();

        while(iterator.hasNext()) {
            int id = (Integer)iterator.next();
            tableRef = document.getNodeAt(id);
            if (tableRef == null) {
                tableRef = document.getNodeAt(id);
            }

            slide.getIds().add(((NamedNode)tableRef).getUuid());
        }

        for(i = 0; i < section.getSelectionCount(); ++i) {
            slide.getNames().add(section.getNameAt(i));
        }

        for(i = 0; i < section.getColumnCount(); ++i) {
            slide.getLinks().add(Text.from((TagValue)section.getElementAt(i)));
        }

        for(i = 0; i < section.getDescriptorCount(); ++i) {
            slide.getElements().add(ItemRef.forResolver((ResolverNode)section.getSelectionAt(i)));
        }

        for(i = 0; i < section.getItemCount(); ++i) {
            slide.getStyles().add(ResourceKey.fromDescriptor((LocaleTag)section.getItem(i)));
        }

        document.getFrames().add(slide);
    }

    /**
     * One listener serves all seven collections, and flagOf tells them apart by identity.
     */
    private void registerObservers() {
        this.layers.register(this.listener);
        this.segments.register(this.listener);
        this.childIds.register(this.listener);
        this.links.register(this.listener);
        this.names.register(this.listener);
        this.elements.register(this.listener);
        this.styles.register(this.listener);
    }

    public ObservableArrayList<String> getNames() {
        return this.names;
    }

    @Override
    public void write(DataWriter stream) {
        // The field order here defines the stream layout: id, layers, segments, ids, links, names,
        // elements, styles.
        stream.writeUUID(this.id);
        stream.writeObjects(this.layers);
        stream.writeObjects(this.segments);
        stream.writeUUIDs(this.childIds);
        stream.writeObjects(this.links);
        stream.writeStrings(this.names);
        stream.writeObjects(this.elements);
        stream.writeObjects(this.styles);
    }

    @Override
    public void setParent(Group parent) {
        // Only a Document can be a parent: any other Group throws ClassCastException, while null
        // detaches the frame.
        this.parent = (Document)parent;
    }

    /**
     * Loads elements before layers, each in list order, and skips entries that are not BaseRef;
     * the first RefException aborts the rest.
     */
    public void accept(RefSource output) throws RefException {
        int i;
        Object elm;
        for(i = 0; i < this.getDescriptorCount(); ++i) {
            elm = this.getSelectionAt(i);
            if (elm instanceof BaseRef) {
                ((BaseRef)elm).load(output);
            }
        }

        for(i = 0; i < this.getCount(); ++i) {
            elm = this.getSelection(i);
            if (elm instanceof BaseRef) {
                ((BaseRef)elm).load(output);
            }
        }

    }

    @Override
    public void onResult(Object source) {
        // Replaces all seven collections of this frame with the contents of a frame that has the
        // same UUID; the other frame is left unchanged. The clears and additions happen inside one
        // batch, and endBatch runs even when the UUID check throws.
        if (source instanceof Frame) {
            Frame other = (Frame)source;
            this.beginBatch();

            try {
                if (!this.getUuid().equals(other.getUuid())) {
                    throw new AssertionError();
                }

                this.getElements().clear();
                this.getElements().addAll(other.getElements());
                this.getLayers().clear();
                this.getLayers().addAll(other.getLayers());
                this.getSegments().clear();
                this.getSegments().addAll(other.getSegments());
                this.getStyles().clear();
                this.getStyles().addAll(other.getStyles());
                this.getLinks().clear();
                this.getLinks().addAll(other.getLinks());
                this.getIds().clear();
                this.getIds().addAll(other.getIds());
                this.getNames().clear();
                this.getNames().addAll(other.getNames());
            } finally {
                this.endBatch();
            }

        }
    }

    @Override
    public boolean matchesNode(Element element) {
        // True only for a NamedNode whose UUID is in childIds; any other element never matches.
        return element instanceof NamedNode && this.childIds.contains(((NamedNode)element).getUuid());
    }

    /**
     * The counts are checked first so the pairwise loops cannot run past either list. Lists
     * compare by position with equals, while the id set compares by size plus containsAll.
     * Example: names [a,b] and [b,a] differ, but ids {x,y} and {y,x} match.
     */
    public boolean isSameAs(Frame other) {
        if (!other.getUuid().equals(this.getUuid())) {
            return false;
        } else {
            int descriptorCount = this.getDescriptorCount();
            if (descriptorCount != other.getDescriptorCount()) {
                return false;
            } else {
                int styleCount = this.getItemCount();
                if (styleCount != other.getItemCount()) {
                    return false;
                } else {
                    int nameCount = this.getSelectionCount();
                    if (nameCount != other.getSelectionCount()) {
                        return false;
                    } else {
                        int linkCount = this.getColumnCount();
                        if (linkCount != other.getColumnCount()) {
                            return false;
                        } else if (this.getIds().size() != other.getIds().size()) {
                            return false;
                        } else {
                            int kindCount = this.getKindCount();
                            if (kindCount != other.getKindCount()) {
                                return false;
                            } else {
                                int layerCount = this.getCount();
                                if (layerCount != other.getCount()) {
                                    return false;
                                } else {
                                    int i;
                                    for(i = 0; i < descriptorCount; ++i) {
                                        if (!this.elements.get(i).equals(other.elements.get(i))) {
                                            return false;
                                        }
                                    }

                                    for(i = 0; i < styleCount; ++i) {
                                        if (!this.styles.get(i).equals(other.styles.get(i))) {
                                            return false;
                                        }
                                    }

                                    for(i = 0; i < nameCount; ++i) {
                                        if (!this.names.get(i).equals(other.names.get(i))) {
                                            return false;
                                        }
                                    }

                                    for(i = 0; i < linkCount; ++i) {
                                        if (!this.links.get(i).equals(other.links.get(i))) {
                                            return false;
                                        }
                                    }

                                    if (!this.getIds().containsAll(other.getIds())) {
                                        return false;
                                    } else {
                                        for(i = 0; i < kindCount; ++i) {
                                            if (!this.segments.get(i).equals(other.segments.get(i))) {
                                                return false;
                                            }
                                        }

                                        for(i = 0; i < layerCount; ++i) {
                                            if (!this.layers.get(i).equals(other.layers.get(i))) {
                                                return false;
                                            }
                                        }

                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public UUID getUuid() {
        return this.id;
    }

    @Override
    public ObservableSet<UUID> getIds() {
        return this.childIds;
    }

    @Override
    public Group getParent() {
        return this.parent;
    }

    /**
     * Accessor mapping: getSelection and getCount read layers; getItem and getItemCount read
     * styles; getDescriptor and getKindCount read segments; getNameAt and getSelectionCount read
     * names; getSelectionAt and getDescriptorCount read elements; getElementAt and getColumnCount
     * read links.
     */
    @Override
    public Selection getSelection(int index) {
        return this.layers.get(index);
    }

    @Override
    public Item getItem(int index) {
        return this.styles.get(index);
    }

    @Override
    public int getCount() {
        return this.layers.size();
    }

    @Override
    public String getNameAt(int index) {
        return this.names.get(index);
    }

    @Override
    public int getItemCount() {
        return this.styles.size();
    }

    @Override
    public Descriptor getDescriptor(int index) {
        return this.segments.get(index);
    }

    @Override
    public int getSelectionCount() {
        return this.names.size();
    }

    @Override
    public Selection getSelectionAt(int index) {
        return this.elements.get(index);
    }

    @Override
    public int getKindCount() {
        return this.segments.size();
    }

    @Override
    public Titled getElementAt(int index) {
        return this.links.get(index);
    }

    @Override
    public int getDescriptorCount() {
        return this.elements.size();
    }

    @Override
    public int getColumnCount() {
        return this.links.size();
    }

    @Override
    public boolean isCollapsed() {
        // The frame reports collapsed whenever it holds at least one node id.
        return this.childIds.size() > 0;
    }

    /**
     * The getters hand out the live collections, so edits made through them notify the frame's
     * listener.
     */
    public ObservableArrayList<BaseRef> getLayers() {
        return this.layers;
    }

    public ObservableArrayList<ResourceKey> getStyles() {
        return this.styles;
    }

    public ObservableArrayList<PageRef> getSegments() {
        return this.segments;
    }

    public ObservableArrayList<BaseRef> getElements() {
        return this.elements;
    }

    public ObservableArrayList<Titled> getLinks() {
        return this.links;
    }
}
