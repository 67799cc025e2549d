/*
 * Maps native integer codes to constants, the first taking its code from the engine and each later
 * one the previous code plus one; fromValue maps a code back.
 */
package com.melnofen.akebimodel.swig;

public enum CharacterSet2 {

  kJis208(AkebiEngineJNI.f252()),

  kJis212,

  kJis213,

  kDeroo,

  kNjecd,

  kSpahnHadamitzky,

  kNelsonClassic,

  kONeill,

  kUnicode;

  private final int value;

  public static CharacterSet2 fromValue(int value) {
    CharacterSet2[] values = CharacterSet2.class.getEnumConstants();
    if (value < values.length && value >= 0 && values[value].value == value) {
      return values[value];
    }
    for (CharacterSet2 e : values)
      if (e.value == value)
        return e;
    throw new IllegalArgumentException();
  }

  private CharacterSet2() {
    this.value = CharacterSetOrdinalCounter.nextOrdinal++;
  }

  private CharacterSet2(int swigValue) {
    this.value = swigValue;
    CharacterSetOrdinalCounter.nextOrdinal = value + 1;
  }

  /**
   * Holds the running code, since enum constructors cannot read the enum's own non-constant static
   * fields.
   */
  private static class CharacterSetOrdinalCounter {
    private static int nextOrdinal = 0;
  }
}
