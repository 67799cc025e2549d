/*
 * Wraps a native document address and lazily fetches five related values (root, body, header,
 * footer, name), each through its own native call on first access and then served from a volatile
 * field. Element, Header and Metadata results are built with memOwn false, so their delete frees
 * nothing. Only this object, when memOwn is true, frees its own address in delete or finalize,
 * while the four flags are read from native code on every call.
 */
package com.melnofen.akebimodel.swig;

public class Document3 {
  private transient long swigPtr;
  protected transient boolean memOwn;

  protected Document3(long cPtr, boolean cMemoryOwn) {
    memOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  private NativeResult loadRoot() {
    long addr = AkebiEngineJNI.f194(swigPtr, this);
    return (addr != 0) ? new NativeResult(addr, false) : null;
  }

  private Element loadBody() {
    long addr = AkebiEngineJNI.f197(swigPtr, this);
    return (addr != 0) ? new Element(addr, false) : null;
  }

  private Header loadHeader() {
    long addr = AkebiEngineJNI.f103(swigPtr, this);
    return (addr != 0) ? new Header(addr, false) : null;
  }

  private Metadata loadFooter() {
    long addr = AkebiEngineJNI.f182(swigPtr, this);
    return (addr != 0) ? new Metadata(addr, false) : null;
  }

  private String loadName() {
    return AkebiEngineJNI.f117(swigPtr, this);
  }

  public synchronized void delete() {
    if (swigPtr != 0) {
      if (memOwn) {
        memOwn = false;
        AkebiEngineJNI.f393(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public boolean isEmpty() {
    return AkebiEngineJNI.f154(swigPtr, this);
  }

  public boolean isValid() {
    return AkebiEngineJNI.f378(swigPtr, this);
  }

  public boolean isHidden() {
    return AkebiEngineJNI.f308(swigPtr, this);
  }

  public boolean isLocked() {
    return AkebiEngineJNI.f72(swigPtr, this);
  }

  private volatile NativeResult root;
  private volatile boolean rootLoaded = false;
  public NativeResult getRoot() {
    // The separate loaded flag lets a null result be cached too: if f194 returns 0, getRoot
    // returns null and later calls skip the native call. The value is written before the flag, so
    // a thread that reads rootLoaded as true also sees root.
    if (!rootLoaded) {
      root = loadRoot();
      rootLoaded = true;
    }
    return root;
  }

  @Override
  protected void finalize() {
    delete();
  }

  private volatile Element body;
  private volatile boolean bodyLoaded = false;
  public Element getBody() {
    if (!bodyLoaded) {
      body = loadBody();
      bodyLoaded = true;
    }
    return body;
  }

  private volatile Header header;
  private volatile boolean headerLoaded = false;
  public Header getHeader() {
    if (!headerLoaded) {
      header = loadHeader();
      headerLoaded = true;
    }
    return header;
  }

  private volatile Metadata footer;
  private volatile boolean footerLoaded = false;
  public Metadata getFooter() {
    if (!footerLoaded) {
      footer = loadFooter();
      footerLoaded = true;
    }
    return footer;
  }

  private volatile String name;
  private volatile boolean nameLoaded = false;
  public String getName() {
    if (!nameLoaded) {
      name = loadName();
      nameLoaded = true;
    }
    return name;
  }

}
