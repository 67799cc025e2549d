/*
 * Wraps a native scalar that the no-argument constructor allocates and owns. Its setters and
 * getters for int and long values go straight to the engine, and nothing is cached.
 */
package com.melnofen.akebimodel.swig;

public class NativeScalar {
  protected transient boolean owned;
  private transient long nativePointer;

  protected NativeScalar(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  protected static long getPointer(NativeScalar value) {
    // Null maps to pointer 0, letting other wrappers such as NativeSelector pass a missing scalar.
    return value == null ? 0L : value.nativePointer;
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f141(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  public NativeScalar() {
    this(AkebiEngineJNI.f37(), true);
  }

  public void setIntValue(int anchor) {
    AkebiEngineJNI.f284(this.nativePointer, this, anchor);
  }

  public void setLongValue(long anchor) {
    AkebiEngineJNI.f235(this.nativePointer, this, anchor);
  }

  public int getIntValue(int index) {
    // Unlike the other accessors, this one takes an index, which is passed unchanged to the
    // engine.
    return AkebiEngineJNI.f379(this.nativePointer, this, index);
  }

  public long getLongValue() {
    return AkebiEngineJNI.f6(this.nativePointer, this);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
