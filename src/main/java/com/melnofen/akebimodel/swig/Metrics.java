/*
 * Wraps native metrics: advance and kerning are looked up per index and the size is read, each by
 * its own native call with nothing cached on the Java side, so every value comes from the native
 * object at call time.
 */
package com.melnofen.akebimodel.swig;

public class Metrics {
  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected Metrics(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  public int getAdvance(long index) {
    return AkebiEngineJNI.f241(cPtr, this, index);
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f244(cPtr);
      }
      cPtr = 0;
    }
  }

  public int getKerning(long index) {
    return AkebiEngineJNI.f383(cPtr, this, index);
  }

  public long getSize() {
    return AkebiEngineJNI.f257(cPtr, this);
  }

  @Override
  protected void finalize() {
    release();
  }
}
