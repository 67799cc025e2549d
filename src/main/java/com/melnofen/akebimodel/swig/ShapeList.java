/*
 * Caches Outline wrappers for a native list: size() reads the length once and allocates the cache,
 * and getItem creates an owning Outline per index on first use, returning the same wrapper
 * afterwards.
 */
package com.melnofen.akebimodel.swig;

public class ShapeList {
  private Outline[] items = null;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected ShapeList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  private Outline createItem(int index) {
    return new Outline(AkebiEngineJNI.f266(cPtr, this, index), true);
  }

  private long fetchSize() {
    return AkebiEngineJNI.f295(cPtr, this);
  }

  public Outline getItem(int index) {
    size();
    // An index outside 0..size()-1 throws ArrayIndexOutOfBoundsException before any native call is
    // made.
    if (items[index] == null) {
      items[index] = createItem(index);
    }
    return items[index];
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f120(cPtr);
      }
      cPtr = 0;
    }
  }

  public int size() {
    if (items == null) {
      items = new Outline[(int)fetchSize()];
    }
    return items.length;
  }

  @Override
  protected void finalize() {
    release();
  }
}
