/*
 * Holds a native query address with nothing cached, so every getter and both resolve overloads
 * make one native call each, passing this object's address plus any index.
 */
package com.melnofen.akebimodel.swig;

public class Query2 {
  private transient long swigPtr;
  protected transient boolean memOwn;

  protected Query2(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  public long getValueAt(long index) {
    return AkebiEngineJNI.f19(swigPtr, this, index);
  }

  public String resolve(NativeGraph graph, long index) {
    // Passes both the address from NativeGraph.getPointer and the graph object itself to f34; the
    // overload without index calls f119 instead.
    return AkebiEngineJNI.f34(swigPtr, this, NativeGraph.getPointer(graph), graph, index);
  }

  public String resolve(NativeGraph graph) {
    return AkebiEngineJNI.f119(swigPtr, this, NativeGraph.getPointer(graph), graph);
  }

  public synchronized void delete() {
    // Clears memOwn before f95 so a later finalize does not free again.
    if (swigPtr != 0) {
      if (memOwn) {
        memOwn = false;
        AkebiEngineJNI.f95(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public int countAt(long index) {
    return AkebiEngineJNI.f253(swigPtr, this, index);
  }

  public long getTotal() {
    return AkebiEngineJNI.f43(swigPtr, this);
  }

  public boolean hasAt(long index) {
    return AkebiEngineJNI.f111(swigPtr, this, index);
  }

  public boolean isSetAt(long index) {
    return AkebiEngineJNI.f142(swigPtr, this, index);
  }

  @Override
  protected void finalize() {
    delete();
  }

}
