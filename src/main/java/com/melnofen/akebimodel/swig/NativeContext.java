/*
 * Wraps a native context that the no-argument constructor creates and owns, binds it to a table
 * and a session, and hands out views of its parts. Each getter builds a new non-owning wrapper per
 * call, or returns null when the engine gives a zero pointer. Only the model view also records
 * this context as its owner.
 */
package com.melnofen.akebimodel.swig;

public class NativeContext {
  protected transient boolean owned;
  private transient long nativePointer;

  protected NativeContext(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  /**
   * Frees the native context only if owned, then zeroes the pointer so later calls, including
   * finalize, skip the free.
   */
  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f444(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  public NativeContext() {
    this(AkebiEngineJNI.f49(), true);
  }

  public void bind(NativeStringPair table, NativeSession session) {
    // Passes each argument as both its native pointer and its Java object; a null session is sent
    // as pointer 0.
    AkebiEngineJNI.f285(this.nativePointer, this, NativeStringPair.getPointer(table), table, NativeSession.getPointer(session), session);
  }

  public boolean isReady() {
    return AkebiEngineJNI.f148(this.nativePointer, this);
  }

  public String getLabel() {
    return AkebiEngineJNI.f240(this.nativePointer, this);
  }

  public LookupHandle getGroup() {
    long pPtr = AkebiEngineJNI.f128(this.nativePointer, this);
    return (pPtr == 0) ? null : new LookupHandle(pPtr, false);
  }

  public ItemHandle getGlyphSet() {
    long pPtr = AkebiEngineJNI.f415(this.nativePointer, this);
    return (pPtr == 0) ? null : new ItemHandle(pPtr, false);
  }

  public Renderer getTable() {
    long pPtr = AkebiEngineJNI.f392(this.nativePointer, this);
    return (pPtr == 0) ? null : new Renderer(pPtr, false);
  }

  public NativeGraph getModel() {
    long pPtr = AkebiEngineJNI.f4(this.nativePointer, this);
    NativeGraph ret = (pPtr == 0) ? null : new NativeGraph(pPtr, false);
    // keep this context alive while the returned view is in use
    if (ret != null) {
      ret.owner = this;
    }
    return ret;
  }

  public Document2 getSource() {
    long pPtr = AkebiEngineJNI.f97(this.nativePointer, this);
    return (pPtr == 0) ? null : new Document2(pPtr, false);
  }

  public SessionHandle getCursor() {
    long pPtr = AkebiEngineJNI.f218(this.nativePointer, this);
    return (pPtr == 0) ? null : new SessionHandle(pPtr, false);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
