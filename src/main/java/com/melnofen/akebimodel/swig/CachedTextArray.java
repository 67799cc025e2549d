/*
 * Presents a native sequence as a fixed-size Java array whose length is read from the engine on
 * the first size call. Each element is wrapped lazily as an owning CachedText and then reused.
 */
package com.melnofen.akebimodel.swig;

public class CachedTextArray {
  private transient long nativePointer;
  protected transient boolean owned;

  protected CachedTextArray(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  private CachedText readItem(long index) {
    return new CachedText(AkebiEngineJNI.f265(this.nativePointer, this, index), true);
  }

  private long readLength() {
    return AkebiEngineJNI.f164(this.nativePointer, this);
  }

  public CachedText get(long index) {
    // Ensures cache exists; an index outside 0 to size()-1 then fails with
    // ArrayIndexOutOfBoundsException.
    size();
    return cache[(int) index] == null ? (cache[(int) index] = (readItem(index))) : cache[(int) index];
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f29(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  private CachedText[] cache = null;
  
public int size() {
    return (cache == null) ? (cache = new CachedText[(int) (readLength())]).length : cache.length;
  }

  @Override
  protected void finalize() {
    delete();
  }
}
