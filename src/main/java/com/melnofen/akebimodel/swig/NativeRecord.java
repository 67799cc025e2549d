/*
 * Wraps a native record and reads its count and a child Bounds from the engine on every call, with
 * no Java-side caching.
 */
package com.melnofen.akebimodel.swig;

public class NativeRecord {
  protected transient boolean owned;
  private transient long nativePointer;

  protected NativeRecord(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f63(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  public Bounds getChild() {
    // Each call wraps a new pointer with ownership true, so the caller holds an owning wrapper for
    // every Bounds it receives.
    return new Bounds(AkebiEngineJNI.f404(this.nativePointer, this), true);
  }

  public long getCount() {
    return AkebiEngineJNI.f319(this.nativePointer, this);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
