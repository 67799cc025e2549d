/*
 * Offers a static engine lookup of a string key in a native table, returning an int.
 */
package com.melnofen.akebimodel.swig;

public class EngineHelper {
  public static int lookupIndex(NativeStringPair table, String key) {
    return AkebiEngineJNI.f368(NativeStringPair.getPointer(table), table, key);
  }

}
