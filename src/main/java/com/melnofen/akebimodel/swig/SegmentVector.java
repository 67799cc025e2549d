/*
 * Proxy for a native segment sequence that wraps elements lazily: size reads the native count once
 * into a fixed-length array, and getElement fills each slot on first access.
 */
package com.melnofen.akebimodel.swig;

public class SegmentVector {
  private transient long swigPtr;
  protected transient boolean swigOwn;
  
  protected SegmentVector(long cPtr, boolean cMemoryOwn) {
    
    swigOwn = cMemoryOwn;
    swigPtr = cPtr;
  }
  
  /**
   * Null until size() first runs; its length then stays fixed even if the native count changes.
   */
  private Segment[] elements = null;

  private Segment wrapElement(int idx) {
    Segment element = new Segment(AkebiEngineJNI.f268(this.swigPtr, this, idx), true);
    return element;
  }

  private long nativeSize() {
    return AkebiEngineJNI.f420(this.swigPtr, this);
  }

  public Segment getElement(int index) {
    // Called for its side effect of allocating elements; without it the lookup below throws
    // NullPointerException, and an index outside the array throws ArrayIndexOutOfBoundsException.
    size();
    if (elements[index] == null) {
      elements[index] = wrapElement(index);
    }
    return elements[index];
  }
  
  public synchronized void release() {
    if (swigPtr != 0) {
      if (swigOwn) {
        swigOwn = false;
        AkebiEngineJNI.f439(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (elements == null) {
      elements = new Segment[(int)nativeSize()];
    }
    return elements.length;
  }

  @Override
  protected void finalize() {
    release();
  }
}
