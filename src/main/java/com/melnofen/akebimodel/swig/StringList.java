/*
 * Gives a read-only, indexed view of a native list of strings. The first call to size or getString
 * reads the native length once and sizes the cache. Each string is fetched on first access and
 * then reused.
 */
package com.melnofen.akebimodel.swig;

public class StringList {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected StringList(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private String[] elements = null;
  private String createString(int index) {
    // Native code returns a Java String, so the cache does not depend on the native list after
    // this call.
    return AkebiEngineJNI.f130(swigPtr, this, index);
  }

  private long getNativeSize() {
    return AkebiEngineJNI.f152(swigPtr, this);
  }

  public String getString(int index) {
    // Makes sure the cache exists; an index outside it throws ArrayIndexOutOfBoundsException.
    size();
    if (elements[index] == null) {
      elements[index] = createString(index);
    }
    return elements[index];
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f391(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (elements == null) {
      elements = new String[(int) getNativeSize()];
    }
    return elements.length;
  }

  protected void finalize() {
    delete();
  }

}
