/*
 * Gives a read-only view of a native list of metadata entries, indexed by long. The native size is
 * read once and fixes the cache length. Each MetadataHandle is built on first access as owner of
 * its native object, and then reused.
 */
package com.melnofen.akebimodel.swig;

public class MetadataList {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected MetadataList(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private MetadataHandle[] elements = null;
  private MetadataHandle createMetadata(long index) {
    // The long index goes to native code as is, while the cache uses the int cast of that index.
    return new MetadataHandle(AkebiEngineJNI.f348(swigPtr, this, index), true);
  }

  private long getNativeSize() {
    return AkebiEngineJNI.f416(swigPtr, this);
  }

  public MetadataHandle getMetadata(long index) {
    size();
    // The call to size() above ensures the array exists; an index outside it throws
    // ArrayIndexOutOfBoundsException.
    if (elements[(int) index] == null) {
      elements[(int) index] = createMetadata(index);
    }
    return (MetadataHandle) elements[(int) index];
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f5(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (elements == null) {
      elements = new MetadataHandle[(int) getNativeSize()];
    }
    return elements.length;
  }

  protected void finalize() {
    delete();
  }

}
