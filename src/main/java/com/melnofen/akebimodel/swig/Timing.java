/*
 * Wraps native timing data: duration, delay, end time and the infinite and reversed flags are read
 * by separate native calls, and interpolate sends a factor and returns the native result, with no
 * state kept in Java beyond the pointer and ownership flag.
 */
package com.melnofen.akebimodel.swig;

public class Timing {
  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected Timing(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  public long interpolate(long factor) {
    return AkebiEngineJNI.f433(cPtr, this, factor);
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f170(cPtr);
      }
      cPtr = 0;
    }
  }

  public long getDuration() {
    return AkebiEngineJNI.f127(cPtr, this);
  }

  public boolean isInfinite() {
    return AkebiEngineJNI.f159(cPtr, this);
  }

  public boolean isReversed() {
    return AkebiEngineJNI.f166(cPtr, this);
  }

  public long getDelay() {
    return AkebiEngineJNI.f65(cPtr, this);
  }

  public long getEndTime() {
    return AkebiEngineJNI.f267(cPtr, this);
  }

  @Override
  protected void finalize() {
    release();
  }
}
