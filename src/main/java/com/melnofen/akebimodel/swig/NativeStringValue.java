/*
 * Wraps a native string value built by one of five static factories, each of which returns an
 * owning wrapper. The text is read from the engine once and kept in volatile fields, while
 * equality, null and validity checks go to the engine on every call. equals delegates to
 * isEqualTo, so two distinct wrappers compare equal whenever the engine reports their values as
 * matching.
 */
package com.melnofen.akebimodel.swig;

public class NativeStringValue {
  protected transient boolean owned;
  private transient long nativePointer;

  protected NativeStringValue(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  protected static long getPointer(NativeStringValue value) {
    return value == null ? 0L : value.nativePointer;
  }

  public static NativeStringValue ofHandle(long handle) {
    return new NativeStringValue(AkebiEngineJNI.f163(handle), true);
  }

  public static NativeStringValue ofSource(NativeSelector source) {
    return new NativeStringValue(AkebiEngineJNI.f409(NativeSelector.getPointer(source), source), true);
  }

  public static NativeStringValue ofText(String text) {
    return new NativeStringValue(AkebiEngineJNI.f201(text), true);
  }

  public static NativeStringValue ofCode(short anchor) {
    return new NativeStringValue(AkebiEngineJNI.f168(anchor), true);
  }

  public static NativeStringValue ofPair(short anchor, short anchor2) {
    return new NativeStringValue(AkebiEngineJNI.f85(anchor, anchor2), true);
  }

  private String readText() {
    return AkebiEngineJNI.f86(this.nativePointer, this);
  }

  private volatile String cachedText;
  private volatile boolean textLoaded = false;
  
public String getText() {
    // If readText throws, textLoaded stays false and the next call reads again.
    if (!textLoaded) {
      cachedText = readText();
      textLoaded = true;
    }
    return cachedText;
  }

  public boolean isEqualTo(NativeStringValue other) {
    // A null other is sent as pointer 0 together with a null object.
    return AkebiEngineJNI.f386(this.nativePointer, this, getPointer(other), other);
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f307(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  public boolean isNull() {
    return AkebiEngineJNI.f228(this.nativePointer, this);
  }

  public boolean isValid() {
    return AkebiEngineJNI.f302(this.nativePointer, this);
  }

  @Override
  public boolean equals(Object obj) {
    // instanceof is false for null, so equals(null) returns false without a native call.
    return (obj instanceof NativeStringValue) && isEqualTo((NativeStringValue)obj);
	}

  @Override
  protected void finalize() {
    delete();
  }
}
