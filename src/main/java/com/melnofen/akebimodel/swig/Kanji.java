/*
 * Glyph whose base pointer is derived from kanjiPtr by a native call; only kanjiPtr is passed to
 * the native side on release.
 */
package com.melnofen.akebimodel.swig;

public class Kanji extends Glyph {
  private transient long kanjiPtr;

  protected Kanji(long kanjiPtr, boolean cMemoryOwn) {
    super(AkebiEngineJNI.f155(kanjiPtr), cMemoryOwn);
    this.kanjiPtr = kanjiPtr;
  }

  @Override
  public synchronized void release() {
    if (kanjiPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f395(kanjiPtr);
      }
      kanjiPtr = 0;
    }
    // swigCMemOwn is already false here, so Glyph.release only zeroes its own pointer and makes no
    // native call.
    super.release();
  }

  @Override
  protected void finalize() {
    release();
  }
}
