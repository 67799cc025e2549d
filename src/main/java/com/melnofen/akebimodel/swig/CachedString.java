/*
 * Proxy for a native string object that fetches its text once and keeps it; owned decides whether
 * release frees the native side, and release zeroes swigPtr so freeing happens at most once.
 */
package com.melnofen.akebimodel.swig;

public class CachedString {
  private transient long swigPtr;
  protected transient boolean owned;
  private volatile String cachedValue;
  private volatile boolean loaded = false;
  
  protected CachedString(long cPtr, boolean cMemoryOwn) {

    owned = cMemoryOwn;
    swigPtr = cPtr;
  }


  private String fetchString() {
    return AkebiEngineJNI.f114(this.swigPtr, this);
  }

  public synchronized void release() {
    if (swigPtr != 0) {
      if (owned) {
        owned = false;
        AkebiEngineJNI.f220(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public short getCode() {
    return AkebiEngineJNI.f388(swigPtr, this);
  }

  public String getValue() {
    // Not synchronized, so two threads may both fetch; loaded, not cachedValue, gates the fetch,
    // so a null result is cached too.
    if (!loaded) {
      cachedValue = fetchString();
      loaded = true;
    }
    return cachedValue;
  }

  @Override
  protected void finalize() {
    release();
  }
}
