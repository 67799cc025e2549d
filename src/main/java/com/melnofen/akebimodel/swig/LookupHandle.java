/*
 * Wraps a native lookup object and performs lookups that return a Java string. The object is built
 * only from an existing pointer.
 */
package com.melnofen.akebimodel.swig;

public class LookupHandle {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected LookupHandle(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  public String lookup(Query q, long index) {
    // Query.getCPtr turns a null query into pointer 0; the Query object itself is passed along
    // with its pointer.
    return AkebiEngineJNI.f243(swigPtr, this, Query.getCPtr(q), q, index);
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f320(swigPtr);
      }
      swigPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

}
