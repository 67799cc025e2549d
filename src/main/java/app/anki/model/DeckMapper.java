/*
 * Maps DeckConfig objects to AnkiDeckRef rows for the SimpleRepository base. fromDbEntity reads a
 * row into a new config and copyTo writes a config back, using the same field pairing in both
 * directions, such as creationTime in deckId and nextReviewTime in updatedAt. The field map
 * travels as a byte blob written by writeFormats and read by readFormats with matching header
 * bytes. Configs created here get the owning DeckCache, which their chain walks use to look up
 * other decks.
 */
package app.anki.model;

import app.db.cache.SimpleRepository;
import app.stream.DataWriter;
import app.stream.ValidatingReader;

import com.melnofen.akebimodel.dao.AnkiDeckRef;
import com.melnofen.akebimodel.dao.AnkiDeckRefDao;

import de.greenrobot.dao.AbstractDao;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class DeckMapper extends SimpleRepository<DeckConfig, AnkiDeckRef, Long> {
  private final DeckCache cache;

  DeckMapper(DeckCache cache, AnkiDeckRefDao dao) {
    super(dao);
    this.cache = cache;
    // loadAll skips loading while cache is null, and this call comes after cache is assigned, so
    // each loaded config receives the cache.
    loadAll();
  }

  // Stored as alternating field name / format key strings.
  private static HashMap<String, FieldFormat> readFormats(byte[] data) {
    try {
      ValidatingReader r = new ValidatingReader(new byte[] {
          'M', 'D', 'B', 'I'
      }, new ByteArrayInputStream(data));
      String[] values = r.readStrings();
      HashMap<String, FieldFormat> out = new HashMap<String, FieldFormat>();
      // Expects an even count of strings, as writeFormats produces, read as name and key pairs; a
      // key that forKey does not know becomes EMPTY.
      for (int i = 0; i < values.length; i += 2) {
        out.put(values[i], FieldFormats.forKey(values[i + 1]));
      }
      return out;
    } catch (IOException e) {
      // A blob that cannot be read yields an empty map instead of failing the load.
      return new HashMap<String, FieldFormat>();
    }
  }

  private void copyTo(AnkiDeckRef entry, DeckConfig val) {
    entry.setIndex(val.getDisplayOrder());
    entry.setDeckId(val.getCreationTime());
    entry.setDeckName(val.getDescription());
    entry.setEnabled(val.isShuffled());
    entry.setLastReviewed(val.getModifiedDate());
    entry.setUpdatedAt(val.getNextReviewTime());
    entry.setActive(val.isScheduled());
    entry.setNote(val.getNotes());
    entry.setData(writeFormats(val.getFieldMap()));
    entry.setFlag(val.isVisible());
    entry.setLabel(val.getAuthor());
  }

  private static byte[] writeFormats(HashMap<String, FieldFormat> val) {
    DataWriter w = new DataWriter(new byte[] {
        'M', 'D', 'B', 'I'
    });
    // Entry order follows the HashMap, which readFormats does not depend on since it rebuilds a
    // map.
    ArrayList<String> names = new ArrayList<String>(val.size() * 2);
    for (Map.Entry<String, FieldFormat> entry : val.entrySet()) {
      names.add(entry.getKey());
      names.add(entry.getValue().key);
    }
    w.writeStrings(names);
    return w.getBuffer().toByteArray();
  }

  @Override
  protected DeckConfig fromDbEntity(AnkiDeckRef entry) {
    DeckConfig config = new DeckConfig();
    config.deckId = entry.getId();
    config.cache = cache;
    config.setDisplayOrder(entry.getIndex());
    config.setCreationTime(entry.getDeckId());
    config.setDescription(entry.getDeckName());
    config.setShuffled(entry.isEnabled());
    config.setModifiedDate(entry.getLastReviewed());
    config.setNextReviewTime(entry.getUpdatedAt());
    config.setScheduled(entry.isActive());
    config.setNotes(entry.getNote());
    config.setFieldMap(readFormats(entry.getData()));
    config.setVisible(entry.isFlag());
    config.setAuthor(entry.getLabel());
    return config;
  }

  @Override
  protected DeckConfig toModel(Object obj) {
    return (DeckConfig) obj;
  }

  @Override
  protected AnkiDeckRef createEntity(AbstractDao<AnkiDeckRef, Long> dao, DeckConfig val) {
    AnkiDeckRef entry = new AnkiDeckRef();
    copyTo(entry, val);
    // Inserting first gives the entity its generated id, which then becomes the config's deckId.
    dao.insert(entry);
    val.cache = cache;
    val.deckId = entry.getId();
    return entry;
  }

  @Override
  protected void deleteFromDb(AbstractDao<AnkiDeckRef, Long> dao, AnkiDeckRef entry, DeckConfig val) {
    // Clearing cache makes isCached false and stops reaches and resolve from walking on from this
    // config.
    val.cache = null;
    super.deleteFromDb(dao, entry, val);
  }

  @Override
  protected void saveToDb(AbstractDao<AnkiDeckRef, Long> dao, AnkiDeckRef entry,
      DeckConfig val, Object target) {
    copyTo(entry, val);
    dao.update(entry);
  }

  @Override
  protected Long keyOf(AnkiDeckRef val) {
    return val.getId();
  }

  @Override
  protected void loadAll() {
    if (cache == null) {
      return;
    }
    super.loadAll();
  }
}
