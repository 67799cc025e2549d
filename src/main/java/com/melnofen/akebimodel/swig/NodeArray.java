/*
 * Wraps a native array of Timing items, sized once by f62 and filled slot by slot through f216 as
 * getItem asks for each index.
 */
package com.melnofen.akebimodel.swig;

public class NodeArray {
  private transient long swigPtr;
  protected transient boolean memOwn;

  protected NodeArray(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private Timing createItem(int index) {
    return new Timing(AkebiEngineJNI.f216(swigPtr, this, index), true);
  }

  private long fetchSize() {
    return AkebiEngineJNI.f62(swigPtr, this);
  }

  private Timing[] onceItem = null;
  public Timing getItem(int index) {
    // Guarantees onceItem exists; for example if f62 returns 4, valid indexes are 0 to 3, and
    // getItem(2) calls f216 only the first time.
    size();
    if (onceItem[index] == null) {
      onceItem[index] = createItem(index);
    }
    return onceItem[index];
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (memOwn) {
        memOwn = false;
        AkebiEngineJNI.f181(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (onceItem == null) {
      onceItem = new Timing[(int) fetchSize()];
    }
    return onceItem.length;
  }

  @Override
  protected void finalize() {
    delete();
  }

}
