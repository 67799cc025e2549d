/*
 * Wraps a native configuration object. The public constructor creates a new native object and owns
 * it, while the protected one adopts an existing pointer. The setters pass their values straight
 * to native code with the held pointer.
 */
package com.melnofen.akebimodel.swig;

public class ConfigHandle {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  public ConfigHandle() {
    this(AkebiEngineJNI.f68(), true);
  }

  protected ConfigHandle(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  protected static long getCPtr(ConfigHandle obj) {
    // A null wrapper is passed to native code as pointer 0.
    return (obj == null) ? 0 : obj.swigPtr;
  }

  /**
   * Synchronized so that two callers cannot both free the object; after this call, the setters
   * pass pointer 0.
   */
  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f341(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public void setLimit(long limit) {
    AkebiEngineJNI.f87(swigPtr, this, limit);
  }

  public void setName(String name) {
    AkebiEngineJNI.f325(swigPtr, this, name);
  }

  protected void finalize() {
    delete();
  }

}
