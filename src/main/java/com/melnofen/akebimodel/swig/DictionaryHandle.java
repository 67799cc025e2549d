/*
 * Wraps a native dictionary object, which the static factories build from a Glyph and own. Three
 * sub-objects (tokenizer, cursor and sections) are fetched lazily. Each getter calls native code
 * once, stores the result and sets a loaded flag, so a null result is cached as well. The
 * sub-wrappers are created as non-owners, so deleting them never frees native memory.
 */
package com.melnofen.akebimodel.swig;

public class DictionaryHandle {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected DictionaryHandle(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  public static DictionaryHandle create(Glyph glyph) {
    return new DictionaryHandle(AkebiEngineJNI.f125(Glyph.getCPtr(glyph), glyph), true);
  }

  public static DictionaryHandle createWithFlag(Glyph glyph, boolean vocab) {
    // Works like create, but also passes the vocab flag to a separate native call.
    return new DictionaryHandle(AkebiEngineJNI.f217(Glyph.getCPtr(glyph), glyph, vocab), true);
  }

  private KanjiList loadTokenizer() {
    long cPtr = AkebiEngineJNI.f225(swigPtr, this);
    // A native pointer of 0 becomes null, and the wrapper does not own the memory.
    return (cPtr == 0) ? null : new KanjiList(cPtr, false);
  }

  private volatile KanjiList tokenizer;
  private volatile boolean tokenizerLoaded = false;
  public KanjiList getTokenizer() {
    // The separate flag, not a null check, marks the load as done, so a 0 result is not requested
    // again; the same pattern holds for cursor and sections.
    if(!tokenizerLoaded) {
      tokenizer = loadTokenizer();
      tokenizerLoaded = true;
    }
    return tokenizer;
  }

  private SegmentVector loadCursor() {
    long cPtr = AkebiEngineJNI.f258(swigPtr, this);
    return (cPtr == 0) ? null : new SegmentVector(cPtr, false);
  }

  private volatile SegmentVector cursor;
  private volatile boolean cursorLoaded = false;
  public SegmentVector getCursor() {
    if(!cursorLoaded) {
      cursor = loadCursor();
      cursorLoaded = true;
    }
    return cursor;
  }

  private DocumentList loadSections() {
    long cPtr = AkebiEngineJNI.f442(swigPtr, this);
    return (cPtr == 0) ? null : new DocumentList(cPtr, false);
  }

  private volatile DocumentList sections;
  private volatile boolean sectionsLoaded = false;
  public DocumentList getSections() {
    if(!sectionsLoaded) {
      sections = loadSections();
      sectionsLoaded = true;
    }
    return sections;
  }

  /**
   * The cached sub-wrappers are not cleared here and keep their pointers.
   */
  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f110(swigPtr);
      }
      swigPtr = 0;
    }
  }

  public boolean isOpen() {
    return AkebiEngineJNI.f275(swigPtr, this);
  }

  public long getFlags() {
    return AkebiEngineJNI.f16(swigPtr, this);
  }

  protected void finalize() {
    delete();
  }

}
