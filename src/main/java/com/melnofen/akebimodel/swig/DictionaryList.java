/*
 * Gives a read-only, indexed view of a native list of dictionaries. The native size is read once,
 * on the first call to size or getDictionary, and sets the cache length. Each DictionaryHandle is
 * built on first access and then reused.
 */
package com.melnofen.akebimodel.swig;

public class DictionaryList {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected DictionaryList(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private DictionaryHandle[] elements = null;
  private DictionaryHandle createDictionary(int index) {
    // The handle is created as owner, so deleting it frees the native object for that index,
    // separately from this list.
    return new DictionaryHandle(AkebiEngineJNI.f139(swigPtr, this, index), true);
  }

  private long getNativeSize() {
    return AkebiEngineJNI.f12(swigPtr, this);
  }

  public DictionaryHandle getDictionary(int index) {
    // Makes sure the cache exists; an index outside it throws ArrayIndexOutOfBoundsException.
    size();
    if (elements[index] == null) {
      elements[index] = createDictionary(index);
    }
    return elements[index];
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f150(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (elements == null) {
      elements = new DictionaryHandle[(int) getNativeSize()];
    }
    return elements.length;
  }

  protected void finalize() {
    delete();
  }

}
