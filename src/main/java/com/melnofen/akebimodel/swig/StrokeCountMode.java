/*
 * Enumerates stroke-count modes whose numbers start at a value from a native call for kNone and
 * rise by one for each later constant; swigToEnum maps a native number back to its constant.
 */
package com.melnofen.akebimodel.swig;

public enum StrokeCountMode {
  kNone(AkebiEngineJNI.f115()),
  kPosn,
  kStrokeCount,
  kStrokeAndPosn,
  kStrokeDiff;

  public static StrokeCountMode swigToEnum(int swigValue) {
    StrokeCountMode[] swigValues = StrokeCountMode.class.getEnumConstants();
    // With kNone at 0 the numbers equal positions, so swigToEnum(3) returns kStrokeAndPosn
    // directly; otherwise a linear scan runs, and no match throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (StrokeCountMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException();
  }

  @SuppressWarnings("unused")
  private StrokeCountMode() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private StrokeCountMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
