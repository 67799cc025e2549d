/*
 * Gives a read-only, indexed view of a native list of KanjiIndexType codes. The first call to size
 * or getKind reads the native length once and sizes the cache. Each code is converted on first
 * access and then reused.
 */
package com.melnofen.akebimodel.swig;

public class KanjiIndexTypeList {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected KanjiIndexTypeList(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private KanjiIndexType[] elements = null;
  private KanjiIndexType createKind(int index) {
    // fromInt throws IllegalArgumentException for a native code that matches no constant.
    return KanjiIndexType.fromInt(AkebiEngineJNI.f22(swigPtr, this, index));
  }

  private long getNativeSize() {
    return AkebiEngineJNI.f287(swigPtr, this);
  }

  public KanjiIndexType getKind(int index) {
    // Makes sure the cache exists; an index outside it throws ArrayIndexOutOfBoundsException.
    size();
    if (elements[index] == null) {
      elements[index] = createKind(index);
    }
    return elements[index];
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f149(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (elements == null) {
      elements = new KanjiIndexType[(int) getNativeSize()];
    }
    return elements.length;
  }

  protected void finalize() {
    delete();
  }

}
