/*
 * Wraps a native counter object and reads values from it through native calls. It is built only
 * from an existing pointer and frees that object on delete only when it was constructed as owner.
 */
package com.melnofen.akebimodel.swig;

public class CounterHandle {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected CounterHandle(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  public short getCountAt(long index) {
    // The index is not checked on the Java side.
    return AkebiEngineJNI.f407(swigPtr, this, index);
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f176(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public short getCount() {
    return AkebiEngineJNI.f242(swigPtr, this);
  }

  protected void finalize() {
    delete();
  }

}
