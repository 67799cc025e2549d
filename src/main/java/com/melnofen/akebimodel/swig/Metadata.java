/*
 * Holds a native metadata address with one lazily loaded MetricsList: getHandle calls f234 once,
 * stores null for a zero address or a MetricsList built with false otherwise, and returns the
 * cached value afterwards.
 */
package com.melnofen.akebimodel.swig;

public class Metadata {
  private transient long swigPtr;
  protected transient boolean memOwn;

  protected Metadata(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private MetricsList loadHandle() {
    long addr = AkebiEngineJNI.f234(swigPtr, this);
    return (addr != 0) ? new MetricsList(addr, false) : null;
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (memOwn) {
        memOwn = false;
        AkebiEngineJNI.f435(swigPtr);
      }
      swigPtr = 0;
    }
  }

  private volatile MetricsList handle;
  private volatile boolean handleLoaded = false;
  public MetricsList getHandle() {
    // Because handleLoaded is set even for null, a zero address is never re-queried.
    if (!handleLoaded) {
      handle = loadHandle();
      handleLoaded = true;
    }
    return handle;
  }

  @Override
  protected void finalize() {
    delete();
  }

}
