/*
 * Wraps a native item. getRecord builds a new Bounds on every call, each as owner of the pointer
 * that native code returns, so repeated calls give separate objects.
 */
package com.melnofen.akebimodel.swig;

public class ItemHandle {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected ItemHandle(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  public Bounds getRecord(int which) {
    return new Bounds(AkebiEngineJNI.f417(swigPtr, this, which), true);
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f249(swigPtr);
      }
      swigPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

}
