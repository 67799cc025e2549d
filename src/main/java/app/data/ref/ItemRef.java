/*
 * Persistable reference to a dictionary leaf or folder, optionally with its parent folder's name
 * and the section it sits in. When built from live view objects, it starts out resolved. When
 * built from the five stored values that write emits, it stays unresolved until load supplies the
 * database and refreshes sourceId. After that, getNode, getIndex and getSectionIndex resolve
 * lazily through resolveLocation. Equality uses only the stored fields, never the live target.
 */
package app.data.ref;

import app.cache.view.ChildRef;
import app.cache.view.FolderRef;
import app.cache.view.ModelView;
import app.cache.view.RefTable;
import app.cache.view.Resolvable;
import app.cache.view.ResolverNode;
import app.dict.loader.NativeDictionary;
import app.model.ModelConverter;
import app.stream.DataWriter;
import app.ui.model.Branch;
import app.ui.model.Element;
import app.ui.model.Group;
import com.melnofen.akebimodel.swig.DictionaryHandle;
import com.melnofen.akebimodel.swig.DocumentList;
import com.melnofen.akebimodel.swig.Glyph;
import com.melnofen.akebimodel.swig.KanjiList;
import com.melnofen.akebimodel.swig.NativeWriter;
import com.melnofen.akebimodel.swig.SegmentVector;

public class ItemRef extends BaseRef {
    /**
     * Set only by load; resolution reads it, so a reference built from stored values needs load
     * first.
     */
    NativeDictionary database;
    /**
     * Once true, target and both indices are final. An unresolvable reference is also marked
     * resolved and is never retried.
     */
    boolean resolved = false;
    Element target = null;
    int targetIndex = -1;
    int resolvedIndex = -1;

    long sourceId;
    String name;
    String parentName;
    /**
     * Content hash of the section from RefTable.getHash; 0 means no section.
     */
    long hash;
    /**
     * Section position as stored, used by findIndex as its first guess.
     */
    int index;

    public ItemRef(long source, String name, String parentName, long hash, int index) {
        this.resolved = false;

        this.sourceId = source;
        this.name = name;
        this.parentName = parentName;
        this.hash = hash;
        this.index = index;
    }

    public ItemRef(Element entry) {
        if (entry instanceof FolderRef) {
            initFromFolder((FolderRef) entry, null);
        } else {
            // Any element other than a FolderRef is cast to ChildRef, which throws if it is
            // neither.
            initFromChild((ChildRef) entry, null, null);
        }
    }

    public ItemRef(ChildRef ref) {
        this(ref, null, null);
    }
    public ItemRef(ChildRef ref, FolderRef parent, RefTable table) {
        initFromChild(ref, parent, table);
    }

    public ItemRef(FolderRef ref) {
        this(ref, null);
    }
    public ItemRef(FolderRef ref, RefTable table) {
        initFromFolder(ref, table);
    }

    /**
     * Reopens the source and tries, in order: name as a section, name as a record, parentName as a
     * section, parentName as a record, then the first section and the first record. Returns null
     * only when the source does not open, and throws AssertionError when it opens empty.
     */
    private Element resolveTarget() {
        DictionaryHandle newSource = database.getDictionary().addNode(sourceId);
        if (!newSource.isOpen())
            return null;

        int index = ModelView.indexOfSection(newSource, name);
        if (index >= 0)
            return new ChildRef(database,
                    newSource.getTokenizer().getItem(index));

        index = ModelView.indexOfRecord(newSource, name);
        if (index >= 0)
            return new FolderRef(database,
                    newSource.getCursor().getElement(index));

        index = ModelView.indexOfSection(newSource, parentName);
        if (index >= 0)
            return new ChildRef(database, newSource.getTokenizer().getItem(index));

        index = ModelView.indexOfRecord(newSource, parentName);
        if (index >= 0)
            return new FolderRef(database, newSource.getCursor().getElement(index));

        if (newSource.getTokenizer().size() > 0)
            return new ChildRef(database, newSource.getTokenizer().getItem(0));

        if (newSource.getCursor().size() > 0)
            return new FolderRef(database, newSource.getCursor().getElement(0));

        throw new AssertionError();
    }

    /**
     * If the stored id no longer opens a document, the name is looked up with addLink and then
     * connect, taking only the first hit, and sourceId is replaced. Returns false only when
     * both lookups are empty.
     */
    private boolean fetchSource() {
        Glyph entry;
        DictionaryHandle newSource = database.getDictionary().addNode(sourceId);
        if (!newSource.isOpen()) {
            NativeWriter rName = ModelConverter.toSwigString(name);
            KanjiList results =
                    database.getDictionary().addLink(database.getIndex(), rName, 0, 1);

            if (results.size() != 0) {
                entry = results.getItem(0);
            } else {
                SegmentVector segments =
                        database.getDictionary().connect(database.getIndex(), rName, 0, 1);

                if (segments.size() == 0)
                    return false;

                entry = segments.getElement(0);
            }

            sourceId = DictionaryHandle.createWithFlag(entry, false).getFlags();
            return true;
        }
        return true;
    }

    /**
     * Rechecks resolved under the lock, so callers racing past their unsynchronized check resolve
     * only once.
     */
    private synchronized void resolveLocation() {
        if (resolved)
            return;

        target = resolveTarget();
        if (target == null) {
            /* could not resolve the item */
            targetIndex = -1;
            resolvedIndex = -1;
            resolved = true;
            return;
        }

        if (!(target instanceof Resolvable))
            throw new AssertionError();

        Resolvable match = (Resolvable) target;

        // Reopens a handle from the matched glyph, then finds the parent folder's record by name
        // and the section by hash.
        DictionaryHandle newSource = DictionaryHandle.create(match.getRaw());
        targetIndex = ModelView.indexOfRecord(newSource, parentName);
        resolvedIndex = findIndex(newSource);

        resolved = true;
    }

    /**
     * Finds the section by identity among the sections of the element's parent group. Returns -1
     * when no section is given and throws AssertionError when the section is not listed there.
     */
    private static int indexInParent(Element target, RefTable parent) {
        if (parent == null)
            return -1;

        Group group = target.getParent();
        int count = group.getSectionCount();

        for (int i = 0; i < count; ++i)
            if (group.getSectionAt(i) == parent)
                return i;

        throw new AssertionError("a");
    }

    /**
     * Prefers the stored position when its section hash matches, then the first section with a
     * matching hash, then the stored position if it is still in range. With 5 sections, stored 2
     * and a match only at 4 gives 4; no match at all gives 2; stored 7 with no match gives -1.
     */
    private int findIndex(DictionaryHandle source) {
        if (index == -1)
            return -1;

        DocumentList sections = source.getSections();
        int count = sections.size();
        if (index >= 0 && index < count &&
                RefTable.hashOf(sections.getDocument(index)) == hash)
            return index;

        for (int i = 0; i < count; ++i) {
            if (RefTable.hashOf(sections.getDocument(i)) == hash)
                return i;
        }

        if (index >= 0 && index < count)
            return index;

        return -1;
    }

    public static BaseRef forResolver(ResolverNode node) {
        Element target = node.getNode();
        RefTable section = (RefTable) node.getSection();
        // Mirrors ResolverNode.resolveSelectedIndex, but any Branch becomes a folder reference and
        // everything else is cast to ChildRef.
        if (target instanceof Branch)
            return new ItemRef((FolderRef) target, section);

        int index = node.getIndex();
        // A negative node index means no parent folder.
        FolderRef parent = index < 0 ? null :
                (FolderRef) target.getParent().getBranchAt(index);
        return new ItemRef((ChildRef) target, parent, section);
    }

    private void initFromChild(ChildRef ref, FolderRef parent, RefTable section) {
        // The target is already known, so no lazy resolution runs; database stays null.
        this.resolved = true;

        this.target = ref;
        this.sourceId = ref.getParent().getId();
        this.name = ref.getName();
        this.parentName = parent == null ? null : parent.getName();
        this.hash = section == null ? 0 : section.getHash();
        this.resolvedIndex = this.index = indexInParent(ref, section);
        // The folder's own index, taken with no name lookup.
        this.targetIndex = parent == null ? -1 : parent.getIndex();
    }

    private void initFromFolder(FolderRef ref, RefTable section) {
        this.resolved = true;

        this.target = ref;
        this.sourceId = ref.getParent().getId();
        this.name = ref.getName();
        this.parentName = null;
        this.hash = section == null ? 0 : section.getHash();
        this.resolvedIndex = this.index = indexInParent(ref, section);
    }

    @Override
    public int getSectionIndex() {
        // A reference built without a section has hash 0 and never resolves a position.
        if (hash == 0)
            return -1;

        if (!resolved)
            resolveLocation();

        return resolvedIndex;
    }

    public String getName() {
        return name;
    }

    public String getParentName() {
        return parentName;
    }

    @Override
    public void write(DataWriter stream) {
        // Layout: a zero byte, sourceId, name, a presence byte of 0 or 1 followed by parentName
        // only when 1, hash, then index, matching the five-value constructor.
        stream.writeByte((byte) 0);
        stream.writeLong(sourceId);
        stream.writeString(name);

        if (parentName == null) {
            stream.writeByte((byte) 0);
        } else {
            stream.writeByte((byte) 1);
            stream.writeString(parentName);
        }

        stream.writeLong(hash);
        stream.writeInt(index);
    }

    @Override
    public void load(RefSource source) throws RefException {
        // Database is stored first because fetchSource queries it. RefException follows when both
        // name searches come back empty.
        this.database = source.getDatabase();
        if (!fetchSource())
            throw new RefException();
    }

    @Override
    public int hashCode() {
        // Mixes the super hash with the five stored fields using multiplier 31; each long folds
        // its high and low words by XOR.
        int result = super.hashCode();
        result = 31 * result + (int) (sourceId ^ (sourceId >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (parentName != null ? parentName.hashCode() : 0);
        result = 31 * result + index;
        result = 31 * result + (int) (hash ^ (hash >>> 32));

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ItemRef.class != o.getClass()) return false;

        ItemRef frame = (ItemRef) o;
        if (sourceId != frame.sourceId) return false;
        if (index != frame.index) return false;
        if (hash != frame.hash) return false;
        if ((name != null ? !name.equals(frame.name) : frame.name != null)) return false;
        if ((parentName != null ? !parentName.equals(frame.parentName)
                : frame.parentName != null)) return false;

        return true;
    }

    @Override
    public Element getNode() {
        if (!resolved)
            resolveLocation();
        return target;
    }

    @Override
    public int getIndex() {
        // Without a parent name there is no folder to find, so resolution is skipped.
        if (parentName == null)
            return -1;

        if (!resolved)
            resolveLocation();
        return targetIndex;
    }
}
