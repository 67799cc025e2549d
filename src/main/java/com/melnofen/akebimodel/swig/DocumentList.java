/*
 * Gives a read-only view of a native list of documents, indexed by long. The native size is read
 * once and fixes the cache length. Each Document is built on first access, owns its native object,
 * and is reused afterwards.
 */
package com.melnofen.akebimodel.swig;

public class DocumentList {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected DocumentList(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private Document[] elements = null;
  /**
   * The long index goes to native code unchanged, while the cache uses its int cast; for example,
   * index 3 fills slot 3.
   */
  private Document createDocument(long index) {
    return new Document(AkebiEngineJNI.f326(swigPtr, this, index), true);
  }

  private long getNativeSize() {
    return AkebiEngineJNI.f28(swigPtr, this);
  }

  public Document getDocument(long index) {
    // Makes sure the cache exists before the slot is read; an index outside it throws
    // ArrayIndexOutOfBoundsException.
    size();
    if (elements[(int) index] == null) {
      elements[(int) index] = createDocument(index);
    }
    return (Document) elements[(int) index];
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f335(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int size() {
    if (elements == null) {
      elements = new Document[(int) getNativeSize()];
    }
    return elements.length;
  }

  protected void finalize() {
    delete();
  }

}
