/*
 * Lists native metadata entries through a Java array whose length is read once from the engine,
 * wrapping each entry as an owning NativeMetadata on first access.
 */
package com.melnofen.akebimodel.swig;

public class NativeMetadataArray {
  private transient long nativePointer;
  protected transient boolean owned;

  protected NativeMetadataArray(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  private NativeMetadata readItem(long index) {
    return new NativeMetadata(AkebiEngineJNI.f246(this.nativePointer, this, index), true);
  }

  private long readLength() {
    return AkebiEngineJNI.f156(this.nativePointer, this);
  }

  public NativeMetadata get(long index) {
    // size() is called for its side effect of creating cache; after that the length is fixed, so a
    // later change in the native length is not seen here.
    size();
    return cache[(int) index] == null ? (cache[(int) index] = (readItem(index))) : cache[(int) index];
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f333(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  private NativeMetadata[] cache = null;
  
public int size() {
    return (cache == null) ? (cache = new NativeMetadata[(int) (readLength())]).length : cache.length;
  }

  @Override
  protected void finalize() {
    delete();
  }
}
