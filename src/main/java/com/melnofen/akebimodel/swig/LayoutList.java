/*
 * Caches Label wrappers for a native list whose length arrives as a short; size() widens it to int
 * once, and getItem creates an owning Label per index on first access.
 */
package com.melnofen.akebimodel.swig;

public class LayoutList {
  private Label[] items = null;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected LayoutList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  private Label createItem(long index) {
    return new Label(AkebiEngineJNI.f311(cPtr, this, index), true);
  }

  private short fetchSize() {
    // A short length caps the list at 32767 entries; a negative value would make the array
    // allocation in size() throw NegativeArraySizeException.
    return AkebiEngineJNI.f309(cPtr, this);
  }

  public Label getItem(long index) {
    size();
    if (items[(int)index] == null) {
      items[(int)index] = createItem(index);
    }
    return items[(int)index];
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f7(cPtr);
      }
      cPtr = 0;
    }
  }

  public int size() {
    if (items == null) {
      items = new Label[(int)fetchSize()];
    }
    return items.length;
  }

  @Override
  protected void finalize() {
    release();
  }
}
