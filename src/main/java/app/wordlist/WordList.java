/*
 * Keeps an ordered, observable list of word entries and serves it as a list adapter, using an
 * entry's hash code as its id. A change forwarder registered on each item and each document passes
 * their changes on to this list's observers. A native index of labels is built on demand from each
 * entry's group, together with a parallel table that maps every label back to its entry. Any
 * change or invalidation drops both, so they are rebuilt from the current entries. applyUpdate
 * reloads references and either replaces failing ones with placeholder nodes or removes them.
 */
package app.wordlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import app.cache.view.ResolverNode;
import app.data.ref.BaseRef;
import app.data.ref.Document;
import app.data.ref.Frame;
import app.data.ref.ItemRef;
import app.data.ref.Layer;
import app.data.ref.NamedNode;
import app.data.ref.NodeBinding;
import app.data.ref.Page;
import app.data.ref.RefException;
import app.data.ref.RefMarker;
import app.data.ref.RefSource;
import app.data.ref.ResourceKey;
import app.data.ref.Text;
import app.model.ModelConverter;
import app.observable.ChangeForwarder;
import app.observable.ObservableBase;
import app.ui.model.Element;
import app.ui.model.Group;
import app.ui.model.Selection;

import com.melnofen.akebimodel.swig.ConfigHandle;
import com.melnofen.akebimodel.swig.NativeOptions2;

import java.util.ArrayList;

public class WordList extends ObservableBase implements ListAdapter, RefMarker {
    /**
     * Relays changes from registered items and placeholder documents to this list at scope 0.
     */
    private ChangeForwarder changeNotifier = new ChangeForwarder(
            this,
            0,
            ChangeForwarder.ForwardMode.TrueForward);
    private String name = "";
    private ArrayList<WordEntry> entries = new ArrayList<WordEntry>();
    /**
     * Native object owned by this list. clearCache calls delete on it before dropping the
     * reference.
     */
    private NativeOptions2 nativeIndex;
    /**
     * For each label position in nativeIndex, holds the index of the entry that label came from.
     */
    private ArrayList<Integer> orderIndices;
    private WordFolder parent;

    public WordList() {
    }

    public WordList(String name) {
        this();

        this.name = name;
    }

    /**
     * Checks the half-open range [begin, end), comparing with equals rather than identity.
     */
    private boolean hasWordInRange(BaseRef item, int begin, int end) {
        for (int i = begin; i < end; i++) {
            if (item.equals(getEntry(i).getItem()))
                return true;
        }

        return false;
    }

    private void clearCache() {
        // Nulling nativeIndex after deleting it forces getNativeIndex to build a new object
        // instead of reusing the freed one.
        if (nativeIndex != null) {
            nativeIndex.delete();
            nativeIndex = null;
        }

        if (orderIndices != null) {
            orderIndices.clear();
        }
    }

    /**
     * The forwarder is registered at most once per item, so an item added twice is not subscribed
     * twice. Returns the new entry's index and invalidates at scope 0.
     */
    public int addEntry(WordEntry entry) {
        entries.add(entry);
        ObservableBase item = entry.getItem();
        if (!item.hasObserver(changeNotifier))
            item.register(changeNotifier);
        invalidated(0);

        return entries.size() - 1;
    }

    /**
     * A resolver node is stored as the reference its selected index resolves to. Any other
     * selection type fails with AssertionError.
     */
    public int addItem(Selection item) {
        WordEntry entry;

        if (item instanceof BaseRef) {
            entry = new WordEntry((BaseRef) item);
        } else if (item instanceof ResolverNode) {
            entry = new WordEntry(((ResolverNode) item).resolveSelectedIndex());
        } else throw new AssertionError();

        return addEntry(entry);
    }

    /**
     * Matches by identity, unlike indexOfItem, which uses equals. Returns -1 when the word is
     * absent.
     */
    public int indexOfWord(BaseRef word) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getItem() == word)
                return i;
        }

        return -1;
    }

    public void register(WordFolder wordFolder) {
        parent = wordFolder;
    }

    /**
     * Entries whose reload fails are handled one at a time, and a single invalidation follows only
     * if at least one failed.
     */
    public void applyUpdate(RefSource source) {
        boolean modified = false;

        for (int i = 0; i < entries.size(); i++) {
            try {
                entries.get(i).applyUpdate(source);
            } catch (RefException err) {
                {
                    // Unsubscribes the forwarder from the failed entry's old document before the
                    // item is replaced or removed.
                    WordEntry entry = entries.get(i);
                    Element preview = entry.getItem().getNode();
                    if (preview != null) {
                        ObservableBase dictItem = preview.getParent();
                        if (dictItem instanceof Document)
                            dictItem.unregister(changeNotifier);
                    }
                }

                // The placeholder document gets a layer titled with the ref's name and a page
                // titled with its parent name, each only when that string is non-empty, plus a
                // frame marked Deleted. The page is bound as the node when it exists, otherwise
                // the layer.
                if (entries.get(i).getItem() instanceof ItemRef) {
                    ItemRef itemRef = (ItemRef) entries.get(i).getItem();
                    String userLabel = itemRef.getParentName();
                    String userLayer = itemRef.getName();
                    Document placeholder = new Document();
                    Layer layer = null;
                    NamedNode node;

                    if (userLayer != null && userLayer.length() != 0) {
                        layer = placeholder.newLayer();
                        layer.setTitle(userLayer);
                    }

                    if (userLabel != null && userLabel.length() != 0) {
                        Page page = placeholder.newItem();
                        node = page;
                        page.setTitle(userLabel);
                    } else node = layer;

                    Frame frame = placeholder.newFrame();
                    frame.getStyles().add(
                            new ResourceKey(source.getDatabase().getConverter().getEnglishEntry(), "This word was removed from Akebi's internal dictionary in an update..."));
                    frame.getLinks().add(new Text("Deleted"));


                    entries.get(i).setItem(
                            new NodeBinding(node, layer, frame));

                    // Subscribing the placeholder lets its changes reach this list in the same way
                    // a real document's changes do.
                    placeholder.register(changeNotifier);
                } else {
                    // Stepping i back keeps the loop from skipping the next entry. With entries a,
                    // b, c and b failing, b is removed, i drops to 0, and the next pass reads c at
                    // index 1.
                    entries.remove(i);
                    i--;
                }

                modified = true;
            }
        }

        if (modified)
            invalidated(0);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public int indexOfItem(Selection selection) {
        for (int i = 0; i < entries.size(); i++) {
            if (selection.equals(entries.get(i).getItem()))
                return i;
        }

        return -1;
    }

    public void removeAt(int index, boolean recycle) {
        // With recycle false, the entry stays in the list and only its document is unsubscribed.
        // clear relies on this, then empties the list in one step.
        WordEntry entry = recycle ? entries.remove(index) : entries.get(index);
        ObservableBase item = entry.getItem().getNode().getParent();
        if (item instanceof Document)
            item.unregister(changeNotifier);
        if (recycle) invalidated(0);
    }

    public void removeWord(BaseRef word) {
        int index = indexOfWord(word);
        if(index >= 0) removeEntry(index);
    }

    public void setName(String name) {
        this.name = name;
        changed(0);
    }

    @Override
    protected void beforeChange(Object source, int scope) {
        // Any change or invalidation drops the native index and the order table, so the next
        // getNativeIndex reflects the current entries.
        clearCache();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Always throws after the base call, so a word list cannot be cloned.
        super.clone();
        throw new CloneNotSupportedException();
    }

    @Override
    protected void beforeInvalidate(Object source, int scope) {
        clearCache();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int index) {
        return entries.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Ids come from entry hash codes, which hasStableIds declares stable.
        return entries.get(index).hashCode();
    }

    @Override
    public int getItemViewType(int index) {
        return 0;
    }

    public WordFolder getParent() {
        return parent;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    public void reserveCapacity(int capacity) {
        entries.ensureCapacity(capacity);
    }

    public WordEntry getEntry(int index) {
        return entries.get(index);
    }

    public int getOrderIndex(int index) {
        // Valid only after getNativeIndex has built the table and before the next change clears
        // it.
        return orderIndices.get(index);
    }

    /**
     * Fires a change at scope 0. The manager calls this when the selection moves to or away from
     * this list.
     */
    void refresh() {
        changed(0);
    }

    public void clear() {
        // Each entry is unsubscribed without removal, so indices stay fixed while the loop runs.
        // The list is then emptied and invalidated once.
        for(int i = 0; i < entries.size(); i++) {
            removeAt(i, false);
        }
        entries.clear();
        invalidated(0);
    }

    public void removeEntry(int index) {
        removeAt(index, true);
    }

    public NativeOptions2 getNativeIndex() {
        // Labels are added entry by entry, leaves before branches, each paired with its entry
        // index. For example, entry 0 with two leaves and one branch, followed by entry 1 with one
        // leaf, gives the order 0, 0, 0, 1. The temporary string handle is deleted once the native
        // index has been built from it.
        if (nativeIndex == null) {
            ArrayList<String> labels = new ArrayList<String>();
            ArrayList<Integer> order = new ArrayList<Integer>();

            for (int i = 0, count = getCount(); i < count; i++) {
                Group group = getEntry(i).getItem().getNode().getParent();

                for (int j = 0, limit = group.getLeafCount(); j < limit; j++) {
                    labels.add(group.getLeafAt(j).getName());
                    order.add(i);
                }

                for (int j = 0, limit = group.getBranchCount(); j < limit; j++) {
                    labels.add(group.getBranchAt(j).getName());
                    order.add(i);
                }
            }

            ConfigHandle handle = ModelConverter.toSwigStrings(labels);
            nativeIndex = new NativeOptions2(handle);
            handle.delete();
            orderIndices = order;
        }

        return nativeIndex;
    }

    public final String getName() {
        return name;
    }

    public boolean isInTopLevelList() {
        // True only when this list is the selected list of the manager reached through its folder.
        // Returns false if either link is missing.
        WordFolder parent = getParent();
        if(parent == null) return false;
        WordListManager manager = parent.getParent();
        if(manager == null) return false;
        return manager.getSelectedList() == this;
    }

    public void removeDuplicates() {
        // Keeps the first of each set of equal references, with notifications batched. For a, b,
        // a, a: index 2 is removed and that index is checked again, so the last a is removed too,
        // leaving a, b.
        beginBatch();
        for(int i = 0; i < getCount(); i++) {
            if(hasWordInRange(getEntry(i).getItem(), 0, i))
                removeEntry(i--);
        }
        endBatch();
    }

    public Selection[] getItems() {
        // Returns a new array holding the entries' references in list order.
        Selection[] selection = new Selection[entries.size()];
        for(int i = 0; i < selection.length; i++) selection[i] = entries.get(i).getItem();
        return selection;
    }
}
