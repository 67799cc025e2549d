/*
 * Exposes a native string sequence through a Java array sized on first use, fetching each string
 * from the engine the first time its index is read.
 */
package com.melnofen.akebimodel.swig;

public class LazyStringArray {
  private transient long nativePointer;
  protected transient boolean owned;

  protected LazyStringArray(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  private String readItem(long index) {
    return AkebiEngineJNI.f369(this.nativePointer, this, index);
  }

  private long readLength() {
    return AkebiEngineJNI.f354(this.nativePointer, this);
  }

  public String get(long index) {
    size();
    // A null slot means not yet read, so an element the engine returns as null is fetched again on
    // every get.
    return cache[(int) index] == null ? (cache[(int) index] = (readItem(index))) : cache[(int) index];
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f70(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  private String[] cache = null;
  
public int size() {
    return (cache == null) ? (cache = new String[(int) (readLength())]).length : cache.length;
  }

  @Override
  protected void finalize() {
    delete();
  }
}
