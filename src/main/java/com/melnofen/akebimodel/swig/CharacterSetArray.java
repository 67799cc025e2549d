/*
 * Caches a native sequence of character-set codes in a Java array sized from the engine on first
 * use, converting each code to a CharacterSet2 only when that index is first read.
 */
package com.melnofen.akebimodel.swig;

public class CharacterSetArray {
  private transient long nativePointer;
  protected transient boolean owned;

  protected CharacterSetArray(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  private CharacterSet2 readItem(int index) {
    // fromValue throws IllegalArgumentException for a code that no constant carries, and nothing
    // is cached then, so a later get retries.
    return CharacterSet2.fromValue(AkebiEngineJNI.f78(this.nativePointer, this, index));
  }

  private long readLength() {
    return AkebiEngineJNI.f394(this.nativePointer, this);
  }

  public CharacterSet2 get(int index) {
    size();
    return cache[index] == null ? (cache[index] = (readItem(index))) : cache[index];
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f398(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  private CharacterSet2[] cache = null;
  
public int size() {
    return (cache == null) ? (cache = new CharacterSet2[(int) (readLength())]).length : cache.length;
  }

  @Override
  protected void finalize() {
    delete();
  }
}
