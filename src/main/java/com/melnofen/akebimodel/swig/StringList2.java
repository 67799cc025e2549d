/*
 * Exposes a native string list as a lazily filled String array: the length is fetched once by
 * size(), and each string is fetched from native code on first getItem and served from the cache
 * after that.
 */
package com.melnofen.akebimodel.swig;

public class StringList2 {
  private String[] items = null;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected StringList2(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  private String fetchItem(long index) {
    return AkebiEngineJNI.f24(cPtr, this, index);
  }

  private long fetchSize() {
    return AkebiEngineJNI.f185(cPtr, this);
  }

  public String getItem(long index) {
    size();
    // A null slot means not yet fetched, so a string the native side returns as null is fetched
    // again on each call.
    if (items[(int)index] == null) {
      items[(int)index] = fetchItem(index);
    }
    return items[(int)index];
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f14(cPtr);
      }
      cPtr = 0;
    }
  }

  public int size() {
    if (items == null) {
      items = new String[(int)fetchSize()];
    }
    return items.length;
  }

  @Override
  protected void finalize() {
    release();
  }
}
