/*
 * Wraps a native glyph whose index, depth, flags and length are read from native calls on each
 * access, while its parent handle and name are fetched once and cached; getBounds returns a new
 * owning Bounds on each call, so each returned Bounds owns its own native object.
 */
package com.melnofen.akebimodel.swig;

public class Glyph {
  private volatile CounterHandle parent;

  private volatile boolean parentLoaded = false;

  private volatile String name;

  private volatile boolean nameLoaded = false;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected Glyph(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(Glyph obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  private CounterHandle fetchParent() {
    long cPtr = AkebiEngineJNI.f364(this.cPtr, this);
    // A zero pointer yields null; a non-zero one is wrapped as a CounterHandle with ownership
    // false.
    return cPtr != 0 ? new CounterHandle(cPtr, false) : null;
  }

  private String fetchName() {
    return AkebiEngineJNI.f347(this.cPtr, this);
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f405(cPtr);
      }
      cPtr = 0;
    }
  }

  public int getIndex() {
    return AkebiEngineJNI.f25(cPtr, this);
  }

  public Bounds getBounds() {
    return new Bounds(AkebiEngineJNI.f278(cPtr, this), true);
  }

  public int getDepth() {
    return AkebiEngineJNI.f116(cPtr, this);
  }

  public short getFlags() {
    return AkebiEngineJNI.f413(cPtr, this);
  }

  public int getLength() {
    return AkebiEngineJNI.f27(cPtr, this);
  }

  public CounterHandle getParent() {
    if (!parentLoaded) {
      parent = fetchParent();
      parentLoaded = true;
    }
    return parent;
  }

  public String getName() {
    // nameLoaded lets a null name be cached, so fetchName runs only on the first call in
    // single-threaded use.
    if (!nameLoaded) {
      name = fetchName();
      nameLoaded = true;
    }
    return name;
  }
}
