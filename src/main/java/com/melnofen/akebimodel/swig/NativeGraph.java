/*
 * Wraps one native graph object held as a raw pointer and forwards each operation to
 * AkebiEngineJNI, passing the pointer together with this wrapper. Factory and add methods wrap
 * their native results in new owning objects. The four string lists are wrapped without ownership
 * and cached after their first read. The owned flag decides whether delete releases the native
 * object; delete zeroes the pointer either way, and finalize calls it as a fallback. Every call
 * after delete passes pointer 0 to native code.
 */
package com.melnofen.akebimodel.swig;

public class NativeGraph {
  /**
   * Cleared before the native release in delete, so the release runs at most once.
   */
  protected transient boolean owned;
  /**
   * 0 means no object, both after delete and for a wrapper created with pointer 0.
   */
  private transient long nativePointer;

  protected NativeGraph(long pointer, boolean owns) {
    this.owned = owns;
    this.nativePointer = pointer;
  }

  /**
   * Static so that a null wrapper can be passed; it yields 0.
   */
  protected static long getPointer(NativeGraph query) {
    return query == null ? 0L : query.nativePointer;
  }

  /**
   * Synchronized so that an explicit delete and the finalizer cannot both see a live pointer. An
   * unowned wrapper only forgets its pointer.
   */
  public synchronized void delete() {
    if (this.nativePointer != 0L) {
      if (this.owned) {
        this.owned = false;
        AkebiEngineJNI.f2(this.nativePointer);
      }
      this.nativePointer = 0L;
    }
  }

  /**
   * Both limits are read from native code once, at class initialization.
   */
  public final static long DEFAULT_LIMIT = AkebiEngineJNI.f202();

  public final static long MAX_LIMIT = AkebiEngineJNI.f371();

  /**
   * Static. Null arguments pass as pointer 0. The returned StatsHandle owns its native object.
   */
  public static StatsHandle createSession(Document2 source, NativeOptions2 options, NativeWriter writer, long startIndex, long count) {
    // Each argument is passed both as its pointer and as the object itself.
    return new StatsHandle(AkebiEngineJNI.f23(Document2.getCPtr(source), source, NativeOptions2.getPointer(options), options, NativeWriter.getPointer(writer), writer, startIndex, count), true);
  }

  /**
   * Read from native code on every call; unlike the four lists, nothing is cached.
   */
  public long getSize() {
    return AkebiEngineJNI.f69(this.nativePointer, this);
  }

  public long getCapacity() {
    return AkebiEngineJNI.f83(this.nativePointer, this);
  }

  /**
   * The four lists below are wrapped without ownership. They are valid only while this query's
   * native object lives, and a zero pointer gives null.
   */
  private StringList2 readHead() {
    long pPtr = AkebiEngineJNI.f299(this.nativePointer, this);
    return (pPtr == 0) ? null : new StringList2(pPtr, false);
  }

  private StringList2 readTail() {
    long pPtr = AkebiEngineJNI.f423(this.nativePointer, this);
    return (pPtr == 0) ? null : new StringList2(pPtr, false);
  }

  private StringList2 readRoot() {
    long pPtr = AkebiEngineJNI.f13(this.nativePointer, this);
    return (pPtr == 0) ? null : new StringList2(pPtr, false);
  }

  private StringList2 readLeaf() {
    long pPtr = AkebiEngineJNI.f424(this.nativePointer, this);
    return (pPtr == 0) ? null : new StringList2(pPtr, false);
  }

  /**
   * Each call returns a new wrapper that owns its result. Repeated calls do not share objects.
   */
  public Kanji getNode(long nodeIndex) {
    return new Kanji(AkebiEngineJNI.f401(this.nativePointer, this, nodeIndex), true);
  }

  public Segment getSlot(long index) {
    return new Segment(AkebiEngineJNI.f210(this.nativePointer, this, index), true);
  }

  /**
   * Like getNode, each of the methods below returns a fresh wrapper marked as the owner of its
   * result.
   */
  public DictionaryHandle addNode(long nodeId) {
    return new DictionaryHandle(AkebiEngineJNI.f363(this.nativePointer, this, nodeId), true);
  }

  public SegmentVector addEdge(String tailLabel, String headLabel, long capacity) {
    return new SegmentVector(AkebiEngineJNI.f214(this.nativePointer, this, tailLabel, headLabel, capacity), true);
  }

  /**
   * The returned array owns its native object. Items read from it are owned separately.
   */
  public NativeRecordArray getSubgraph(String rootLabel) {
    return new NativeRecordArray(AkebiEngineJNI.f135(this.nativePointer, this, rootLabel), true);
  }

  public SegmentVector connect(Document2 source, NativeWriter writer, long startIndex, long count) {
    return new SegmentVector(AkebiEngineJNI.f434(this.nativePointer, this, Document2.getCPtr(source), source, NativeWriter.getPointer(writer), writer, startIndex, count), true);
  }

  public ShapeList addSpan(WordList sequence, long startIndex, long count) {
    return new ShapeList(AkebiEngineJNI.f109(this.nativePointer, this, WordList.getCPtr(sequence), sequence, startIndex, count), true);
  }

  public KanjiList addLink(Document2 source, NativeWriter writer, long startIndex, long count) {
    return new KanjiList(AkebiEngineJNI.f350(this.nativePointer, this, Document2.getCPtr(source), source, NativeWriter.getPointer(writer), writer, startIndex, count), true);
  }

  public DictionaryList addRange(long startIndex, long count) {
    return new DictionaryList(AkebiEngineJNI.f298(this.nativePointer, this, startIndex, count), true);
  }

  private volatile StringList2 cachedHead;
  /**
   * A separate flag, not a null check, so a null list also counts as loaded. The value is written
   * before the flag, so a thread that sees the flag set also sees the value. Two threads racing
   * may both read from native code; each gets an unowned wrapper, and the later write is kept.
   */
  private volatile boolean headLoaded = false;
  
/**
 * Cached after the first read, including null. Later native changes are not reflected.
 */
public StringList2 getHead() {
    if (!headLoaded) {
      cachedHead = readHead();
      headLoaded = true;
    }
    return cachedHead;
  }

  private volatile StringList2 cachedTail;
  private volatile boolean tailLoaded = false;
  
/**
 * Same lazy, null-caching pattern as getHead.
 */
public StringList2 getTail() {
    if (!tailLoaded) {
      cachedTail = readTail();
      tailLoaded = true;
    }
    return cachedTail;
  }

  private volatile StringList2 cachedRoot;
  private volatile boolean rootLoaded = false;
  
public StringList2 getRoot() {
    if (!rootLoaded) {
      cachedRoot = readRoot();
      rootLoaded = true;
    }
    return cachedRoot;
  }

  private volatile StringList2 cachedLeaf;
  private volatile boolean leafLoaded = false;
  
/**
 * Set by NativeContext.getModel so the context cannot be collected, and freed, while this NativeGraph is
 * reachable.
 */
Object owner;
public StringList2 getLeaf() {
    if (!leafLoaded) {
      cachedLeaf = readLeaf();
      leafLoaded = true;
    }
    return cachedLeaf;
  }

  @Override
  protected void finalize() {
    // Relies on delete's zero check, so an earlier explicit delete makes this a no-op.
    delete();
  }

  static {
        // Runs once at class initialization, after the two limit constants above, because static
        // initializers run in source order.
        AkebiEngineJNI.f51();
    }
}
