/*
 * Wraps a native session and hands out its nodes, its roots and its metadata. These getters cache
 * nothing, so each call builds a new non-owning wrapper, or returns null when native code gives 0.
 */
package com.melnofen.akebimodel.swig;

public class SessionHandle {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected SessionHandle(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f421(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public NodeHandleList getNodes() {
    // Two calls return distinct NodeHandleList objects, each with its own element cache.
    long cPtr = AkebiEngineJNI.f346(swigPtr, this);
    return (cPtr == 0) ? null : new NodeHandleList(cPtr, false);
  }

  public NodeHandleList getRoots() {
    long cPtr = AkebiEngineJNI.f165(swigPtr, this);
    return (cPtr == 0) ? null : new NodeHandleList(cPtr, false);
  }

  public MetadataList getMetadata() {
    long cPtr = AkebiEngineJNI.f349(swigPtr, this);
    return (cPtr == 0) ? null : new MetadataList(cPtr, false);
  }

  protected void finalize() {
    delete();
  }

}
