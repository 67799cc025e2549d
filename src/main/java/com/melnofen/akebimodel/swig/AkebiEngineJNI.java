/*
 * Declares the engine's native entry points as static methods and loads the AkebiEngine library
 * when the class is first initialized, so the wrappers in this package reach native code only
 * through these calls. A wrapper passes its swigPtr address first and, where a signature pairs a
 * long with a proxy type, itself second; further object arguments travel the same way, address
 * followed by proxy. The shown release methods free owned memory through void functions that take
 * only an address, and the NativeStringPair constructor takes a fresh address from f255.
 */
package com.melnofen.akebimodel.swig;

/**
 * Holds no state: every native method is public, static and final, so wrappers call it through the
 * class name and no subclass can replace a binding.
 */
public class AkebiEngineJNI {
  /**
   * jarg1 is the address a Property proxy holds and jarg1_ is that proxy. Under the SWIG
   * convention the proxy is passed so that it stays reachable for the whole call, which keeps its
   * finalizer, and with it the freeing of owned native memory, from running while native code
   * still uses the address.
   */
  public final static native boolean f1(long jarg1, Property jarg1_);
  /**
   * Shape of a free call: one address, no proxy, no result. The shown wrappers call functions of
   * exactly this shape (f10, f105, f220, f256, f439) only inside release, after checking that they
   * own the native object and clearing the flag first, so each runs at most once per proxy.
   */
  public final static native void f10(long jarg1);
  public final static native void f100(long jarg1);
  /**
   * Takes no arguments and returns a long. Where the shown wrappers receive a long from this class
   * and wrap it, they treat it as a native address with 0 meaning no object, as
   * NativeResult.getChild does with f67.
   */
  public final static native long f101();
  /**
   * The int after the proxy pair is a plain Java int with no proxy of its own; SegmentVector
   * passes an element index in the same position to f268, and a negative Java int reaches native
   * code as the same signed value.
   */
  public final static native long f102(long jarg1, NodeHandleList jarg1_, int jarg2);
  public final static native long f103(long jarg1, Document3 jarg1_);
  /**
   * A short result crosses JNI as a signed 16-bit jshort, so Java sees it in the range -32768 to
   * 32767.
   */
  public final static native short f104(long jarg1, SegmentList jarg1_);
  public final static native void f105(long jarg1);
  public final static native long f106(long jarg1, CharacterSetList jarg1_);
  public final static native long f107(long jarg1, Element jarg1_);
  /**
   * Two proxy pairs (NativeGraph, then WordList) followed by two bare longs. Because jarg3 and
   * jarg4 have no proxy beside them, the call keeps no Java owner of those values reachable; a
   * caller passing an address taken from a proxy has to hold that proxy itself until the call
   * returns.
   */
  public final static native long f109(long jarg1, NativeGraph jarg1_, long jarg2, WordList jarg2_, long jarg3, long jarg4);
  public final static native void f11(long jarg1, EngineHandle jarg1_);
  public final static native void f110(long jarg1);
  /**
   * f111 and f142 share this exact signature, as do f122 and f411, f350 and f434, and several
   * boolean Element getters, so swapping two such names still compiles and runs without any type
   * error.
   */
  public final static native boolean f111(long jarg1, Query2 jarg1_, long jarg2);
  /**
   * CachedString.fetchString calls this with its own address and itself; getValue stores the
   * returned String, null included, and does not call again once loaded is set, so later changes
   * on the native side are not seen through getValue.
   */
  public final static native String f114(long jarg1, CachedString jarg1_);
  public final static native int f115();
  public final static native int f116(long jarg1, Glyph jarg1_);
  public final static native String f117(long jarg1, Document3 jarg1_);
  public final static native String f119(long jarg1, Query2 jarg1_, long jarg2, NativeGraph jarg2_);
  public final static native long f12(long jarg1, DictionaryList jarg1_);
  public final static native void f120(long jarg1);
  /**
   * Takes a Document2 pair and a NativeSelector pair and returns a long; f411 has the same
   * parameter list, so a call site tells them apart by name alone.
   */
  public final static native long f122(long jarg1, Document2 jarg1_, long jarg2, NativeSelector jarg2_);
  public final static native int f123(long jarg1, Document2 jarg1_, String jarg2);
  public final static native long f124(long jarg1, Stroke jarg1_);
  public final static native long f125(long jarg1, Glyph jarg1_);
  public final static native int f126();
  public final static native long f127(long jarg1, Timing jarg1_);
  public final static native long f128(long jarg1, NativeContext jarg1_);
  public final static native void f129(long jarg1);
  public final static native long f13(long jarg1, NativeGraph jarg1_);
  public final static native String f130(long jarg1, StringList jarg1_, int jarg2);
  public final static native void f132(long jarg1);
  public final static native void f133(long jarg1);
  /**
   * NativeOptions.getHandle hands this long straight to its caller with no zero check and no proxy
   * around it, unlike NativeResult.getChild, which maps 0 to null and wraps f67's result.
   */
  public final static native long f134(long jarg1, NativeOptions jarg1_);
  public final static native long f135(long jarg1, NativeGraph jarg1_, String jarg2);
  public final static native void f138(long jarg1);
  public final static native long f139(long jarg1, DictionaryList jarg1_, int jarg2);
  public final static native void f14(long jarg1);
  public final static native void f141(long jarg1);
  public final static native boolean f142(long jarg1, Query2 jarg1_, long jarg2);
  public final static native int f143(long jarg1, Document2 jarg1_, String jarg2);
  public final static native void f145(long jarg1);
  public final static native void f146(long jarg1);
  public final static native void f147(long jarg1);
  public final static native boolean f148(long jarg1, NativeContext jarg1_);
  public final static native void f149(long jarg1);
  public final static native long f15();
  public final static native void f150(long jarg1);
  public final static native long f151(long jarg1, Element jarg1_);
  public final static native long f152(long jarg1, StringList jarg1_);
  public final static native boolean f154(long jarg1, Document3 jarg1_);
  public final static native long f155(long jarg1);
  public final static native long f156(long jarg1, NativeMetadataArray jarg1_);
  public final static native short f157(long jarg1, Label jarg1_);
  public final static native boolean f159(long jarg1, Timing jarg1_);
  public final static native long f16(long jarg1, DictionaryHandle jarg1_);
  public final static native long f160(long jarg1, Document jarg1_);
  public final static native void f161(long jarg1);
  public final static native long f162(long jarg1, Element jarg1_);
  public final static native long f163(long jarg1);
  public final static native long f164(long jarg1, CachedTextArray jarg1_);
  public final static native long f165(long jarg1, SessionHandle jarg1_);
  public final static native boolean f166(long jarg1, Timing jarg1_);
  public final static native void f167(long jarg1);
  /**
   * Takes a single short and returns a long, the only such signature besides f85, which takes two
   * shorts; neither has an address argument.
   */
  public final static native long f168(short jarg1);
  public final static native short f17(long jarg1, Element jarg1_);
  /**
   * Frees the native object behind a CachedString; release calls it only while owned is true and
   * clears owned first, so a second release, or the finalizer after an explicit release, skips it.
   */
  public final static native void f170(long jarg1);
  public final static native int f171(long jarg1, Curve jarg1_, long jarg2);
  public final static native long f173(long jarg1, Document2 jarg1_, long jarg2);
  public final static native int f174();
  public final static native void f175(long jarg1, NativeWriter jarg1_, long jarg2);
  public final static native void f176(long jarg1);
  public final static native int f178(long jarg1, NodeHandle jarg1_);
  public final static native long f179(long jarg1, TextList jarg1_, int jarg2);
  /**
   * Backs NativeOptions.isEnabled; f232 and f334 back getFlags and getStatus in the same way, each
   * a single call with the proxy's address and the proxy.
   */
  public final static native boolean f18(long jarg1, NativeOptions jarg1_);
  public final static native void f181(long jarg1);
  public final static native long f182(long jarg1, Document3 jarg1_);
  public final static native String f183(long jarg1, CachedText jarg1_);
  public final static native long f185(long jarg1, StringList2 jarg1_);
  public final static native void f186(long jarg1);
  public final static native long f187(long jarg1, PropertyArray jarg1_);
  public final static native long f19(long jarg1, Query2 jarg1_, long jarg2);
  public final static native boolean f191(long jarg1, Bounds jarg1_);
  public final static native long f193();
  public final static native long f194(long jarg1, Document3 jarg1_);
  public final static native long f195(long jarg1, NativeRecordArray jarg1_);
  public final static native String f196(long jarg1, NodeHandle jarg1_);
  public final static native long f197(long jarg1, Document3 jarg1_);
  public final static native long f198(long jarg1, NativeLayer jarg1_);
  public final static native long f199(long jarg1, MetadataHandle jarg1_);
  public final static native void f2(long jarg1);
  public final static native long f201(String jarg1);
  public final static native long f202();
  public final static native long f203(long jarg1, NativeSelector jarg1_);
  public final static native void f204(long jarg1);
  public final static native long f206(long jarg1, Element jarg1_);
  public final static native boolean f207(long jarg1, Element jarg1_);
  public final static native long f208(long jarg1, NativeLayerArray jarg1_, long jarg2);
  public final static native void f209(long jarg1);
  public final static native void f21(long jarg1);
  public final static native long f210(long jarg1, NativeGraph jarg1_, long jarg2);
  public final static native int f212();
  public final static native long f214(long jarg1, NativeGraph jarg1_, String jarg2, String jarg3, long jarg4);
  public final static native String f215(long jarg1, NodeHandle jarg1_);
  public final static native long f216(long jarg1, NodeArray jarg1_, int jarg2);
  public final static native long f217(long jarg1, Glyph jarg1_, boolean jarg2);
  public final static native long f218(long jarg1, NativeContext jarg1_);
  public final static native int f22(long jarg1, KanjiIndexTypeList jarg1_, int jarg2);
  public final static native void f220(long jarg1);
  public final static native int f221(long jarg1, NativeMetadata jarg1_);
  public final static native short f222(long jarg1, Text jarg1_);
  public final static native long f223();
  public final static native long f224();
  public final static native long f225(long jarg1, DictionaryHandle jarg1_);
  public final static native short f227(long jarg1, Property jarg1_);
  public final static native boolean f228(long jarg1, NativeStringValue jarg1_);
  /**
   * The widest shapes here carry several proxy pairs plus bare longs; each pair names the same
   * object twice, address then proxy, since under the SWIG convention native code reads the
   * address and the proxy only keeps that object reachable.
   */
  public final static native long f23(long jarg1, Document2 jarg1_, long jarg2, NativeOptions2 jarg2_, long jarg3, NativeWriter jarg3_, long jarg4, long jarg5);
  public final static native long f231(long jarg1, KanjiList jarg1_);
  public final static native int f232(long jarg1, NativeOptions jarg1_);
  public final static native long f234(long jarg1, Metadata jarg1_);
  public final static native void f235(long jarg1, NativeScalar jarg1_, long jarg2);
  public final static native long f236(long jarg1, Renderer jarg1_, long jarg2, ChunkArray jarg2_, long jarg3, Layout2 jarg3_, long jarg4, long jarg5);
  public final static native void f237(long jarg1, Layout2 jarg1_, long jarg2, Bounds jarg2_);
  public final static native long f238(long jarg1, NodeHandle jarg1_, long jarg2);
  public final static native long f239(long jarg1, NativeRecordArray jarg1_, int jarg2);
  public final static native String f24(long jarg1, StringList2 jarg1_, long jarg2);
  public final static native String f240(long jarg1, NativeContext jarg1_);
  public final static native int f241(long jarg1, Metrics jarg1_, long jarg2);
  public final static native short f242(long jarg1, CounterHandle jarg1_);
  public final static native String f243(long jarg1, LookupHandle jarg1_, long jarg2, Query jarg2_, long jarg3);
  public final static native void f244(long jarg1);
  public final static native void f245(long jarg1);
  public final static native long f246(long jarg1, NativeMetadataArray jarg1_, long jarg2);
  public final static native long f248(long jarg1, Query jarg1_);
  public final static native void f249(long jarg1);
  public final static native int f25(long jarg1, Glyph jarg1_);
  public final static native long f250(long jarg1, Document jarg1_);
  public final static native int f252();
  public final static native int f253(long jarg1, Query2 jarg1_, long jarg2);
  public final static native String f254(long jarg1, NodeHandle jarg1_);
  /**
   * Builds a native object from two Java strings and returns its address. NativeStringPair's
   * public constructor wraps that address with ownership set, so the pair is later freed through
   * f105 by release or by the finalizer.
   */
  public final static native long f255(String jarg1, String jarg2);
  public final static native void f256(long jarg1);
  public final static native long f257(long jarg1, Metrics jarg1_);
  public final static native long f258(long jarg1, DictionaryHandle jarg1_);
  public final static native int f259(long jarg1, NodeHandle jarg1_);
  public final static native long f26(long jarg1, ChunkArray jarg1_, int jarg2);
  public final static native void f260(long jarg1);
  public final static native long f261(long jarg1, Element jarg1_);
  public final static native int f262(long jarg1, Curve jarg1_, long jarg2);
  public final static native long f263(long jarg1, Element jarg1_);
  public final static native long f265(long jarg1, CachedTextArray jarg1_, long jarg2);
  public final static native long f266(long jarg1, ShapeList jarg1_, int jarg2);
  public final static native long f267(long jarg1, Timing jarg1_);
  /**
   * SegmentVector.wrapElement passes the element index here and wraps the returned address in a
   * Segment that owns it (true). getElement caches that wrapper per slot, so this runs once per
   * index unless two threads race on the same empty slot.
   */
  public final static native long f268(long jarg1, SegmentVector jarg1_, int jarg2);
  public final static native int f27(long jarg1, Glyph jarg1_);
  public final static native int f270(long jarg1, NativeDescriptor jarg1_);
  public final static native long f271(long jarg1, NameList jarg1_);
  public final static native int f272(long jarg1, ContourList jarg1_, int jarg2);
  public final static native long f274(long jarg1, ChunkArray jarg1_);
  public final static native boolean f275(long jarg1, DictionaryHandle jarg1_);
  public final static native void f276(long jarg1);
  public final static native long f277(long jarg1, ElementList jarg1_);
  public final static native long f278(long jarg1, Glyph jarg1_);
  public final static native long f279(long jarg1, Document jarg1_);
  public final static native long f28(long jarg1, DocumentList jarg1_);
  public final static native void f280(long jarg1);
  public final static native int f281(long jarg1, CharacterSetList jarg1_, int jarg2);
  public final static native long f282(long jarg1, Element jarg1_);
  public final static native boolean f283(long jarg1, Bounds jarg1_);
  public final static native void f284(long jarg1, NativeScalar jarg1_, int jarg2);
  /**
   * Three proxy pairs and no result: NativeContext, NativeStringPair and NativeSession. A
   * NativeStringPair address for such a call can come from NativeStringPair.getPointer, which
   * turns a null proxy into 0.
   */
  public final static native void f285(long jarg1, NativeContext jarg1_, long jarg2, NativeStringPair jarg2_, long jarg3, NativeSession jarg3_);
  public final static native long f287(long jarg1, KanjiIndexTypeList jarg1_);
  public final static native int f288(long jarg1, Curve jarg1_, long jarg2);
  public final static native int f289(long jarg1, Property jarg1_);
  public final static native void f29(long jarg1);
  public final static native void f290(long jarg1);
  public final static native void f292(long jarg1);
  public final static native void f293(long jarg1);
  public final static native boolean f294(long jarg1, Segment jarg1_);
  public final static native long f295(long jarg1, ShapeList jarg1_);
  public final static native long f298(long jarg1, NativeGraph jarg1_, long jarg2, long jarg3);
  public final static native long f299(long jarg1, NativeGraph jarg1_);
  public final static native int f3();
  public final static native long f30(long jarg1, Document2 jarg1_, String jarg2);
  public final static native void f300(long jarg1, Query jarg1_, long jarg2);
  public final static native boolean f302(long jarg1, NativeStringValue jarg1_);
  public final static native long f303(long jarg1, Element jarg1_);
  public final static native void f304(long jarg1);
  /**
   * Mixes a proxy pair with a bare long and a String; the String goes to native code as a Java
   * object reference, while jarg2, having no proxy, is only a number to this call.
   */
  public final static native void f306(long jarg1, NativeSession jarg1_, long jarg2, String jarg3);
  public final static native void f307(long jarg1);
  public final static native boolean f308(long jarg1, Document3 jarg1_);
  public final static native short f309(long jarg1, LayoutList jarg1_);
  public final static native void f31(long jarg1);
  public final static native void f310(long jarg1);
  public final static native long f311(long jarg1, LayoutList jarg1_, long jarg2);
  public final static native String f312(long jarg1, NameList jarg1_, long jarg2);
  public final static native long f313(long jarg1, NativeLayerArray jarg1_);
  public final static native long f316(long jarg1, NodeHandleList jarg1_);
  public final static native long f317(long jarg1, MetricsList jarg1_);
  public final static native long f318(long jarg1, StatsHandle jarg1_, int jarg2);
  public final static native long f319(long jarg1, NativeRecord jarg1_);
  public final static native void f320(long jarg1);
  public final static native void f321(long jarg1, WordList jarg1_, String jarg2);
  public final static native void f322(long jarg1);
  public final static native void f323(long jarg1);
  public final static native void f325(long jarg1, ConfigHandle jarg1_, String jarg2);
  public final static native long f326(long jarg1, DocumentList jarg1_, long jarg2);
  public final static native long f327(long jarg1, ContourList jarg1_);
  public final static native void f328(long jarg1, Layout2 jarg1_, long jarg2);
  public final static native long f329(long jarg1, ConfigHandle jarg1_);
  public final static native int f330();
  public final static native long f332(long jarg1, Element jarg1_);
  public final static native void f333(long jarg1);
  public final static native int f334(long jarg1, NativeOptions jarg1_);
  public final static native void f335(long jarg1);
  public final static native void f336(long jarg1);
  public final static native long f337(long jarg1, Outline jarg1_);
  public final static native boolean f338(long jarg1, Element jarg1_);
  public final static native boolean f339(long jarg1, Element jarg1_);
  public final static native String f34(long jarg1, Query2 jarg1_, long jarg2, NativeGraph jarg2_, long jarg3);
  public final static native void f341(long jarg1);
  public final static native void f342(long jarg1, Query jarg1_, long jarg2, long jarg3);
  public final static native String f343(long jarg1, NodeHandle jarg1_);
  public final static native short f344(long jarg1, Element jarg1_);
  public final static native long f345(long jarg1, Document jarg1_);
  public final static native long f346(long jarg1, SessionHandle jarg1_);
  public final static native String f347(long jarg1, Glyph jarg1_);
  public final static native long f348(long jarg1, MetadataList jarg1_, long jarg2);
  public final static native long f349(long jarg1, SessionHandle jarg1_);
  /**
   * NativeStringPair.getCount returns this int directly, and getTotal returns f82's long the same
   * way.
   */
  public final static native int f35(long jarg1, NativeStringPair jarg1_);
  public final static native long f350(long jarg1, NativeGraph jarg1_, long jarg2, Document2 jarg2_, long jarg3, NativeWriter jarg3_, long jarg4, long jarg5);
  public final static native short f351(long jarg1, Element jarg1_);
  public final static native int f353(long jarg1, Segment jarg1_);
  public final static native long f354(long jarg1, LazyStringArray jarg1_);
  public final static native long f357();
  public final static native int f358(long jarg1, Element jarg1_);
  public final static native long f359(long jarg1, SegmentArray jarg1_);
  public final static native long f36(long jarg1, Element jarg1_);
  public final static native int f360(long jarg1, NodeHandle jarg1_);
  public final static native long f361(long jarg1, SegmentList jarg1_, long jarg2);
  public final static native void f362(long jarg1);
  public final static native long f363(long jarg1, NativeGraph jarg1_, long jarg2);
  public final static native long f364(long jarg1, Glyph jarg1_);
  public final static native String f367(long jarg1, Element jarg1_, boolean jarg2);
  public final static native int f368(long jarg1, NativeStringPair jarg1_, String jarg2);
  public final static native String f369(long jarg1, LazyStringArray jarg1_, long jarg2);
  public final static native long f37();
  public final static native long f370(long jarg1, Header jarg1_);
  public final static native long f371();
  public final static native short f372(long jarg1, Element jarg1_);
  public final static native void f373(long jarg1);
  public final static native String f374(long jarg1, NativeDescriptor jarg1_);
  public final static native void f375(long jarg1);
  public final static native String f376(long jarg1, Label jarg1_);
  public final static native boolean f377(long jarg1, Element jarg1_);
  public final static native boolean f378(long jarg1, Document3 jarg1_);
  public final static native int f379(long jarg1, NativeScalar jarg1_, int jarg2);
  public final static native String f38(long jarg1, Element jarg1_, int jarg2);
  public final static native void f380(long jarg1);
  public final static native long f382(long jarg1, StatsHandle jarg1_);
  public final static native int f383(long jarg1, Metrics jarg1_, long jarg2);
  public final static native long f384(long jarg1, SegmentArray jarg1_, long jarg2);
  public final static native long f385(long jarg1, Curve jarg1_);
  public final static native boolean f386(long jarg1, NativeStringValue jarg1_, long jarg2, NativeStringValue jarg2_);
  public final static native long f387(long jarg1, Element jarg1_);
  /**
   * Called on every CachedString.getCode, unlike f114, whose string result is fetched once and
   * cached.
   */
  public final static native short f388(long jarg1, CachedString jarg1_);
  public final static native void f389(long jarg1, Query jarg1_, long jarg2, long jarg3, int jarg4, int jarg5);
  public final static native boolean f39(long jarg1, NodeHandle jarg1_);
  public final static native String f390(long jarg1, WordList jarg1_, int jarg2);
  public final static native void f391(long jarg1);
  public final static native long f392(long jarg1, NativeContext jarg1_);
  public final static native void f393(long jarg1);
  public final static native long f394(long jarg1, CharacterSetArray jarg1_);
  public final static native void f395(long jarg1);
  public final static native int f397();
  public final static native void f398(long jarg1);
  public final static native long f399(long jarg1, CurveList jarg1_);
  public final static native long f4(long jarg1, NativeContext jarg1_);
  public final static native long f401(long jarg1, NativeGraph jarg1_, long jarg2);
  public final static native void f402(long jarg1);
  public final static native long f404(long jarg1, NativeRecord jarg1_);
  public final static native void f405(long jarg1);
  public final static native void f406(long jarg1);
  public final static native short f407(long jarg1, CounterHandle jarg1_, long jarg2);
  public final static native void f408(long jarg1);
  public final static native long f409(long jarg1, NativeSelector jarg1_);
  public final static native long f41(long jarg1, ElementList jarg1_, int jarg2);
  public final static native long f410(long jarg1, MetricsList jarg1_, long jarg2);
  public final static native long f411(long jarg1, Document2 jarg1_, long jarg2, NativeSelector jarg2_);
  public final static native short f413(long jarg1, Glyph jarg1_);
  public final static native long f414();
  public final static native long f415(long jarg1, NativeContext jarg1_);
  public final static native long f416(long jarg1, MetadataList jarg1_);
  public final static native long f417(long jarg1, ItemHandle jarg1_, int jarg2);
  public final static native boolean f418(long jarg1, Element jarg1_);
  public final static native int f419(long jarg1, NativeMetadata jarg1_);
  public final static native long f42(long jarg1, Renderer jarg1_, long jarg2, Layout2 jarg2_, long jarg3);
  /**
   * Returns the element count as a long; SegmentVector.size reads it once and casts it to int, so
   * a count of 2147483648 would become -2147483648 and the array allocation would throw
   * NegativeArraySizeException.
   */
  public final static native long f420(long jarg1, SegmentVector jarg1_);
  public final static native void f421(long jarg1);
  public final static native long f423(long jarg1, NativeGraph jarg1_);
  public final static native long f424(long jarg1, NativeGraph jarg1_);
  public final static native long f425(long jarg1, WordList jarg1_);
  public final static native long f427(long jarg1, KanjiList jarg1_, int jarg2);
  public final static native long f428(long jarg1, Document jarg1_);
  public final static native long f43(long jarg1, Query2 jarg1_);
  public final static native void f431(long jarg1);
  public final static native void f432(long jarg1);
  public final static native long f433(long jarg1, Timing jarg1_, long jarg2);
  public final static native long f434(long jarg1, NativeGraph jarg1_, long jarg2, Document2 jarg2_, long jarg3, NativeWriter jarg3_, long jarg4, long jarg5);
  public final static native void f435(long jarg1);
  public final static native boolean f437(long jarg1, NativeSelector jarg1_, long jarg2, NativeScalar jarg2_);
  public final static native long f438(long jarg1);
  /**
   * Frees a SegmentVector's native object from release when swigOwn is set; release calls nothing
   * on the Segment wrappers cached in elements, and each of those keeps its own address and
   * ownership.
   */
  public final static native void f439(long jarg1);
  public final static native long f440(long jarg1, Document2 jarg1_);
  public final static native long f441(long jarg1, TextList jarg1_);
  public final static native long f442(long jarg1, DictionaryHandle jarg1_);
  public final static native void f444(long jarg1);
  public final static native long f45();
  public final static native void f48(long jarg1);
  public final static native long f49();
  public final static native void f5(long jarg1);
  public final static native void f50(long jarg1);
  public final static native short f51();
  public final static native long f52(long jarg1, Document2 jarg1_);
  public final static native String f53(long jarg1, Text jarg1_);
  public final static native long f54(long jarg1, Bounds jarg1_);
  public final static native short f55(long jarg1, CachedText jarg1_);
  public final static native long f57(long jarg1, PropertyArray jarg1_, long jarg2);
  public final static native long f6(long jarg1, NativeScalar jarg1_);
  public final static native void f61(long jarg1);
  public final static native long f62(long jarg1, NodeArray jarg1_);
  public final static native void f63(long jarg1);
  public final static native long f64(long jarg1, GlyphList jarg1_, long jarg2);
  public final static native long f65(long jarg1, Timing jarg1_);
  public final static native int f66();
  /**
   * NativeResult.getChild maps a 0 result to null and otherwise wraps it in a NativeSelector with
   * ownership false, so that selector's release clears its pointer without freeing native memory.
   */
  public final static native long f67(long jarg1, NativeResult jarg1_);
  public final static native long f68();
  public final static native long f69(long jarg1, NativeGraph jarg1_);
  public final static native void f7(long jarg1);
  public final static native void f70(long jarg1);
  public final static native long f71(long jarg1, CurveList jarg1_, long jarg2);
  public final static native boolean f72(long jarg1, Document3 jarg1_);
  public final static native long f73(long jarg1, Document jarg1_);
  public final static native void f74(long jarg1, NativeWriter jarg1_, long jarg2, NativeStringValue jarg2_);
  public final static native long f75(long jarg1, Element jarg1_);
  public final static native int f76();
  public final static native int f78(long jarg1, CharacterSetArray jarg1_, int jarg2);
  public final static native long f79(long jarg1, Document jarg1_);
  public final static native long f8(long jarg1, GlyphList jarg1_);
  public final static native String f80(long jarg1, MetadataHandle jarg1_);
  public final static native void f81(long jarg1);
  public final static native long f82(long jarg1, NativeStringPair jarg1_);
  public final static native long f83(long jarg1, NativeGraph jarg1_);
  public final static native void f84(long jarg1);
  public final static native long f85(short jarg1, short jarg2);
  public final static native String f86(long jarg1, NativeStringValue jarg1_);
  public final static native void f87(long jarg1, ConfigHandle jarg1_, long jarg2);
  public final static native void f88(long jarg1);
  public final static native long f89(long jarg1, Document2 jarg1_);
  public final static native String f9(long jarg1, Property jarg1_);
  public final static native void f92(long jarg1);
  public final static native long f93(long jarg1, Renderer jarg1_, long jarg2, Layout2 jarg2_);
  public final static native long f94(long jarg1, Stroke jarg1_);
  public final static native void f95(long jarg1);
  public final static native String f96(long jarg1, NativeMetadata jarg1_);
  public final static native long f97(long jarg1, NativeContext jarg1_);
  public final static native long f98(long jarg1, NativeLayer jarg1_);
  public final static native void f99(long jarg1);

  /** Loads shared library with given name. */
  static {
    // Runs once, when the class is initialized and before any native method here is linked;
    // System.loadLibrary maps the name to the platform's file name, such as libAkebiEngine.so on
    // Linux. If the library cannot be found, initialization fails with UnsatisfiedLinkError and
    // later uses of the class throw NoClassDefFoundError.
    System.loadLibrary("AkebiEngine");
  }
}
