/*
 * Gives each constant an integer code, the first from the engine and the next one higher, and maps
 * codes back in fromValue.
 */
package com.melnofen.akebimodel.swig;

public enum ClassicMode {

  kClassical(AkebiEngineJNI.f174()),

  kNelsonClassic;

  private final int value;

  public static ClassicMode fromValue(int value) {
    ClassicMode[] values = ClassicMode.class.getEnumConstants();
    // Indexing hits only when codes match ordinals, such as when the first code is 0; otherwise
    // the loop searches, and unmatched codes throw.
    if (value < values.length && value >= 0 && values[value].value == value) {
      return values[value];
    }
    for (ClassicMode e : values)
      if (e.value == value)
        return e;
    throw new IllegalArgumentException();
  }

  private ClassicMode() {
    this.value = ClassicModeOrdinalCounter.nextOrdinal++;
  }

  private ClassicMode(int swigValue) {
    this.value = swigValue;
    ClassicModeOrdinalCounter.nextOrdinal = value + 1;
  }

  private static class ClassicModeOrdinalCounter {
    private static int nextOrdinal = 0;
  }
}
