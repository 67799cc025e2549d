/*
 * Caches Metrics wrappers for a native list: size() fetches the length once and allocates the
 * cache, and getItem creates an owning Metrics for an index the first time it is asked for.
 */
package com.melnofen.akebimodel.swig;

public class MetricsList {
  private Metrics[] items = null;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected MetricsList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  private Metrics createItem(long index) {
    return new Metrics(AkebiEngineJNI.f410(cPtr, this, index), true);
  }

  private long fetchSize() {
    return AkebiEngineJNI.f317(cPtr, this);
  }

  public Metrics getItem(long index) {
    // getItem depends on size() having allocated items; without this call a fresh list would throw
    // NullPointerException.
    size();
    if (items[(int)index] == null) {
      items[(int)index] = createItem(index);
    }
    return items[(int)index];
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f380(cPtr);
      }
      cPtr = 0;
    }
  }

  public int size() {
    if (items == null) {
      items = new Metrics[(int)fetchSize()];
    }
    return items.length;
  }

  @Override
  protected void finalize() {
    release();
  }
}
