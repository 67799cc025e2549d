/*
 * Maps native reading-type numbers to enum constants: the first constant takes its number from a
 * native call, each later one the next integer, and swigToEnum turns a number back into its
 * constant.
 */
package com.melnofen.akebimodel.swig;

public enum ReadingType {
  kOnyomiUnspecified(AkebiEngineJNI.f3()),
  kKunyomi,
  kOnyomiKan,
  kOnyomiGo,
  kOnyomiTou,
  kOnyomiKanyou;

  public static ReadingType swigToEnum(int swigValue) {
    ReadingType[] swigValues = ReadingType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ReadingType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException();
  }

  @SuppressWarnings("unused")
  private ReadingType() {
    // Takes the counter left by the previous constant, so if the native call yields 5, kKunyomi
    // gets 6 and kOnyomiKanyou 10.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ReadingType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
