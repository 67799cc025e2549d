/*
 * Wraps a native writer that the no-argument constructor creates and owns, forwarding a long value
 * and a NativeStringValue to it without keeping either on the Java side.
 */
package com.melnofen.akebimodel.swig;

public class NativeWriter {
  protected transient boolean owned;
  private transient long nativePointer;

  protected NativeWriter(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  protected static long getPointer(NativeWriter writer) {
    return writer == null ? 0L : writer.nativePointer;
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f336(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  public NativeWriter() {
    this(AkebiEngineJNI.f15(), true);
  }

  public void setValue(long value) {
    AkebiEngineJNI.f175(this.nativePointer, this, value);
  }

  public void setText(NativeStringValue text) {
    // A null text is passed as pointer 0 with a null object, via NativeStringValue.getPointer.
    AkebiEngineJNI.f74(this.nativePointer, this, NativeStringValue.getPointer(text), text);
  }

  @Override
  protected void finalize() {
    delete();
  }
}
