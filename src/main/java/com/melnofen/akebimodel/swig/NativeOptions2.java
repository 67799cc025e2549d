/*
 * Creates and owns a native options object built from a ConfigHandle, and exposes its pointer to
 * other wrappers in this package for native calls.
 */
package com.melnofen.akebimodel.swig;

public class NativeOptions2 {
  protected transient boolean owned;
  private transient long nativePointer;

  protected NativeOptions2(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  public NativeOptions2(ConfigHandle source) {
    this(AkebiEngineJNI.f329(ConfigHandle.getCPtr(source), source), true);
  }

  protected static long getPointer(NativeOptions2 options) {
    // Returns 0 for null, so callers can pass an absent options object as a zero pointer.
    return options == null ? 0L : options.nativePointer;
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f322(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }
}
