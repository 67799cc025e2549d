/*
 * Wraps a native document and exposes seven sub-objects, each fetched lazily by its own native
 * call. The sections and segments come back as a SegmentList, the index as a TextList, the reader
 * as a PropertyArray, plus two CounterHandle values and the strings. On its first call, each
 * getter loads the object, stores it and sets a loaded flag. After that it returns the stored
 * value, including null when native code returned 0. The sub-wrappers are non-owners, so only
 * delete frees native memory here, and only when this wrapper owns the document.
 */
package com.melnofen.akebimodel.swig;

public class Document {
  protected transient boolean cMemOwn;
  private transient long swigPtr;
  protected Document(long cPtr, boolean cMemoryOwn) {
    cMemOwn = cMemoryOwn;
    swigPtr = cPtr;
  }

  /**
   * Cache for getStrings; it is declared apart from its loaded flag but used only by that getter.
   */
  private volatile StringList strings;
  private SegmentList loadSections() {
    long cPtr = AkebiEngineJNI.f279(swigPtr, this);
    // A native 0 becomes null; the wrapper is a non-owner, so its memory stays tied to this
    // document.
    return (cPtr == 0) ? null : new SegmentList(cPtr, false);
  }

  private volatile SegmentList sections;
  private volatile boolean sectionsLoaded = false;
  public SegmentList getSections() {
    // The value is written before the volatile flag, so a thread that sees the flag set also sees
    // the stored value.
    if(!sectionsLoaded) {
      sections = loadSections();
      sectionsLoaded = true;
    }
    return sections;
  }

  /**
   * The cached sub-wrappers are not cleared here.
   */
  public synchronized void delete() {
    if (swigPtr != 0) {
      if (cMemOwn) {
        cMemOwn = false;
        AkebiEngineJNI.f138(swigPtr);
      }
      swigPtr = 0;
    }
  }

  /**
   * The segments cache serves getSegments, and the index cache serves getIndex.
   */
  private volatile SegmentList segments;
  private volatile TextList index;
  private TextList loadIndex() {
    long cPtr = AkebiEngineJNI.f250(swigPtr, this);
    return (cPtr == 0) ? null : new TextList(cPtr, false);
  }

  private volatile boolean indexLoaded = false;
  public TextList getIndex() {
    if(!indexLoaded) {
      index = loadIndex();
      indexLoaded = true;
    }
    return index;
  }

  private PropertyArray loadReader() {
    long cPtr = AkebiEngineJNI.f160(swigPtr, this);
    return (cPtr == 0) ? null : new PropertyArray(cPtr, false);
  }

  private volatile PropertyArray reader;
  private volatile boolean readerLoaded = false;
  public PropertyArray getReader() {
    if(!readerLoaded) {
      reader = loadReader();
      readerLoaded = true;
    }
    return reader;
  }

  private CounterHandle loadCounter() {
    long cPtr = AkebiEngineJNI.f428(swigPtr, this);
    // This uses a different native call from loadCounter2, and each result has its own cache.
    return (cPtr == 0) ? null : new CounterHandle(cPtr, false);
  }

  private volatile CounterHandle counter;
  private volatile boolean counterLoaded = false;
  public CounterHandle getCounter() {
    if(!counterLoaded) {
      counter = loadCounter();
      counterLoaded = true;
    }
    return counter;
  }

  private StringList loadStrings() {
    long cPtr = AkebiEngineJNI.f79(swigPtr, this);
    return (cPtr == 0) ? null : new StringList(cPtr, false);
  }

  private volatile boolean stringsLoaded = false;
  public StringList getStrings() {
    if(!stringsLoaded) {
      strings = loadStrings();
      stringsLoaded = true;
    }
    return strings;
  }

  protected void finalize() {
    delete();
  }

  private CounterHandle loadCounter2() {
    // A second counter, from its own native call, cached in counter2 apart from counter.
    long cPtr = AkebiEngineJNI.f345(swigPtr, this);
    return (cPtr == 0) ? null : new CounterHandle(cPtr, false);
  }

  private volatile CounterHandle counter2;
  private volatile boolean counter2Loaded = false;
  public CounterHandle getCounter2() {
    if(!counter2Loaded) {
      counter2 = loadCounter2();
      counter2Loaded = true;
    }
    return counter2;
  }

  private SegmentList loadSegments() {
    long cPtr = AkebiEngineJNI.f73(swigPtr, this);
    // Segments and sections are both SegmentList values but come from different native calls and
    // separate caches.
    return (cPtr == 0) ? null : new SegmentList(cPtr, false);
  }

  private volatile boolean segmentsLoaded = false;
  public SegmentList getSegments() {
    if(!segmentsLoaded) {
      segments = loadSegments();
      segmentsLoaded = true;
    }
    return segments;
  }

}
