/*
 * Indexes native records through a Java array sized from the engine on first use. An owning
 * NativeRecord is created for an index the first time it is read, and that same wrapper is
 * returned afterwards.
 */
package com.melnofen.akebimodel.swig;

public class NativeRecordArray {
  private transient long nativePointer;
  protected transient boolean owned;

  protected NativeRecordArray(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  private NativeRecord readItem(int index) {
    return new NativeRecord(AkebiEngineJNI.f239(this.nativePointer, this, index), true);
  }

  private long readLength() {
    return AkebiEngineJNI.f195(this.nativePointer, this);
  }

  public NativeRecord get(int index) {
    size();
    // A negative index, or one at or past size(), throws ArrayIndexOutOfBoundsException before the
    // engine is called.
    return cache[index] == null ? (cache[index] = (readItem(index))) : cache[index];
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f81(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  private NativeRecord[] cache = null;
  
public int size() {
    return (cache == null) ? (cache = new NativeRecord[(int) (readLength())]).length : cache.length;
  }

  @Override
  protected void finalize() {
    delete();
  }
}
