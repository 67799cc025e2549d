/*
 * Keeps deck configs in a DeckMapper built over the given DAO and hands out one CardListManager
 * per card type, created on first request and reused afterwards. syncIds and mergeNames pass the
 * same map to the managers for types 0, 1 and 2 inside a single mapper transaction. They mark it
 * successful only after all three managers return, and end it in finally so an exception still
 * closes it.
 */
package app.anki.model;

import android.util.SparseArray;

import app.db.cache.Repository;

import com.melnofen.akebimodel.dao.AnkiDeckRefDao;

import java.util.Map;

public final class DeckCache implements Repository {
  private final SparseArray<CardListManager> managers = new SparseArray<CardListManager>();
  private final DeckMapper mapper;

  public DeckCache(AnkiDeckRefDao dao) {
    this.mapper = new DeckMapper(this, dao);
  }

  public DeckConfig getConfig(long deckId) {
    return mapper.findByKey(deckId);
  }

  /**
   * Only types 0 to 2 are accepted and anything else throws AssertionError, which is why the loops
   * below run exactly three times.
   */
  public CardListManager getManager(int cardType) {
    if (cardType < 0 || cardType > 2) {
      throw new AssertionError();
    }
    CardListManager man = managers.get(cardType);
    if (man != null) {
      return man;
    }
    man = new CardListManager(this, cardType);
    managers.put(cardType, man);
    return man;
  }

  public void beginTransaction() {
    mapper.beginTransaction();
  }
  
  void addConfig(DeckConfig config) {
    mapper.insert(config);
  }

  public void syncIds(Map<Long, String> map) {
    beginTransaction();
    try {
      for (int i = 0; i < 3; ++i) {
        getManager(i).syncIds(map);
      }
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  public void endTransaction() {
    mapper.endTransaction();
  }

  void removeConfig(DeckConfig config) {
    mapper.delete(config);
  }

  public void mergeNames(Map<Long, String> map) {
    beginTransaction();
    try {
      for (int i = 0; i < 3; ++i) {
        getManager(i).mergeNames(map);
      }
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }
  
  Iterable<DeckConfig> getAllConfigs() {
    return mapper.getAll();
  }

  public void setTransactionSuccessful() {
    mapper.setTransactionSuccessful();
  }
}
