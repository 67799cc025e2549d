/*
 * Wraps a native layer and lazily fetches two non-owning child views, a CachedTextArray and a
 * GlyphList, keeping each after the first request.
 */
package com.melnofen.akebimodel.swig;

public class NativeLayer {
  protected transient boolean owned;
  private transient long nativePointer;

  protected NativeLayer(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  private CachedTextArray readIndex() {
    long pPtr = AkebiEngineJNI.f98(this.nativePointer, this);
    // The view is built with ownership false, so deleting it never makes the native release call
    // for the array.
    return (pPtr == 0) ? null : new CachedTextArray(pPtr, false);
  }

  private GlyphList readMeta() {
    long pPtr = AkebiEngineJNI.f198(this.nativePointer, this);
    return (pPtr == 0) ? null : new GlyphList(pPtr, false);
  }

  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f50(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  private volatile CachedTextArray cachedIndex;
  private volatile boolean indexLoaded = false;
  
public CachedTextArray getIndex() {
    // A zero pointer from the engine yields null, and because indexLoaded is still set, that null
    // is cached and the engine is not asked again.
    if (!indexLoaded) {
      cachedIndex = readIndex();
      indexLoaded = true;
    }
    return cachedIndex;
  }

  private volatile GlyphList cachedMeta;
  private volatile boolean metaLoaded = false;
  
public GlyphList getMeta() {
    if (!metaLoaded) {
      cachedMeta = readMeta();
      metaLoaded = true;
    }
    return cachedMeta;
  }

  @Override
  protected void finalize() {
    delete();
  }
}
