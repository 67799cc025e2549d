/*
 * Wraps a native text item: getKind asks the native side on every call, while getText fetches the
 * string once and caches it, including a null result, through textLoaded.
 */
package com.melnofen.akebimodel.swig;

public class Text {
  private volatile String text;

  private volatile boolean textLoaded = false;

  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected Text(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  private String fetchText() {
    return AkebiEngineJNI.f53(cPtr, this);
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f304(cPtr);
      }
      cPtr = 0;
    }
  }

  public short getKind() {
    return AkebiEngineJNI.f222(cPtr, this);
  }

  public String getText() {
    if (!textLoaded) {
      text = fetchText();
      textLoaded = true;
    }
    return text;
  }

  @Override
  protected void finalize() {
    release();
  }
}
