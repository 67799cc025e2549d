/*
 * Holds a native pointer and an ownership flag. It reads a short code from the engine on each
 * call, and fetches the text once, keeping it in Java fields for later calls.
 */
package com.melnofen.akebimodel.swig;

public class CachedText {
  private transient long nativePointer;
  protected transient boolean owned;

  protected CachedText(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  private String readText() {
    return AkebiEngineJNI.f183(this.nativePointer, this);
  }

  /**
   * Zeroing the pointer after the optional free makes a second call, including the one from
   * finalize, a no-op.
   */
  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f132(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  public short readCode() {
    return AkebiEngineJNI.f55(this.nativePointer, this);
  }

  private volatile String cachedText;
  private volatile boolean textLoaded = false;
  
public String getCachedText() {
    if (!textLoaded) {
      cachedText = readText();
      textLoaded = true;
    }
    return cachedText;
  }

  @Override
  protected void finalize() {
    delete();
  }
}
