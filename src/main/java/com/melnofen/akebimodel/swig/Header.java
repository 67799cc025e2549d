/*
 * Holds a native header address with one lazily loaded CurveList: the first getInfo call runs f370
 * and caches null for a zero address, and later calls reuse that result.
 */
package com.melnofen.akebimodel.swig;

public class Header {
  private transient long swigPtr;
  protected transient boolean memOwn;

  protected Header(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private CurveList loadInfo() {
    long addr = AkebiEngineJNI.f370(swigPtr, this);
    return (addr != 0) ? new CurveList(addr, false) : null;
  }

  public synchronized void delete() {
    // Frees only when owned; clearing memOwn first prevents a second free from finalize.
    if (swigPtr != 0) {
      if (memOwn) {
        memOwn = false;
        AkebiEngineJNI.f84(swigPtr);
      }
      swigPtr = 0;
    }
  }

  private volatile CurveList info;
  private volatile boolean infoLoaded = false;
  public CurveList getInfo() {
    if (!infoLoaded) {
      info = loadInfo();
      infoLoaded = true;
    }
    return info;
  }

  @Override
  protected void finalize() {
    delete();
  }

}
