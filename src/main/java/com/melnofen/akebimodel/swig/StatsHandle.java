/*
 * Wraps a native statistics object. getStat and getTotal read from native code on every call, and
 * nothing is cached on the Java side.
 */
package com.melnofen.akebimodel.swig;

public class StatsHandle {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected StatsHandle(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  public long getStat(int idx) {
    // The index is not checked on the Java side.
    return AkebiEngineJNI.f318(swigPtr, this, idx);
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f293(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public long getTotal() {
    return AkebiEngineJNI.f382(swigPtr, this);
  }

  protected void finalize() {
    delete();
  }

}
