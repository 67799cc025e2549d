/*
 * Wraps a native layout configured through setCapacity and setBounds and accepted as input by
 * Renderer's methods; the public constructor creates a fresh native object that this wrapper owns.
 */
package com.melnofen.akebimodel.swig;

public class Layout2 {
  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected Layout2(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(Layout2 obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f31(cPtr);
      }
      cPtr = 0;
    }
  }

  public void setCapacity(long count) {
    AkebiEngineJNI.f328(cPtr, this, count);
  }

  public void setBounds(Bounds bounds) {
    // A null bounds passes pointer 0 through Bounds.getCPtr.
    AkebiEngineJNI.f237(cPtr, this, Bounds.getCPtr(bounds), bounds);
  }

  @Override
  protected void finalize() {
    release();
  }

  public Layout2() {
    this(AkebiEngineJNI.f224(), true);
  }
}
