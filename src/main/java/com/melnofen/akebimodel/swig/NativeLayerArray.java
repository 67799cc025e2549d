/*
 * Exposes a native sequence of layers as a Java array sized from the engine on first use. Each
 * element is wrapped as an owning NativeLayer when first read and reused afterwards.
 */
package com.melnofen.akebimodel.swig;

public class NativeLayerArray {
  private transient long nativePointer;
  protected transient boolean owned;

  protected NativeLayerArray(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  private NativeLayer readItem(long index) {
    // Each element wrapper is created with ownership true, so its own delete, or finalization,
    // makes the native release call for that element.
    return new NativeLayer(AkebiEngineJNI.f208(this.nativePointer, this, index), true);
  }

  private long readLength() {
    return AkebiEngineJNI.f313(this.nativePointer, this);
  }

  public NativeLayer get(long index) {
    size();
    return cache[(int) index] == null ? (cache[(int) index] = (readItem(index))) : cache[(int) index];
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f260(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  private NativeLayer[] cache = null;
  
public int size() {
    return (cache == null) ? (cache = new NativeLayer[(int) (readLength())]).length : cache.length;
  }

  @Override
  protected void finalize() {
    delete();
  }
}
