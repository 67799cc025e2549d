/*
 * A native word list that Java code can create and grow: the public constructor makes an owning
 * native list, addItem passes each word to a native call, and size and getItem read back through a
 * cache whose length is fixed by the first size() call.
 */
package com.melnofen.akebimodel.swig;

public class WordList {
  private String[] items = null;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected WordList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(WordList obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  private String fetchItem(int index) {
    return AkebiEngineJNI.f390(cPtr, this, index);
  }

  private long fetchSize() {
    return AkebiEngineJNI.f425(cPtr, this);
  }

  public String getItem(int index) {
    size();
    if (items[index] == null) {
      items[index] = fetchItem(index);
    }
    return items[index];
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f290(cPtr);
      }
      cPtr = 0;
    }
  }

  public void addItem(String word) {
    // Words added after size() has run are not reflected in size() or getItem, because the cached
    // array keeps its first length.
    AkebiEngineJNI.f321(cPtr, this, word);
  }

  public int size() {
    if (items == null) {
      items = new String[(int)fetchSize()];
    }
    return items.length;
  }

  @Override
  protected void finalize() {
    release();
  }

  public WordList() {
    this(AkebiEngineJNI.f223(), true);
  }
}
