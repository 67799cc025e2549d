/*
 * Caches Curve wrappers for a native curve list: the length is fetched once by size(), and each
 * Curve is created on its first getItem and kept, owning its native object.
 */
package com.melnofen.akebimodel.swig;

public class CurveList {
  private Curve[] items = null;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected CurveList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  private Curve createItem(long index) {
    return new Curve(AkebiEngineJNI.f71(cPtr, this, index), true);
  }

  private long fetchSize() {
    return AkebiEngineJNI.f399(cPtr, this);
  }

  public Curve getItem(long index) {
    size();
    // Narrowing to int keeps indexes 0..size()-1 unchanged; the cache slot and the long index
    // passed to createItem agree only within int range.
    if (items[(int)index] == null) {
      items[(int)index] = createItem(index);
    }
    return items[(int)index];
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f61(cPtr);
      }
      cPtr = 0;
    }
  }

  public int size() {
    if (items == null) {
      items = new Curve[(int)fetchSize()];
    }
    return items.length;
  }

  @Override
  protected void finalize() {
    release();
  }
}
