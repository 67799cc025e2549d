/*
 * Wraps a native array of Stroke items: size() reads the native length once into a cache array,
 * and getItem builds each slot's Stroke on first request and then returns that same object.
 */
package com.melnofen.akebimodel.swig;

public class ChunkArray {
  private transient long swigPtr;
  protected transient boolean memOwn;

  protected ChunkArray(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  protected static long getCPtr(ChunkArray obj) {
    return (obj == null) ? 0 : obj.swigPtr;
  }

  private Stroke createItem(int index) {
    return new Stroke(AkebiEngineJNI.f26(swigPtr, this, index), true);
  }

  private long fetchSize() {
    return AkebiEngineJNI.f274(swigPtr, this);
  }

  private Stroke[] onceItem = null;
  public Stroke getItem(int index) {
    // Creates the cache array on first use; index must then lie in 0..size()-1, or the array
    // access throws ArrayIndexOutOfBoundsException before any native call.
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
        AkebiEngineJNI.f408(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (onceItem == null) {
      onceItem = new Stroke[(int) fetchSize()];
    }
    return onceItem.length;
  }

  @Override
  protected void finalize() {
    delete();
  }

}
