/*
 * Holds one deck's settings as an observable object. Each setter except setAuthor stores its value
 * and calls changed(1), and null strings or dates are replaced by defaults. DeckMapper fills in
 * the package-private deckId and cache fields when a config is loaded or inserted, and clears
 * cache on delete, so isCached tells whether the config belongs to a repository. reaches and
 * resolve treat a scheduled config's nextReviewTime as the id of another deck, look it up through
 * cache, and follow that chain one config at a time.
 */
package app.anki.model;

import androidx.collection.LongSparseArray;

import app.observable.ObservableBase;

import java.util.Date;
import java.util.HashMap;

public final class DeckConfig extends ObservableBase {
  /**
   * Row id from the database, set by DeckMapper; it is also the key recorded in visited during
   * chain walks.
   */
  long deckId;
  DeckCache cache = null;
  private int displayOrder;
  private long creationTime;
  private Date modifiedDate = new Date(0L);
  private String description = "";
  private boolean scheduled = true;
  /**
   * -1 means no link; reaches and resolve read a non-negative value as the id of the next config
   * in the chain.
   */
  private long nextReviewTime = -1L;
  private String notes = "";
  private boolean shuffled;
  private String author = "Akebi";
  private boolean visible = true;
  private HashMap<String, FieldFormat> fieldMap = new HashMap<String, FieldFormat>();

  /**
   * Example: A is scheduled with nextReviewTime equal to B's id, so A.reaches(B) looks up B,
   * records A in visited and recurses, and there B == other returns true. An unscheduled or
   * uncached config returns false unless it is other itself.
   */
  private boolean reaches(DeckConfig other, LongSparseArray<Void> visited) {
    if (this == other) {
      return true;
    }
    if (cache == null) {
      return false;
    }
    if (!isScheduled()) {
      return false;
    }
    long nextId = getNextReviewTime();
    if (nextId < 0) {
      return false;
    }
    DeckConfig next = cache.getConfig(nextId);
    if (next == null) {
      return false;
    }

    // visited holds the deck ids already followed, so a cycle ends the walk
    if (visited == null) {
      visited = new LongSparseArray<Void>();
    } else if (visited.indexOfKey(getDeckId()) >= 0) {
      return true;
    }
    visited.put(getDeckId(), null);

    return next.reaches(other, visited);
  }

  /**
   * Writes the fields directly, so unlike setScheduled and setNextReviewTime no changed call is
   * made.
   */
  public void resetSchedule() {
    this.scheduled = true;
    this.nextReviewTime = -1L;
  }

  public boolean isReadOnly() {
    return false;
  }

  /**
   * Walks the same chain to its first unscheduled config. Null when the config is uncached, when a
   * negative or unknown id breaks the chain, or when the walk comes back to a deck it has passed.
   */
  public DeckConfig resolve(LongSparseArray<Void> visited) {
    if (cache == null) {
      return null;
    }
    // An unscheduled config ends the chain and is the result, so A linking to an unscheduled B
    // resolves to B.
    if (!isScheduled()) {
      return this;
    }
    long nextId = getNextReviewTime();
    if (nextId < 0) {
      return null;
    }
    DeckConfig next = cache.getConfig(nextId);
    if (next == null) {
      return null;
    }

    // visited is created once and holds every deck the walk has passed, so a cycle ends it.
    if (visited == null) {
      visited = new LongSparseArray<Void>();
    } else if (visited.indexOfKey(getDeckId()) >= 0) {
      return null;
    }
    visited.put(getDeckId(), null);

    return next.resolve(visited);
  }

  public void setCreationTime(long creationTime) {
    this.creationTime = creationTime;
    this.changed(1);
  }

  public void setModifiedDate(Date modifiedDate) {
    if (modifiedDate == null) {
      modifiedDate = new Date(0L);
    }
    this.modifiedDate = modifiedDate;
    this.changed(1);
  }

  /**
   * Copies the given map so later changes by the caller do not reach this config; null gives an
   * empty map.
   */
  public void setFieldMap(HashMap<String, FieldFormat> fields) {
    if (fields == null) {
      this.fieldMap = new HashMap<String, FieldFormat>();
    } else {
      this.fieldMap = new HashMap<String, FieldFormat>(fields);
    }
    this.changed(1);
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
    this.changed(1);
  }

  public boolean reaches(DeckConfig other) {
    return reaches(other, null);
  }

  public void setNextReviewTime(long nextReviewTime) {
    this.nextReviewTime = nextReviewTime;
    this.changed(1);
  }

  public void setDescription(String description) {
    if (description == null) {
      description = "";
    }
    this.description = description;
    this.changed(1);
  }

  public void setScheduled(boolean scheduled) {
    this.scheduled = scheduled;
    this.changed(1);
  }

  public void setNotes(String notes) {
    if (notes == null) {
      notes = "";
    }
    this.notes = notes;
    this.changed(1);
  }

  public void setShuffled(boolean shuffled) {
    this.shuffled = shuffled;
    this.changed(1);
  }

  public void setAuthor(String author) {
    this.author = author;
  }
  
  public void setDisplayOrder(int index) {
    this.displayOrder = index;
    this.changed(1);
  }

  public long getCreationTime() {
    return creationTime;
  }

  public String getDescription() {
    return description;
  }
  
  public long getDeckId() {
    return deckId;
  }
  
  public Date getModifiedDate() {
    return modifiedDate;
  }

  public HashMap<String, FieldFormat> getFieldMap() {
    return fieldMap;
  }

  public long getNextReviewTime() {
    return nextReviewTime;
  }

  public String getNotes() {
    return notes;
  }

  public String getAuthor() {
    return author;
  }

  public int getDisplayOrder() {
    return displayOrder;
  }
  
  public boolean isCached() {
    return cache != null;
  }

  public boolean isScheduled() {
    return scheduled;
  }
  
  public boolean isVisible() {
    return visible;
  }

  public boolean isShuffled() {
    return shuffled;
  }
}
