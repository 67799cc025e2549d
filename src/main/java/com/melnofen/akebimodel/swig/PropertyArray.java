/*
 * Wraps a native array of Property items behind a long-indexed API; the length comes once from
 * f187, and each item is built through f57 on first request and cached.
 */
package com.melnofen.akebimodel.swig;

public class PropertyArray {
  private transient long swigPtr;
  protected transient boolean memOwn;

  protected PropertyArray(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private Property createItem(long index) {
    return new Property(AkebiEngineJNI.f57(swigPtr, this, index), true);
  }

  private long fetchSize() {
    return AkebiEngineJNI.f187(swigPtr, this);
  }

  private Property[] onceItem = null;
  public Property getItem(long index) {
    // The cache array is indexed by (int) index while createItem gets the full long, so index must
    // lie in 0..size()-1.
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
        AkebiEngineJNI.f129(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (onceItem == null) {
      onceItem = new Property[(int) fetchSize()];
    }
    return onceItem.length;
  }

  @Override
  protected void finalize() {
    delete();
  }

}
