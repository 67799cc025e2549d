/*
 * Wraps a native selector that the no-argument constructor creates and owns. It tests a
 * NativeScalar against the selector and returns its selection as a new scalar.
 */
package com.melnofen.akebimodel.swig;

public class NativeSelector {
  protected transient boolean owned;
  private transient long nativePointer;

  protected NativeSelector(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  protected static long getPointer(NativeSelector selector) {
    return selector == null ? 0L : selector.nativePointer;
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f362(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  public NativeSelector() {
    this(AkebiEngineJNI.f357(), true);
  }

  public boolean matches(NativeScalar target) {
    return AkebiEngineJNI.f437(this.nativePointer, this, NativeScalar.getPointer(target), target);
  }

  public NativeScalar getSelection() {
    // A fresh owning NativeScalar is built on every call, so repeated calls give separate
    // wrappers, each of which makes its own release call when deleted or finalized.
    return new NativeScalar(AkebiEngineJNI.f203(this.nativePointer, this), true);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
