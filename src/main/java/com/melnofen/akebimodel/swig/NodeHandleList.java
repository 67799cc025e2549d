/*
 * Gives a read-only, indexed view of a native list of nodes. The native size is read once on the
 * first call to size or getNode and fixes the cache length. Each NodeHandle is built on first
 * access as owner of its native object.
 */
package com.melnofen.akebimodel.swig;

public class NodeHandleList {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected NodeHandleList(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private NodeHandle[] elements = null;
  private NodeHandle createNode(int index) {
    // Each node is created once per slot, so repeated getNode calls return the same instance.
    return new NodeHandle(AkebiEngineJNI.f102(swigPtr, this, index), true);
  }

  private long getNativeSize() {
    return AkebiEngineJNI.f316(swigPtr, this);
  }

  public NodeHandle getNode(int index) {
    // Makes sure the cache exists; an index outside it throws ArrayIndexOutOfBoundsException.
    size();
    if (elements[index] == null) {
      elements[index] = createNode(index);
    }
    return elements[index];
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f310(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (elements == null) {
      elements = new NodeHandle[(int) getNativeSize()];
    }
    return elements.length;
  }

  protected void finalize() {
    delete();
  }

}
