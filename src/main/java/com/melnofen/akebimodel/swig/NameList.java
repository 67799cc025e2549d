/*
 * Gives a read-only view of a native list of strings, indexed by long. The native length is read
 * once to size the cache. Each name is fetched on first access and then returned from the cache.
 */
package com.melnofen.akebimodel.swig;

public class NameList {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected NameList(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private String[] elements = null;
  private String createName(long index) {
    // The long index goes to native code unchanged; the cache uses its int cast.
    return AkebiEngineJNI.f312(swigPtr, this, index);
  }

  private long getNativeSize() {
    return AkebiEngineJNI.f271(swigPtr, this);
  }

  public String getName(long index) {
    size();
    // A null slot means the name has not been fetched yet, so a name read back as null would be
    // fetched again on the next call.
    if (elements[(int) index] == null) {
      elements[(int) index] = createName(index);
    }
    return (String) elements[(int) index];
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f167(swigPtr);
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
