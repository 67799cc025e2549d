/*
 * Stores KanjiSet models as set rows ordered by their sort order, with their items kept by the
 * catalog's group repository. Loading rebuilds each set from its row and child rows, and creating
 * inserts the row and then its items. Deleting removes the items and then the row. Saving updates
 * the name only when it differs, and reconciles the items every time.
 */
package app.kanji.set;

import app.db.cache.LongKeyRepository;

import com.melnofen.akebimodel.dao.KanjiSetDao;

final class KanjiSetRepository extends LongKeyRepository<KanjiSet, com.melnofen.akebimodel.dao.KanjiSet, Long> {
    private final KanjiSetCatalog catalog;

    public KanjiSetRepository(KanjiSetDao dao, KanjiSetCatalog catalog) {
        super(dao);
        this.catalog = catalog;
        // Runs after catalog is assigned, because fromDbEntity needs catalog.groups().
        loadAll();
    }

    @Override
    protected KanjiSet fromDbEntity(com.melnofen.akebimodel.dao.KanjiSet entity) {
        KanjiSet set = new KanjiSet();
        set.setName(entity.getName());

        for (KanjiItem item : catalog.groups().getChildren(entity)) {
            set.addItem(item);
        }

        return set;
    }

    @Override
    protected KanjiSet toModel(Object object) {
        return (KanjiSet) object;
    }

    @Override
    protected com.melnofen.akebimodel.dao.KanjiSet createEntity(de.greenrobot.dao.AbstractDao<com.melnofen.akebimodel.dao.KanjiSet, Long> dao, KanjiSet model, long order) {
        com.melnofen.akebimodel.dao.KanjiSet entity = new com.melnofen.akebimodel.dao.KanjiSet();
        entity.setName(model.getName());
        entity.setSortOrder(order);
        // The set row is inserted first, so it exists as the parent before its item rows are
        // inserted.
        dao.insert(entity);

        catalog.groups().insertAll(model, entity);

        return entity;
    }

    @Override
    protected void deleteFromDb(de.greenrobot.dao.AbstractDao<com.melnofen.akebimodel.dao.KanjiSet, Long> dao, com.melnofen.akebimodel.dao.KanjiSet entity, KanjiSet model) {
        // Child item rows are removed before the parent row.
        catalog.groups().removeAll(model);
        dao.delete(entity);
    }

    @Override
    protected void saveToDb(de.greenrobot.dao.AbstractDao<com.melnofen.akebimodel.dao.KanjiSet, Long> dao, com.melnofen.akebimodel.dao.KanjiSet entity, KanjiSet model, Object extra) {
        String oldName = entity.getName();
        String newName = model.getName();
        // A null-aware comparison: the row is written only when the name actually changed,
        // including to or from null.
        if (oldName == null ? newName != null : !oldName.equals(newName)) {
            entity.setName(newName);
            dao.update(entity);
        }

        catalog.groups().reconcile(model, entity);
    }

    @Override
    protected Long keyOf(com.melnofen.akebimodel.dao.KanjiSet entity) {
        return entity.getId();
    }

    @Override
    protected long getLongKey(com.melnofen.akebimodel.dao.KanjiSet entity) {
        // The sort order is the long key, which orders the repository's sorted list.
        return entity.getSortOrder();
    }

    @Override
    protected void loadAll() {
        // catalog is null only while the superclass constructor runs. If that constructor calls
        // loadAll, the load is skipped here, and the constructor's own call does the work.
        if (catalog == null) {
            return;
        }
        super.loadAll();
    }
}
