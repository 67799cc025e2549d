/*
 * Proxy for a native result that frees its native object in release only when owned, and hands out
 * its child through getChild.
 */
package com.melnofen.akebimodel.swig;

public class NativeResult {
  private transient long swigPtr;
  protected transient boolean owned;
  
  protected NativeResult(long cPtr, boolean cMemoryOwn) {
    
    owned = cMemoryOwn;
    swigPtr = cPtr;
  }
  
  public synchronized void release() {
    if (swigPtr != 0) {
      if (owned) {
        owned = false;
        AkebiEngineJNI.f10(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public NativeSelector getChild() {
    long cptr = AkebiEngineJNI.f67(swigPtr, this);
    // The child is not owned, so releasing it never frees native memory; 0 becomes null.
    return (cptr == 0) ? null : new NativeSelector(cptr, false);
  }

  @Override
  protected void finalize() {
    release();
  }
}
