/*
 * Wraps a native query object. The public constructor creates a new native query and owns it. The
 * setters store capacity, range and window on the native side, and getCapacity reads the capacity
 * back.
 */
package com.melnofen.akebimodel.swig;

public class Query {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  public Query() {
    this(AkebiEngineJNI.f101(), true);
  }

  protected Query(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  /**
   * LookupHandle.lookup uses this to pass a query, and a null query becomes pointer 0.
   */
  protected static long getCPtr(Query obj) {
    return (obj == null) ? 0 : obj.swigPtr;
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f161(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public void setCapacity(long cap) {
    AkebiEngineJNI.f300(swigPtr, this, cap);
  }

  public void setRange(long start, long end) {
    AkebiEngineJNI.f342(swigPtr, this, start, end);
  }

  public void setWindow(long index, long offset, int rad, int max) {
    // All four arguments go to native code unchanged; the Java side checks none of them.
    AkebiEngineJNI.f389(swigPtr, this, index, offset, rad, max);
  }

  /**
   * Returns the value held on the native side, so it shows any earlier setCapacity call.
   */
  public long getCapacity() {
    return AkebiEngineJNI.f248(swigPtr, this);
  }

  protected void finalize() {
    delete();
  }

}
