/*
 * Caches Text wrappers for a native list: size() fetches the length once, and getItem creates an
 * owning Text per index on first access, so that Text's own cached string is kept as well.
 */
package com.melnofen.akebimodel.swig;

public class TextList {
  private Text[] items = null;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected TextList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  private Text createItem(int index) {
    return new Text(AkebiEngineJNI.f179(cPtr, this, index), true);
  }

  private long fetchSize() {
    return AkebiEngineJNI.f441(cPtr, this);
  }

  public Text getItem(int index) {
    // Required before indexing, since items stays null until size() runs.
    size();
    if (items[index] == null) {
      items[index] = createItem(index);
    }
    return items[index];
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f145(cPtr);
      }
      cPtr = 0;
    }
  }

  public int size() {
    if (items == null) {
      items = new Text[(int)fetchSize()];
    }
    return items.length;
  }

  @Override
  protected void finalize() {
    release();
  }
}
