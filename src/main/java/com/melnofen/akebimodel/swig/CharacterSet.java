/*
 * Maps native integer codes to Java constants for character sets. The first constant takes its
 * code from a native call, and each later constant takes the previous code plus one.
 */
package com.melnofen.akebimodel.swig;

public enum CharacterSet {
  kJis208(AkebiEngineJNI.f66()),
  kJis212,
  kJis213,
  kUnicode;

  public static CharacterSet fromInt(int swigValue) {
    CharacterSet[] swigValues = CharacterSet.class.getEnumConstants();
    // When the codes start at zero, a code equals its ordinal; for example, kUnicode is 3 and is
    // found here directly. Otherwise the loop below scans every constant, and a code that matches
    // none throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CharacterSet swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException();
  }

  private CharacterSet() {
    // Enum constants are built in declaration order, so this constructor continues counting from
    // the code of the constant before it.
    this.swigValue = SwigNext.next++;
  }

  private CharacterSet(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested holder class because an enum constructor may not read the enum's
   * own non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
