/*
 * Maps KanjiEntry models to Kanji DAO rows keyed by the character. The key goes to the character
 * column, the level to stroke count, the active flag to starred and the date to last studied. New
 * rows are inserted with all four columns, and saves rewrite all four before updating the row.
 */
package app.kanji.cache;

import app.db.cache.SimpleRepository;

import com.melnofen.akebimodel.dao.Kanji;
import com.melnofen.akebimodel.dao.KanjiDao;

final class KanjiEntryRepository extends SimpleRepository<KanjiEntry, Kanji, String> {
    public KanjiEntryRepository(KanjiDao dao) {
        super(dao);
    }

    private void copyFields(Kanji entity, KanjiEntry model) {
        entity.setCharacter(model.getKey());
        entity.setStrokeCount(model.getLevel());
        entity.setStarred(model.isActive());
        entity.setLastStudied(model.getDate());
    }

    @Override
    protected KanjiEntry fromDbEntity(Kanji entity) {
        // A row with a null or empty character produces no model.
        String id = entity.getCharacter();
        if (!(id == null || id.length() == 0)) {
            return new KanjiEntry(
                    entity.getCharacter(),
                    entity.getStrokeCount(),
                    entity.isStarred(),
                    entity.getLastStudied()
            );
        }
        return null;
    }

    @Override
    protected KanjiEntry toModel(Object object) {
        // Only a cast; the object must already be a KanjiEntry.
        return (KanjiEntry) object;
    }

    @Override
    protected Kanji createEntity(de.greenrobot.dao.AbstractDao<Kanji, String> dao, KanjiEntry model) {
        Kanji entity = new Kanji();
        copyFields(entity, model);
        dao.insert(entity);
        return entity;
    }

    @Override
    protected void saveToDb(de.greenrobot.dao.AbstractDao<Kanji, String> dao, Kanji entity, KanjiEntry model, Object extra) {
        copyFields(entity, model);
        dao.update(entity);
    }

    @Override
    protected String keyOf(Kanji entity) {
        return entity.getCharacter();
    }
}
