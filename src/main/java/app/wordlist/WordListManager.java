/*
 * Owns the three-level word list store, in which folders hold lists and lists hold entries, each
 * level backed by its own entity cache. It also tracks which list is selected. The caches reach
 * each other through this manager, and each one loads from the database as it is created. Folders
 * are subscribed to a forwarder that reports their changes as changes of this manager at scope 1.
 * load opens a batch and a transaction, flush marks the transaction successful, and save closes
 * both.
 */
package app.wordlist;

import app.data.ref.Document;
import app.data.ref.ObjectRegistry;
import app.dict.loader.NativeDictionary;
import app.observable.ChangeForwarder;
import app.observable.ObservableBase;
import app.settings2.SettingsStore;
import app.settings2.setting.SettingKeys;
import app.word.cache.WordManager;

import com.melnofen.akebimodel.dao.ListFolderDao;
import com.melnofen.akebimodel.dao.ListWordDao;
import com.melnofen.akebimodel.dao.WordListDao;

import java.util.ArrayList;
import java.util.Collection;

public class WordListManager extends ObservableBase {

    private final ChangeForwarder changeNotifier;
    private final SettingsStore settings;
    private final WordEntryCache entryCache;
    private final WordListEntityCache listCache;
    private final FolderEntityCache folderCache;
    private WordList selectedList = null;

    public WordListManager(NativeDictionary nativeDict, WordManager dictionary, SettingsStore settings, ListWordDao dBWordDao, WordListDao dbWordListDao, ListFolderDao dbWordListFolderDao) {
        // The order of construction matters: loading lists reads the entry cache and loading
        // folders reads the list cache, so each lower cache must exist before the one above it.
        changeNotifier = new ChangeForwarder(this, 1, ChangeForwarder.ForwardMode.AlwaysAsChange);
        entryCache = new WordEntryCache(dBWordDao, dictionary);
        listCache = new WordListEntityCache(dbWordListDao, this);
        folderCache = new FolderEntityCache(dbWordListFolderDao, this);
        this.settings = settings;

        load(nativeDict, dictionary);

        // Restore the currently selected list
        long listKey = settings.get(SettingKeys.activeList);
        // A negative key, which setSelectedList writes when nothing is selected, leaves the
        // selection empty.
        if (listKey >= 0) {
            selectedList = listCache.findByKey(listKey);
        }

        for (WordFolder folder : folderCache.getAll()) {
            folder.setParent(WordListManager.this);

            folder.register(changeNotifier);
        }
    }

    private void load(NativeDictionary nativeDict, WordManager dictionary) {
        // The documents collected by the registry, after it attaches the dictionary's inks and all
        // folders, are removed from the dictionary. When there are none, the dictionary is left
        // untouched. Because undo sits in finally, it runs after clearStore even if a removal or
        // the refresh throws.
        ObjectRegistry references = new ObjectRegistry(nativeDict);

        references.attach(dictionary.allInks(), folderCache.getAll());

        Collection<Document> stray = references.getNodes();

        if (stray.size() == 0)
            return;

        dictionary.clearStore();
        try {
            for (Document document : stray) {
                dictionary.remove(document);
            }

            dictionary.refresh();
        } finally {
            dictionary.undo();
        }
    }

    /**
     * Selecting the current list does nothing. Otherwise the choice is saved as the list's row
     * key, or -1 for none, and both the old and new lists are refreshed so each fires a change.
     */
    public void setSelectedList(WordList newList) {
        WordList oldList = selectedList;
        if (oldList == newList)
            return;

        selectedList = newList;
        settings.set(SettingKeys.activeList, newList == null ? -1L : listCache.getIdFor(newList));

        if (oldList != null) {
            oldList.refresh();
        }

        if (newList != null) {
            newList.refresh();
        }
    }

    /**
     * Persists the folder first, then links and subscribes it, and finally invalidates at scope 1.
     */
    public void register(WordFolder folder) {

        folderCache.insert(folder);

        folder.setParent(this);

        folder.register(changeNotifier);

        invalidated(1);
    }

    /**
     * Compares by identity against the sorted folder list and returns -1 if the folder is absent.
     */
    public int indexOfFolder(WordFolder folder) {
        ArrayList<WordFolder> array = folderCache.getSortedList();

        for (int i = 0; i < array.size(); i++) {
            if (array.get(i) == folder)
                return i;
        }

        return -1;
    }

    /**
     * Undoes register in reverse order. Deleting through the folder cache also removes the
     * folder's lists and their entries.
     */
    public void removeFolder(WordFolder folder) {
        folder.unregister(changeNotifier);

        folder.setParent(null);

        folderCache.delete(folder);

        invalidated(1);
    }

    public void clear() {
        // Every folder is unsubscribed before all three caches delete their contents.
        for (WordFolder fol : folderCache.getAll()) {
            fol.unregister(changeNotifier);

        }

        folderCache.deleteAll();
        listCache.deleteAll();
        entryCache.deleteAll();

        invalidated(1);
    }

    public WordFolder getFolder(int index) {
        return folderCache.getSortedList().get(index);
    }

    public void load() {
        beginBatch();
        folderCache.beginTransaction();
    }

    public void save() {
        folderCache.endTransaction();
        endBatch();
    }

    public WordList getSelectedList() {
        return selectedList;
    }

    public int getFolderCount() {
        return folderCache.size();
    }

    WordListEntityCache getListCache() {
        return listCache;
    }

    WordEntryCache getEntryCache() {
        return entryCache;
    }

    public int size() {
        // Returns the same count as getFolderCount.
        return folderCache.size();
    }

    public void flush() {
        folderCache.setTransactionSuccessful();
    }
}
