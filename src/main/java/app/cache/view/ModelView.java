/*
 * Exposes one DictionaryHandle as a Group tree node. Tokenizer items become leaves (ChildRef),
 * cursor elements become branches (FolderRef), and section documents become sections (RefTable).
 * Each wrapper is created on first request and cached in an array whose length is fixed at
 * construction from the handle's list sizes. The package-private constructors put the child they
 * were built from into its cache slot. The key and the id both come from the handle's flags.
 */
package app.cache.view;

import app.data.ref.BaseRef;
import app.data.ref.ItemRef;
import app.dict.loader.NativeDictionary;
import app.ui.model.Branch;
import app.ui.model.Group;
import app.ui.model.Key;
import app.ui.model.Leaf;
import app.ui.model.Section;

import com.melnofen.akebimodel.swig.DictionaryHandle;

public class ModelView extends Group {

    private DictionaryHandle model;
    private ChildRef[] sections;
    private Key header;
    private FolderRef[] fileEntries;
    private RefTable[] recordEntries;
    private NativeDictionary loader;
    
    public ModelView(NativeDictionary dict, DictionaryHandle section) {
        init(dict, section);
    }

    /**
     * Builds a fresh handle from the child's raw value, then stores the child at its own index so
     * getLeafAt returns that same object instead of creating a new ChildRef; the index must fit
     * the new handle's tokenizer size.
     */
    ModelView(NativeDictionary loader, ChildRef section) {
        this(loader, DictionaryHandle.create(section.getRaw()));
        sections[section.getIndex()] = section;
    }
    
    ModelView(NativeDictionary loader, FolderRef table) {
        this(loader, DictionaryHandle.create(table.getRaw()));
        fileEntries[table.getIndex()] = table;
    }
    
    /**
     * The cache arrays take their lengths from the list sizes at this moment, and the count
     * getters report those lengths.
     */
    private void init(NativeDictionary loader, DictionaryHandle section) {
        this.loader = loader;
        this.model = section;
        this.fileEntries = new FolderRef[model.getCursor().size()];
        this.sections = new ChildRef[model.getTokenizer().size()];
        this.recordEntries = new RefTable[model.getSections().size()];
    }

    @Override
    public Key getKey() {
        // Created once, so repeated calls return the same LongKey instance.
        if (header == null) {
            header = new LongKey(model.getFlags());
        }
        return header;
    }

    @Override
    public int getLeafCount() {
        return sections.length;
    }
    
    @Override
    public Leaf getLeafAt(int i) {
        if (sections[i] == null) {
            sections[i] = new ChildRef(loader, this, model.getTokenizer().getItem(i));
        }
        return sections[i];
    }

    /**
     * Prefers leaf 0 and falls back to branch 0; when both counts are zero, getBranchAt(0) throws
     * ArrayIndexOutOfBoundsException.
     */
    public BaseRef getFirstEntry() {
        if (getLeafCount() > 0) {
            return new ItemRef(getLeafAt(0));
        } else {
            return new ItemRef(getBranchAt(0));
        }
    }

    @Override
    public long getId() {
        return model.getFlags();
    }

    @Override
    public Branch getBranchAt(int i) {
        if (fileEntries[i] == null) {
            fileEntries[i] = new FolderRef(loader, this, model.getCursor().getElement(i));
        }
        return fileEntries[i];
    }

    @Override
    public int getBranchCount() {
        return fileEntries.length;
    }


    @Override
    public Section getSectionAt(int i) {
        if (recordEntries[i] == null) {
            recordEntries[i] = new RefTable(loader, model.getSections().getDocument(i));
        }
        return recordEntries[i];
    }

    @Override
    public int getSectionCount() {
        return recordEntries.length;
    }

    /**
     * Linear scan by name over tokenizer items; a null or empty id returns -1 without scanning,
     * and with duplicate names the lowest index wins.
     */
    public static int indexOfSection(DictionaryHandle section, String id) {
        if (id == null || id.length() == 0) {
            return -1;
        }
        final int count = section.getTokenizer().size();
        for (int i = 0; i < count; i++) {
            if (section.getTokenizer().getItem(i).getName().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as indexOfSection, but over cursor elements.
     */
    public static int indexOfRecord(DictionaryHandle model, String id) {
        if (id == null || id.length() == 0) {
            return -1;
        }
        final int count = model.getCursor().size();
        for (int i = 0; i < count; i++) {
            if (model.getCursor().getElement(i).getName().equals(id)) {
                return i;
            }
        }
        return -1;
    }
    
}
