/*
 * Caches Kanji wrappers over a native list: size() fetches the length once, and getItem builds
 * each Kanji from the pointer the native side returns for that index, keeping it for later calls.
 */
package com.melnofen.akebimodel.swig;

public class KanjiList {
  private Kanji[] items = null;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected KanjiList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  private Kanji createItem(int index) {
    // Each Kanji owns its pointer, so its own release reaches the native side; the list's release
    // does not touch cached items.
    return new Kanji(AkebiEngineJNI.f427(cPtr, this, index), true);
  }

  private long fetchSize() {
    return AkebiEngineJNI.f231(cPtr, this);
  }

  public Kanji getItem(int index) {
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
        AkebiEngineJNI.f21(cPtr);
      }
      cPtr = 0;
    }
  }

  public int size() {
    if (items == null) {
      items = new Kanji[(int)fetchSize()];
    }
    return items.length;
  }

  @Override
  protected void finalize() {
    release();
  }
}
