/*
 * Extends Glyph with a second native address: the base class gets f438(cPtr) while this class
 * keeps cPtr, and release frees the segment's own address before delegating to Glyph.
 */
package com.melnofen.akebimodel.swig;

public class Segment extends Glyph {
  private transient long swigPtr;

  protected Segment(long cPtr, boolean cMemoryOwn) {
    super(AkebiEngineJNI.f438(cPtr), cMemoryOwn);
    swigPtr = cPtr;
  }

  @Override
  public synchronized void release() {
    if (swigPtr != 0) {
      // swigCMemOwn is inherited, so clearing it here leaves it false when super.release() runs.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f373(swigPtr);
      }
      swigPtr = 0;
    }
    super.release();
  }

  @Override
  protected void finalize() {
    release();
  }

  public boolean fetchParent() {
    return AkebiEngineJNI.f294(swigPtr, this);
  }

  public int fetchName() {
    return AkebiEngineJNI.f353(swigPtr, this);
  }

}
