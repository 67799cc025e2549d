/*
 * Gives each constant an integer code, the first from the engine and each later one the previous
 * plus one, and maps codes back in fromValue.
 */
package com.melnofen.akebimodel.swig;

public enum SkipMode {

  kSkip(AkebiEngineJNI.f212()),

  kSpahnHadamitzky,

  kFourCorner,

  kDeroo;

  private final int value;

  public static SkipMode fromValue(int value) {
    SkipMode[] values = SkipMode.class.getEnumConstants();
    if (value < values.length && value >= 0 && values[value].value == value) {
      return values[value];
    }
    for (SkipMode e : values)
      if (e.value == value)
        return e;
    throw new IllegalArgumentException();
  }

  private SkipMode() {
    this.value = SkipModeOrdinalCounter.nextOrdinal++;
  }

  private SkipMode(int swigValue) {
    // Seeds the counter so kSpahnHadamitzky gets this code plus one; if the engine returns 5, the
    // four codes are 5, 6, 7 and 8.
    this.value = swigValue;
    SkipModeOrdinalCounter.nextOrdinal = value + 1;
  }

  private static class SkipModeOrdinalCounter {
    private static int nextOrdinal = 0;
  }
}
