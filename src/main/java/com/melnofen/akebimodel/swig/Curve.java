/*
 * Wraps a native curve whose points are read by index through native calls, with CurveKind mapping
 * each point's native kind number onto an enum constant.
 */
package com.melnofen.akebimodel.swig;

public class Curve {
  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected Curve(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  public CurveKind getKind(long index) {
    return CurveKind.fromValue(AkebiEngineJNI.f171(cPtr, this, index));
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f204(cPtr);
      }
      cPtr = 0;
    }
  }

  public long getPointCount() {
    return AkebiEngineJNI.f385(cPtr, this);
  }

  public int getPointX(long index) {
    return AkebiEngineJNI.f288(cPtr, this, index);
  }

  public int getPointY(long index) {
    return AkebiEngineJNI.f262(cPtr, this, index);
  }

  @Override
  protected void finalize() {
    release();
  }

  public enum CurveKind {
    kMove(AkebiEngineJNI.f126()),
    kSmooth(AkebiEngineJNI.f330()),
    kCubicBezier(AkebiEngineJNI.f397());

    /**
     * Tries the constant at position swigValue first, which matches when the native numbers run 0,
     * 1, 2 in declaration order; otherwise it scans all constants, and an unknown number throws
     * IllegalArgumentException.
     */
    public static CurveKind fromValue(int swigValue) {
      CurveKind[] swigValues = CurveKind.class.getEnumConstants();
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (CurveKind swigEnum : swigValues)
        if (swigEnum.swigValue == swigValue)
          return swigEnum;
      throw new IllegalArgumentException();
    }

    @SuppressWarnings("unused")
    private CurveKind(int swigValue) {
      this.swigValue = swigValue;
      // SwigNext.next records the value after this one; no constructor here reads it, since each
      // constant takes its number from a native call.
      SwigNext.next = swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
      private static int next = 0;
    }
  }
}
