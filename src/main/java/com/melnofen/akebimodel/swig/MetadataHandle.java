/*
 * Wraps a native metadata entry. getSize and getName call native code on every call, and nothing
 * is cached on the Java side.
 */
package com.melnofen.akebimodel.swig;

public class MetadataHandle {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected MetadataHandle(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f406(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public long getSize() {
    return AkebiEngineJNI.f199(swigPtr, this);
  }

  public String getName() {
    return AkebiEngineJNI.f80(swigPtr, this);
  }

  protected void finalize() {
    delete();
  }

}
