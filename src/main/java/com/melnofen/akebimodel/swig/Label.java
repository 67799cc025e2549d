/*
 * Wraps a native label exposing its text and weight through native calls; nothing is cached, so
 * each getText call asks the native side again.
 */
package com.melnofen.akebimodel.swig;

public class Label {
  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected Label(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  public String getText() {
    return AkebiEngineJNI.f376(cPtr, this);
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f48(cPtr);
      }
      cPtr = 0;
    }
  }

  public short getWeight() {
    return AkebiEngineJNI.f157(cPtr, this);
  }

  @Override
  protected void finalize() {
    release();
  }
}
