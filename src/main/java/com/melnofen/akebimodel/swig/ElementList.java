/*
 * Gives a read-only, indexed view of a native list of CachedString values. The native size is read
 * once and fixes the cache length. Each element is built on first access as owner of its native
 * object, and the same instance is returned afterwards.
 */
package com.melnofen.akebimodel.swig;

public class ElementList {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected ElementList(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private CachedString[] elements = null;
  private CachedString createElement(int index) {
    // Ownership is true, so each element frees its own native object when deleted or finalized.
    return new CachedString(AkebiEngineJNI.f41(swigPtr, this, index), true);
  }

  private long getNativeSize() {
    return AkebiEngineJNI.f277(swigPtr, this);
  }

  public CachedString getElement(int index) {
    // Makes sure the cache exists; an index outside it throws ArrayIndexOutOfBoundsException.
    size();
    if (elements[index] == null) {
      elements[index] = createElement(index);
    }
    return elements[index];
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f88(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (elements == null) {
      elements = new CachedString[(int) getNativeSize()];
    }
    return elements.length;
  }

  protected void finalize() {
    delete();
  }

}
