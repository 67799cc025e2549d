/*
 * Caches NativeDescriptor wrappers for a native glyph list; size() reads the length once and sizes
 * the cache, and getItem fills each slot on first request with a new owning descriptor.
 */
package com.melnofen.akebimodel.swig;

public class GlyphList {
  private NativeDescriptor[] items = null;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected GlyphList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  private NativeDescriptor createItem(long index) {
    return new NativeDescriptor(AkebiEngineJNI.f64(cPtr, this, index), true);
  }

  private long fetchSize() {
    return AkebiEngineJNI.f8(cPtr, this);
  }

  public NativeDescriptor getItem(long index) {
    // The length is fixed by the first size() call, so later native changes are not reflected, and
    // indexes at or past that length throw.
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
        AkebiEngineJNI.f186(cPtr);
      }
      cPtr = 0;
    }
  }

  public int size() {
    if (items == null) {
      items = new NativeDescriptor[(int)fetchSize()];
    }
    return items.length;
  }

  @Override
  protected void finalize() {
    release();
  }
}
