/*
 * Wraps a native engine object. create() builds a new native engine that the wrapper owns, flush
 * forwards to native code, and delete frees the engine when it is owned.
 */
package com.melnofen.akebimodel.swig;

public class EngineHandle {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected EngineHandle(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  protected static long getCPtr(EngineHandle obj) {
    // A null engine maps to pointer 0 for the native calls that take an engine argument.
    return (obj == null) ? 0 : obj.swigPtr;
  }

  public static EngineHandle create() {
    return new EngineHandle(AkebiEngineJNI.f414(), true);
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f276(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public void flush() {
    // After delete, the pointer passed here is 0.
    AkebiEngineJNI.f11(swigPtr, this);
  }

  protected void finalize() {
    delete();
  }

}
