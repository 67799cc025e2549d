/*
 * Wraps a native node. Every getter forwards to native code on each call, and nothing is cached in
 * Java, so each call crosses into native code again. It is built only from an existing pointer and
 * frees that pointer on delete only when it owns it.
 */
package com.melnofen.akebimodel.swig;

public class NodeHandle {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected NodeHandle(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  public long getValueFor(long symbol) {
    // The symbol is passed through unchanged, and the result comes from native code.
    return AkebiEngineJNI.f238(swigPtr, this, symbol);
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f133(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public String getText() {
    return AkebiEngineJNI.f343(swigPtr, this);
  }

  public boolean isReady() {
    return AkebiEngineJNI.f39(swigPtr, this);
  }

  public int getCount() {
    return AkebiEngineJNI.f360(swigPtr, this);
  }

  public int getIndex() {
    return AkebiEngineJNI.f178(swigPtr, this);
  }

  public String getLabel() {
    return AkebiEngineJNI.f196(swigPtr, this);
  }

  protected void finalize() {
    delete();
  }

  public String getDescription() {
    return AkebiEngineJNI.f215(swigPtr, this);
  }

  public String getKey() {
    return AkebiEngineJNI.f254(swigPtr, this);
  }

  public int getFlags() {
    return AkebiEngineJNI.f259(swigPtr, this);
  }

}
