/*
 * Wraps a native array of Query2 items: f359 gives the length once, and getItem builds each Query2
 * through f384 on first access, then returns that same object.
 */
package com.melnofen.akebimodel.swig;

public class SegmentArray {
  private transient long swigPtr;
  protected transient boolean memOwn;

  protected SegmentArray(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private Query2 createItem(long index) {
    return new Query2(AkebiEngineJNI.f384(swigPtr, this, index), true);
  }

  private long fetchSize() {
    return AkebiEngineJNI.f359(swigPtr, this);
  }

  private Query2[] onceItem = null;
  public Query2 getItem(long index) {
    // Ensures onceItem exists; with a length of 2, getItem(1) builds and caches an item, while
    // getItem(2) throws ArrayIndexOutOfBoundsException.
    size();
    if (onceItem[(int) index] == null) {
      onceItem[(int) index] = createItem(index);
    }
    return onceItem[(int) index];
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (memOwn) {
        memOwn = false;
        AkebiEngineJNI.f375(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (onceItem == null) {
      onceItem = new Query2[(int) fetchSize()];
    }
    return onceItem.length;
  }

  @Override
  protected void finalize() {
    delete();
  }

}
