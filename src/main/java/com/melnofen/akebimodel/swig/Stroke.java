/*
 * Wraps a native stroke with two sub-objects, a SegmentArray from getStart and an ElementList from
 * getEnd, each fetched on first access and cached; both are wrapped with ownership false, and a
 * zero native pointer becomes a cached null.
 */
package com.melnofen.akebimodel.swig;

public class Stroke {
  private volatile SegmentArray start;

  private volatile boolean startLoaded = false;

  private volatile ElementList end;

  private volatile boolean endLoaded = false;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected Stroke(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  private SegmentArray fetchStart() {
    long cPtr = AkebiEngineJNI.f124(this.cPtr, this);
    return cPtr != 0 ? new SegmentArray(cPtr, false) : null;
  }

  private ElementList fetchEnd() {
    long cPtr = AkebiEngineJNI.f94(this.cPtr, this);
    return cPtr != 0 ? new ElementList(cPtr, false) : null;
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f245(cPtr);
      }
      cPtr = 0;
    }
  }

  public SegmentArray getStart() {
    // The flag is set only after fetchStart returns, so an exception in the native call leaves it
    // false and the next call tries again.
    if (!startLoaded) {
      start = fetchStart();
      startLoaded = true;
    }
    return start;
  }

  public ElementList getEnd() {
    if (!endLoaded) {
      end = fetchEnd();
      endLoaded = true;
    }
    return end;
  }

  @Override
  protected void finalize() {
    release();
  }
}
