/*
 * Wraps a native renderer that builds ChunkArray paths from a Layout2 and renders a ChunkArray
 * plus Layout2 into a NodeArray; every result is a new owning wrapper, and argument objects are
 * passed along with their pointers so they stay reachable during the native call.
 */
package com.melnofen.akebimodel.swig;

public class Renderer {
  protected transient boolean swigCMemOwn;

  private transient long cPtr;

  protected Renderer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    this.cPtr = cPtr;
  }

  public NodeArray render(ChunkArray chunkLensArray, Layout2 bounds, long count, long pinIndex) {
    return new NodeArray(AkebiEngineJNI.f236(cPtr, this, ChunkArray.getCPtr(chunkLensArray), chunkLensArray, Layout2.getCPtr(bounds), bounds, count, pinIndex), true);
  }

  public ChunkArray createPath(Layout2 bounds) {
    return new ChunkArray(AkebiEngineJNI.f93(cPtr, this, Layout2.getCPtr(bounds), bounds), true);
  }

  public ChunkArray createPathWithLength(Layout2 bounds, long count) {
    // Same inputs as createPath plus a count that is passed on to the native call.
    return new ChunkArray(AkebiEngineJNI.f42(cPtr, this, Layout2.getCPtr(bounds), bounds, count), true);
  }

  public synchronized void release() {
    if (cPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AkebiEngineJNI.f92(cPtr);
      }
      cPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    release();
  }
}
