/*
 * Wraps a native outline; getPath returns a new owning DictionaryHandle on every call, so repeated
 * calls yield distinct wrappers that each own a native object.
 */
package com.melnofen.akebimodel.swig;

public class Outline {
  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected Outline(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f99(cPtr);
      }
      cPtr = 0;
    }
  }

  public DictionaryHandle getPath() {
    return new DictionaryHandle(AkebiEngineJNI.f337(cPtr, this), true);
  }

  @Override
  protected void finalize() {
    release();
  }
}
