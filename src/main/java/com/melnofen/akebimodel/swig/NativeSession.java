/*
 * Wraps a native session that the no-argument constructor creates and owns, and lets callers
 * assign it a long and a string.
 */
package com.melnofen.akebimodel.swig;

public class NativeSession {
  protected transient boolean owned;
  private transient long nativePointer;

  protected NativeSession(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  protected static long getPointer(NativeSession session) {
    // Null becomes 0, which is how NativeContext.bind passes a missing session.
    return session == null ? 0L : session.nativePointer;
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f292(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  public NativeSession() {
    this(AkebiEngineJNI.f45(), true);
  }

  public void assign(long testSite, String regionView) {
    AkebiEngineJNI.f306(this.nativePointer, this, testSite, regionView);
  }

  /**
   * Read from the engine once, during class initialization, and fixed from then on.
   */
  public final static long DEFAULT_VALUE = AkebiEngineJNI.f193();
  
@Override
  protected void finalize() {
    delete();
  }
}
