/*
 * Proxy for a native string pair, built from two Java strings by the public constructor and owning
 * what it builds.
 */
package com.melnofen.akebimodel.swig;

public class NativeStringPair {
  private transient long swigPtr;
  protected transient boolean owned;
  
  protected NativeStringPair(long cPtr, boolean cMemoryOwn) {
    
    owned = cMemoryOwn;
    swigPtr = cPtr;
  }
  
  /**
   * Turns a null proxy into address 0 and otherwise exposes swigPtr, which is 0 after release.
   */
  protected static long getPointer(NativeStringPair obj) {
    return (obj == null) ? 0 : obj.swigPtr;
  }
  
  public synchronized void release() {
    if (swigPtr != 0) {
      if (owned) {
        owned = false;
        AkebiEngineJNI.f105(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public NativeStringPair(String key, String value) {
    // ownership true means release, or finalize, later frees this pair through f105.
    this(AkebiEngineJNI.f255(key, value), true);
  }

  public int getCount() {
    return AkebiEngineJNI.f35(swigPtr, this);
  }

  public long getTotal() {
    return AkebiEngineJNI.f82(swigPtr, this);
  }

  @Override
  protected void finalize() {
    release();
  }
}
