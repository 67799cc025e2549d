/*
 * Gives a read-only view of a native list of NativeOptions segments. The native length is read
 * once, as a short, and fixes the cache length. Each segment is built on first access and then
 * reused.
 */
package com.melnofen.akebimodel.swig;

public class SegmentList {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected SegmentList(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private NativeOptions[] elements = null;
  private NativeOptions createSegment(long index) {
    // The long index is passed to native code unchanged.
    return new NativeOptions(AkebiEngineJNI.f361(swigPtr, this, index), true);
  }

  private short getNativeLength() {
    return AkebiEngineJNI.f104(swigPtr, this);
  }

  /**
   * The long index is cast to int for the cache; each NativeOptions is created once and owns its
   * native object.
   */
  public NativeOptions getSegment(long index) {
    size();
    if (elements[(int) index] == null) {
      elements[(int) index] = createSegment(index);
    }
    return elements[(int) index];
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f100(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (elements == null) {
      // The short length is used directly as the array size, so the cache holds at most 32767
      // entries; a negative length throws NegativeArraySizeException.
      elements = new NativeOptions[getNativeLength()];
    }
    return elements.length;
  }

  protected void finalize() {
    delete();
  }

}
