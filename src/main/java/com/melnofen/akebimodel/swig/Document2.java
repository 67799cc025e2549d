/*
 * Wraps a native document and hands out related wrappers: pages by index or name as owning
 * Document3 objects, views and converted selectors built from a NativeSelector, and the header and
 * layout lists, which are fetched once and cached as non-owning wrappers. Name lookups return
 * plain ints straight from native calls.
 */
package com.melnofen.akebimodel.swig;

public class Document2 {
  private volatile LazyStringArray header;

  private volatile boolean headerLoaded = false;

  private volatile LayoutList layouts;

  private volatile boolean layoutsLoaded = false;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected Document2(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  protected static long getCPtr(Document2 obj) {
    return (obj == null) ? 0 : obj.cPtr;
  }

  private LayoutList fetchLayouts() {
    long cPtr = AkebiEngineJNI.f52(this.cPtr, this);
    // A zero pointer becomes null; otherwise the LayoutList is created with ownership false, so
    // its release never passes the pointer to its native release call.
    return cPtr != 0 ? new LayoutList(cPtr, false) : null;
  }

  private LazyStringArray fetchHeader() {
    long cPtr = AkebiEngineJNI.f440(this.cPtr, this);
    return cPtr != 0 ? new LazyStringArray(cPtr, false) : null;
  }

  public StatsHandle createView(NativeSelector selector) {
    // Both the selector's pointer and the selector itself are passed, which keeps the Java object
    // reachable for the duration of the native call; a null selector passes pointer 0.
    return new StatsHandle(AkebiEngineJNI.f122(cPtr, this, NativeSelector.getPointer(selector), selector), true);
  }

  public Document3 getPage(long index) {
    return new Document3(AkebiEngineJNI.f173(cPtr, this, index), true);
  }

  public Document3 findPage(String name) {
    return new Document3(AkebiEngineJNI.f30(cPtr, this, name), true);
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f146(cPtr);
      }
      cPtr = 0;
    }
  }

  public int indexOf(String name) {
    return AkebiEngineJNI.f123(cPtr, this, name);
  }

  public long getPageCount() {
    return AkebiEngineJNI.f89(cPtr, this);
  }

  public NativeSelector convert(NativeSelector selector) {
    return new NativeSelector(AkebiEngineJNI.f411(cPtr, this, NativeSelector.getPointer(selector), selector), true);
  }

  public int lastIndexOf(String name) {
    return AkebiEngineJNI.f143(cPtr, this, name);
  }

  public LayoutList getLayouts() {
    // The loaded flag, not a null check, marks the fetch as done, so a null result is cached too
    // and fetchLayouts is not repeated on later calls.
    if (!layoutsLoaded) {
      layouts = fetchLayouts();
      layoutsLoaded = true;
    }
    return layouts;
  }

  public LazyStringArray getHeader() {
    if (!headerLoaded) {
      header = fetchHeader();
      headerLoaded = true;
    }
    return header;
  }

  @Override
  protected void finalize() {
    release();
  }
}
