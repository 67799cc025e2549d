/*
 * Persists word lists as ListFolder2 rows under a folder's ListFolder row, ordered by each row's
 * sort order and identified by the row's key. Creating, saving and deleting a list cascade to its
 * entries through the manager's entry cache. Loading rebuilds a list from its stored title and the
 * entries that cache returns for its row.
 */
package app.wordlist;

import app.db.cache.OrderedChildRepository;

import com.melnofen.akebimodel.dao.ListFolder;
import com.melnofen.akebimodel.dao.ListFolder2;
import com.melnofen.akebimodel.dao.WordListDao;

import de.greenrobot.dao.AbstractDao;

import java.util.Iterator;

class WordListEntityCache extends OrderedChildRepository<WordList, ListFolder2, Long, WordFolder, ListFolder, Long> {
    private final WordListManager manager;

    public WordListEntityCache(AbstractDao<ListFolder2, Long> entityDao, WordListManager manager) {
        super(entityDao, WordListDao.Properties.ParentListFolder, WordListDao.Properties.ParentOrderKey);
        this.manager = manager;
        loadAll();
    }

    @Override
    protected int countChildren(WordFolder parentObj) {
        return parentObj.size();
    }

    @Override
    protected WordList getChildAt(WordFolder parentObj, int i) {
        return parentObj.get(i);
    }

    @Override
    protected WordList fromDbEntity(ListFolder2 wordList) {
        WordList wordListObj = new WordList();
        wordListObj.setName(wordList.getTitle());
        // Adding each entry also subscribes the list's forwarder to that entry's item.
        for (WordEntry word : manager.getEntryCache().getChildren(wordList))
            wordListObj.addEntry(word);
        return wordListObj;
    }

    @Override
    protected WordList toModel(Object obj) {
        return (WordList) obj;
    }

    @Override
    protected ListFolder2 createChildEntity(AbstractDao<ListFolder2, Long> entityDao, WordList child, ListFolder parent, long index) {
        ListFolder2 wordListEntity = new ListFolder2();
        wordListEntity.setTitle(child.getName());
        wordListEntity.setParentFolder(parent);
        wordListEntity.setSortOrder(index);
        entityDao.insert(wordListEntity);
        manager.getEntryCache().insertAll(child, wordListEntity);

        return wordListEntity;
    }

    public Long getIdFor(WordList wordList) {
        // Looks up the row tracked for this model in the inherited index and returns its key. The
        // manager saves this key as the active list setting.
        return keyOf(index.getEntity(wordList));
    }

    @Override
    protected Iterator<ListFolder2> queryChildren(ListFolder parent) {
        parent.resetWordLists();
        return parent.getWordLists().iterator();
    }

    @Override
    protected void setPosition(ListFolder2 wordList, long index) {
        wordList.setSortOrder(index);
    }

    @Override
    protected void setParent(ListFolder2 wordList, ListFolder parent) {
        wordList.setParentFolder(parent);
    }

    @Override
    protected void deleteFromDb(AbstractDao<ListFolder2, Long> entityDao, ListFolder2 wordList, WordList model) {
        manager.getEntryCache().removeAll(model);
        entityDao.delete(wordList);
    }

    @Override
    protected void saveToDb(AbstractDao<ListFolder2, Long> entityDao, ListFolder2 entity, WordList model, Object position) {
        String title = entity.getTitle();
        String name = model.getName();
        if (!(title == null ? name == null : title.equals(name))) {
            entity.setTitle(name);
            entityDao.update(entity);
        }

        manager.getEntryCache().reconcile(model, entity);
    }

    @Override
    protected Long parentKeyOf(ListFolder parent) {
        return parent.getId();
    }

    @Override
    protected Long keyOf(ListFolder2 wordList) {
        return wordList.getKey();
    }

    @Override
    protected long positionOf(ListFolder2 wordList) {
        return wordList.getSortOrder();
    }

    @Override
    protected void loadAll() {
        if (manager == null) return;
        super.loadAll();
    }
}
