/*
 * Wraps a native metadata entry and exposes three values: a text, a SkipMode and a
 * StrokeCountMode. Each is read from the engine on the first successful call and then served from
 * volatile fields.
 */
package com.melnofen.akebimodel.swig;

public class NativeMetadata {
  protected transient boolean owned;
  private transient long nativePointer;

  protected NativeMetadata(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  private String readText() {
    return AkebiEngineJNI.f96(this.nativePointer, this);
  }

  private SkipMode readSecond() {
    // SkipMode.fromValue throws IllegalArgumentException when no constant carries the native code,
    // and getSecond then retries on its next call.
    return SkipMode.fromValue(AkebiEngineJNI.f221(this.nativePointer, this));
  }

  /**
   * StrokeCountMode.swigToEnum converts the native int. An unrecognised value fails at this call.
   */
  private StrokeCountMode readFirst() {
    return StrokeCountMode.swigToEnum(AkebiEngineJNI.f419(this.nativePointer, this));
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f147(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  private volatile String cachedText;
  private volatile boolean textLoaded = false;
  
public String getText() {
    if (!textLoaded) {
      cachedText = readText();
      textLoaded = true;
    }
    return cachedText;
  }

  private volatile SkipMode cachedSecond;
  private volatile boolean secondLoaded = false;
  
public SkipMode getSecond() {
    if (!secondLoaded) {
      // cachedSecond is written before secondLoaded, so any thread that reads secondLoaded as true
      // sees the converted value.
      cachedSecond = readSecond();
      secondLoaded = true;
    }
    return cachedSecond;
  }

  private volatile StrokeCountMode cachedFirst;
  private volatile boolean firstLoaded = false;
  
public StrokeCountMode getFirst() {
    if (!firstLoaded) {
      cachedFirst = readFirst();
      firstLoaded = true;
    }
    return cachedFirst;
  }

  @Override
  protected void finalize() {
    delete();
  }
}
