/*
 * Wraps a native descriptor and reads its reading type and its text from the engine on the first
 * call that succeeds. After that, both getters answer from volatile Java fields.
 */
package com.melnofen.akebimodel.swig;

public class NativeDescriptor {
  protected transient boolean owned;
  private transient long nativePointer;

  protected NativeDescriptor(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  /**
   * swigToEnum throws IllegalArgumentException if the native int matches no ReadingType constant.
   */
  private ReadingType readRecord() {
    return ReadingType.swigToEnum(AkebiEngineJNI.f270(this.nativePointer, this));
  }

  private String readText() {
    return AkebiEngineJNI.f374(this.nativePointer, this);
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f209(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  private volatile ReadingType cachedRecord;
  private volatile boolean recordLoaded = false;
  
public ReadingType getRecord() {
    // If readRecord throws, recordLoaded stays false, so the next call asks the engine again
    // instead of caching a failure.
    if (!recordLoaded) {
      cachedRecord = readRecord();
      // Written after cachedRecord; since both fields are volatile, a thread that reads true here
      // also sees the stored record.
      recordLoaded = true;
    }
    return cachedRecord;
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

  @Override
  protected void finalize() {
    delete();
  }
}
