/*
 * Persists word folders as ListFolder rows, keyed by row id and ordered by their order key. Every
 * insert, delete and save cascades to the folder's word lists through the manager's list cache.
 * Loading rebuilds each folder from its stored name and the lists the list cache returns for its
 * row.
 */
package app.wordlist;

import app.db.cache.LongKeyRepository;

import com.melnofen.akebimodel.dao.ListFolder;
import com.melnofen.akebimodel.dao.ListFolderDao;

import de.greenrobot.dao.AbstractDao;

final class FolderEntityCache extends LongKeyRepository<WordFolder, ListFolder, Long> {
    private final WordListManager manager;

    public FolderEntityCache(ListFolderDao dao, WordListManager manager) {
        super(dao);
        this.manager = manager;
        loadAll();
    }

    @Override
    protected WordFolder fromDbEntity(ListFolder listFolder) {
        WordFolder folder = new WordFolder(listFolder.getName());
        for (WordList wordList : manager.getListCache().getChildren(listFolder))
            folder.add(wordList);
        return folder;
    }

    @Override
    protected WordFolder toModel(Object obj) {
        return (WordFolder) obj;
    }

    @Override
    protected ListFolder createEntity(AbstractDao<ListFolder, Long> entityDao, WordFolder wordFolder, long index) {
        ListFolder entity = new ListFolder();
        entity.setName(wordFolder.getName());
        entity.setOrderKey(index);
        entityDao.insert(entity);

        manager.getListCache().insertAll(wordFolder, entity);

        return entity;
    }

    @Override
    protected void deleteFromDb(AbstractDao<ListFolder, Long> entityDao, ListFolder folder, WordFolder model) {
        manager.getListCache().removeAll(model);
        entityDao.delete(folder);
    }

    @Override
    protected void saveToDb(AbstractDao<ListFolder, Long> entityDao, ListFolder entity, WordFolder model, Object orderKey) {
        String name = entity.getName();
        String modelName = model.getName();
        if (!(name == null ? modelName == null : name.equals(modelName))) {
            entity.setName(modelName);
            entityDao.update(entity);
        }

        manager.getListCache().reconcile(model, entity);
    }

    @Override
    protected Long keyOf(ListFolder folder) {
        return folder.getId();
    }

    @Override
    protected long getLongKey(ListFolder folder) {
        return folder.getOrderKey();
    }

    @Override
    protected void loadAll() {
        if (manager == null) return;
        super.loadAll();
    }
}
