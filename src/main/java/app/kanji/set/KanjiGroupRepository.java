/*
 * Stores the items of a KanjiSet as ordered child rows of its set row. The base repository walks
 * the in-memory set through countChildren and getChildAt, reads stored rows back through
 * queryChildren, and keeps each row's position in the kanjiId column. An item's kanji goes to the
 * reading column and its reading to the meaning column. fromDbEntity reads them back the same way,
 * so a round trip restores both fields.
 */
package app.kanji.set;

import app.db.cache.OrderedChildEntityRepository;

import com.melnofen.akebimodel.dao.KanjiGroup;
import com.melnofen.akebimodel.dao.KanjiGroupDao;

import java.util.Iterator;

final class KanjiGroupRepository
        extends OrderedChildEntityRepository<KanjiItem, KanjiGroup, Long, KanjiSet, com.melnofen.akebimodel.dao.KanjiSet, Long> {
    public KanjiGroupRepository(KanjiGroupDao dao) {
        super(dao, KanjiGroupDao.Properties.ParentKanjiSet, KanjiGroupDao.Properties.ParentOrderKey);
    }

    @Override
    protected int countChildren(KanjiSet parent) {
        return parent.size();
    }

    @Override
    protected KanjiItem getChildAt(KanjiSet parent, int index) {
        return parent.getItem(index);
    }

    @Override
    protected KanjiItem fromDbEntity(KanjiGroup entity) {
        KanjiItem item = new KanjiItem(entity.getReading(), entity.getMeaning());
        return item;
    }

    @Override
    protected KanjiItem toModel(Object object) {
        return (KanjiItem) object;
    }

    @Override
    protected Iterator<KanjiGroup> queryChildren(com.melnofen.akebimodel.dao.KanjiSet parent) {
        // Clears the cached relation list, so the following get queries the rows again instead of
        // returning the earlier list.
        parent.resetKanjiGroups();
        return parent.getKanjiGroups().iterator();
    }

    @Override
    protected void setPosition(KanjiGroup entity, long position) {
        // The position in the parent's order is kept in the kanjiId column; positionOf reads the
        // same column.
        entity.setKanjiId(position);
    }

    @Override
    protected void copyFields(KanjiGroup entity, KanjiItem child) {
        entity.setReading(child.getKanji());
        entity.setMeaning(child.getReading());
    }

    @Override
    protected void setParent(KanjiGroup entity, com.melnofen.akebimodel.dao.KanjiSet parentEntity) {
        entity.setParentKanjiSet(parentEntity);
    }

    @Override
    protected Long keyOf(KanjiGroup entity) {
        return entity.getId();
    }

    @Override
    protected Long parentKeyOf(com.melnofen.akebimodel.dao.KanjiSet parentEntity) {
        return parentEntity.getId();
    }

    @Override
    protected long positionOf(KanjiGroup entity) {
        return entity.getKanjiId();
    }

    @Override
    protected KanjiGroup newEntity() {
        return new KanjiGroup();
    }
}
