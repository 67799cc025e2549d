/*
 * Gives a read-only, indexed view of a native list of CharacterSet codes. The first call to size
 * or getValue reads the native length once and fixes the size of a Java cache. Each element is
 * converted on first access and then reused. delete frees the native list only when this wrapper
 * owns it, and finalize calls delete.
 */
package com.melnofen.akebimodel.swig;

public class CharacterSetList {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected CharacterSetList(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private CharacterSet[] elements = null;
  private CharacterSet createValue(int index) {
    // The native code is converted through CharacterSet.fromInt, which throws
    // IllegalArgumentException for a code that matches no constant.
    return CharacterSet.fromInt(AkebiEngineJNI.f281(swigPtr, this, index));
  }

  private long getNativeSize() {
    return AkebiEngineJNI.f106(swigPtr, this);
  }

  public CharacterSet getValue(int index) {
    // Calling size() first makes sure the cache exists; an index outside it throws
    // ArrayIndexOutOfBoundsException.
    size();
    if (elements[index] == null) {
      elements[index] = createValue(index);
    }
    return elements[index];
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        // Clearing the flag and the pointer turns a later call, such as the one from finalize,
        // into a no-op.
        cMemOwn = false;
        AkebiEngineJNI.f431(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (elements == null) {
      elements = new CharacterSet[(int) getNativeSize()];
    }
    return elements.length;
  }

  protected void finalize() {
    delete();
  }

}
