/*
 * Wraps a native bounds object held as a raw pointer; every getter forwards that pointer to a
 * native call, and Layout2.setBounds reads it back through getCPtr.
 */
package com.melnofen.akebimodel.swig;

public class Bounds {
  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected Bounds(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(Bounds obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  /**
   * Ownership is cleared before the native call and the pointer zeroed after it, so a second
   * release or a later finalize makes no native call.
   */
  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f323(cPtr);
      }
      cPtr = 0;
    }
  }

  public long getLeft() {
    return AkebiEngineJNI.f54(cPtr, this);
  }

  public boolean isEmpty() {
    return AkebiEngineJNI.f191(cPtr, this);
  }

  public boolean isValid() {
    return AkebiEngineJNI.f283(cPtr, this);
  }

  @Override
  protected void finalize() {
    release();
  }
}
