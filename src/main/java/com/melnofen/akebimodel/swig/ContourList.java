/*
 * Presents a native list of mode values as a lazily filled Java array: size() fetches the length
 * once and allocates the cache, and getItem converts each native value to a ClassicMode on first
 * access and reuses it afterwards.
 */
package com.melnofen.akebimodel.swig;

public class ContourList {
  private ClassicMode[] items = null;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected ContourList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  private ClassicMode createItem(int index) {
    return ClassicMode.fromValue(AkebiEngineJNI.f272(cPtr, this, index));
  }

  private long fetchSize() {
    return AkebiEngineJNI.f327(cPtr, this);
  }

  public ClassicMode getItem(int index) {
    // Calling size() first guarantees items exists; an index outside 0..size()-1 throws
    // ArrayIndexOutOfBoundsException.
    size();
    if (items[index] == null) {
      items[index] = createItem(index);
    }
    return items[index];
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f432(cPtr);
      }
      cPtr = 0;
    }
  }

  public int size() {
    if (items == null) {
      items = new ClassicMode[(int)fetchSize()];
    }
    return items.length;
  }

  @Override
  protected void finalize() {
    release();
  }
}
