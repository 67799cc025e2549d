/*
 * Maps native integer codes to Java constants for 24 kanji index types. The first constant takes
 * its code from a native call, and each later constant takes the previous code plus one.
 */
package com.melnofen.akebimodel.swig;

public enum KanjiIndexType {
  kNelsonClassic(AkebiEngineJNI.f76()),
  kHalpernNjecd,
  kHalpernKkld,
  kHalpernKkd,
  kHalpernKkld2,
  kHeisig,
  kHeisig6,
  kGakken,
  kOneillKk,
  kHenshall,
  kSpahnHadamitzkyKk,
  kSpahnHadamitzkyKk2,
  kJfCards,
  kTuttCards,
  kKanjiInContext,
  kKodansha,
  kManiette,
  kSakade,
  kHenshall3,
  kCrowley,
  kNelsonNew,
  kONeillNames,
  kMoro,
  kBusyPeople;

  public static KanjiIndexType fromInt(int swigValue) {
    KanjiIndexType[] swigValues = KanjiIndexType.class.getEnumConstants();
    // When the first code is 0, each code equals its ordinal and is found here directly; for
    // example, kBusyPeople is 23. Any other start makes the loop scan, and a code that matches
    // nothing throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (KanjiIndexType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException();
  }

  private KanjiIndexType() {
    this.swigValue = SwigNext.next++;
  }

  private KanjiIndexType(int swigValue) {
    this.swigValue = swigValue;
    // Sets the counter so that the constants without an argument keep counting on from this code.
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  /**
   * The holder class exists because an enum constructor may not read the enum's own non-constant
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
