/*
 * Maps custom word Documents to CustomWord rows. The row key is the Document's UUID as text, and
 * the strokes column holds the bytes from Serializer, decoded back with a ResultCodec built from
 * the dictionary. The base repository drives loading, insert and update through these hooks.
 */
package app.word.cache;

import app.data.ref.Document;
import app.db.cache.SimpleRepository;
import app.dict.loader.NativeDictionary;
import com.melnofen.akebimodel.dao.CustomWord;
import com.melnofen.akebimodel.dao.CustomWordDao;
import search.bundle.ResultCodec;
import search.bundle.Serializer;
import de.greenrobot.dao.AbstractDao;

import java.util.UUID;

public class WordRepository extends SimpleRepository<Document, CustomWord, String> {
    private final ResultCodec codec;
    public WordRepository(NativeDictionary context, CustomWordDao dao) {
        super(dao);
        codec = new ResultCodec(context);
        // Loads rows here because the codec now exists; the override skips any load made while
        // codec is still null.
        loadAll();
    }

    @Override protected void loadAll() {
        // codec is still null if this runs before the constructor has set it
        if (codec == null) return;
        super.loadAll();
    }

    @Override protected Document toModel(Object input) {
        // A non-Document input fails with ClassCastException.
        return (Document) input;
    }

    @Override protected Document fromDbEntity(CustomWord dbEntity) {
        return decode(dbEntity.getStrokes());
    }

    @Override protected CustomWord createEntity(AbstractDao<CustomWord, String> table, Document model) {
        // The entity is inserted at once and returned to the base class.
        CustomWord e = new CustomWord(keyOf(model.getUuid()), encode(model));
        table.insert(e);
        return e;
    }

    @Override protected void saveToDb(AbstractDao<CustomWord, String> table, CustomWord dbEntity, Document model, Object originalInput) {
        // Updates rewrite the whole encoded blob.
        dbEntity.setStrokes(encode(model));
        table.update(dbEntity);
    }

    @Override
    protected String keyOf(CustomWord dbEntity) {
        return dbEntity.getText();
    }

    private Document decode(byte[] blob) {
        return Serializer.decode(blob, codec);
    }

    /**
     * UUID.toString gives the 36-character hyphenated form, so lookups by UUID match the keys
     * written by createEntity.
     */
    public static String keyOf(UUID uuid) {
        return uuid.toString();
    }

    private byte[] encode(Document input) {
        return Serializer.encode(input);
    }
}
