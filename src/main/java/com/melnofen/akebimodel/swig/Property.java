/*
 * Exposes a native property: flags, coverage and the enabled bit are read from native code on
 * every call, while the name is fetched once and cached.
 */
package com.melnofen.akebimodel.swig;

public class Property {
  private transient long swigPtr;
  protected transient boolean memOwn;

  protected Property(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  public enum Coverage {
    kFull,
    kPart;
    public static Coverage fromCode(int code) {
      Coverage[] values = Coverage.class.getEnumConstants();
      // Fast path uses the code as an array index when that slot carries the same code;
      // fromCode(1) returns kPart directly, while fromCode(2) fails this check, finds no match in
      // the scan and throws IllegalArgumentException.
      if (code < values.length && code >= 0 && values[code].code == code) {
        return values[code];
      } else {
        for (Coverage value : values) {
          if (value.code == code) {
            return value;
          } }
        throw new IllegalArgumentException();
      }
    }
    private Coverage() {
      // Codes come from a counter in a nested holder class, since an enum constructor may not read
      // the enum's own non-constant static fields; declaration order gives kFull 0 and kPart 1.
      this.code = Coverage.IdCounter.next++;
    }
    private final int code;
    private static class IdCounter {
      private static int next = 0;
    }
  }

  private String loadName() {
    return AkebiEngineJNI.f9(swigPtr, this);
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (memOwn) {
        memOwn = false;
        AkebiEngineJNI.f402(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public short getFlags() {
    return AkebiEngineJNI.f227(swigPtr, this);
  }

  public Coverage getCoverage() {
    // Throws IllegalArgumentException if f289 returns a code other than 0 or 1.
    return Coverage.fromCode(AkebiEngineJNI.f289(swigPtr, this));
  }

  public boolean isEnabled() {
    return AkebiEngineJNI.f1(swigPtr, this);
  }

  private volatile String name;
  private volatile boolean nameLoaded = false;
  public String getName() {
    if (!nameLoaded) {
      name = loadName();
      nameLoaded = true;
    }
    return name;
  }

  @Override
  protected void finalize() {
    delete();
  }

}
