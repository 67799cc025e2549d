/*
 * Proxy for a native options object: each getter passes swigPtr and itself to one engine function,
 * release frees the native object only when owned and then zeroes the pointer, and finalize calls
 * release as a last resort.
 */
package com.melnofen.akebimodel.swig;

public class NativeOptions {
  private transient long swigPtr;
  protected transient boolean owned;
  
  protected NativeOptions(long cPtr, boolean cMemoryOwn) {
    
    owned = cMemoryOwn;
    swigPtr = cPtr;
  }
  
  public boolean isEnabled() {
    return AkebiEngineJNI.f18(swigPtr, this);
  }

  public synchronized void release() {
    if (swigPtr != 0) {
      if (owned) {
        owned = false;
        AkebiEngineJNI.f256(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public long getHandle() {
    return AkebiEngineJNI.f134(swigPtr, this);
  }

  public int getFlags() {
    return AkebiEngineJNI.f232(swigPtr, this);
  }

  public int getStatus() {
    return AkebiEngineJNI.f334(swigPtr, this);
  }

  @Override
  protected void finalize() {
    release();
  }
}
