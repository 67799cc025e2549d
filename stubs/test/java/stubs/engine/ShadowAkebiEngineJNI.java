/*
 * Shadows the SWIG-style JNI class AkebiEngineJNI under Robolectric, answering each native call in
 * Java from an EngineData parsed from a plain text data file. Every native object is a Java object
 * kept in a static table under a long handle. Results the proxy owns get a fresh handle from own()
 * and leave the table when a delete function calls free(). Borrowed results get one handle per
 * object identity from ref(), which free() never removes, and part() caches sub-objects per owner
 * so repeated getters hand back the same borrowed handle. Loading must run in order: f255 opens
 * and parses the file, then f285 binds the parsed data to an Engine and builds its dictionary,
 * kanji, example, language, recogniser and tag-set views; until then the Engine getters return 0,
 * because ref(null) is 0. Searches scan the parsed lists and return new owned lists that callers
 * read back through the size and index accessors, and get() throws on a handle of 0 or on one
 * already freed.
 */
package stubs.engine;

import com.melnofen.akebimodel.swig.AkebiEngineJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import stubs.engine.EngineData.Command;
import stubs.engine.EngineData.Example;
import stubs.engine.EngineData.Form;
import stubs.engine.EngineData.Gloss;
import stubs.engine.EngineData.Kanji;
import stubs.engine.EngineData.Lang;
import stubs.engine.EngineData.Sense;
import stubs.engine.EngineData.Word;

/**
 * Stand-in for the native AkebiEngine library (libAkebiEngine, loaded by
 * com.melnofen.akebimodel.swig.AkebiEngineJNI): the dictionary, its search, the kanji data, the
 * handwriting recogniser, the stroke data and the example sentences. A Robolectric shadow of
 * AkebiEngineJNI that implements, in Java, the natives the app's jobs reach, over the plain text
 * data file described in {@link EngineData} (stubs/test/resources/stubs/engine/engine-standin.txt,
 * put in place by {@link StandInDataFile}). Every answer comes from that file by simple rules;
 * natives nothing reaches keep Robolectric's default (0, false or null).
 *
 * <p>Native objects are Java objects in a table keyed by the handles (long) handed to the proxies:
 * a result the proxy owns gets a handle of its own, freed by the proxy's delete function; a
 * borrowed result gets one lasting handle per object.
 */
@Implements(value = AkebiEngineJNI.class, isInAndroidSdk = false)
public class ShadowAkebiEngineJNI {

    // ---------------------------------------------------------------------------------------------
    // Handle table

    private static final AtomicLong nextHandle = new AtomicLong(0x1000);
    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final Map<Object, Long> borrowed = new IdentityHashMap<>();

    /** A new handle for a result the proxy owns (and frees). */
    static long own(Object o) {
        if (o == null) return 0;
        long h = nextHandle.getAndIncrement();
        objects.put(h, o);
        return h;
    }

    /** The lasting handle of a result the proxy only borrows. */
    static long ref(Object o) {
        if (o == null) return 0;
        synchronized (borrowed) {
            Long h = borrowed.get(o);
            if (h == null) {
                h = nextHandle.getAndIncrement();
                borrowed.put(o, h);
                objects.put(h, o);
            }
            return h;
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(long handle) {
        if (handle == 0) throw new NullPointerException("native object 0");
        Object o = objects.get(handle);
        if (o == null) throw new IllegalStateException("no native object " + handle + " (freed?)");
        return (T) o;
    }

    static void free(long handle) {
        synchronized (borrowed) {
            Object o = objects.get(handle);
            if (o != null && !Long.valueOf(handle).equals(borrowed.get(o))) objects.remove(handle);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(long handle) {
        return (List<T>) get(handle);
    }

    private static <T> T item(long list, long index) {
        return ShadowAkebiEngineJNI.<T>list(list).get((int) index);
    }

    // ---------------------------------------------------------------------------------------------
    // Native objects

    /** An opened data file (NativeStringPair). */
    static final class OpenedFile {
        long size;
        int error;          // 0, or errno of the failed open
        EngineData data;    // null when the file is not a well-formed data file
        String problem;
    }

    /** Loader options (NativeSession): the user's languages. */
    static final class Session {
        long value;
        String languages = "";
    }

    /** The engine loader (NativeContext) and the parts it hands out. */
    static final class Engine {
        EngineData data;
        String label = "not bound";
        Graph graph;
        KanjiIndex kanjiIndex;
        ExampleIndex examples;
        LangTable langTable;
        Recognizer recognizer;
        TagSet tagSet;
    }

    /** The word dictionary (NativeGraph). */
    static final class Graph {
        final EngineData d;
        final List<String> labels = new ArrayList<>(), pos = new ArrayList<>(), ktags = new ArrayList<>(), rtags = new ArrayList<>();
        Graph(EngineData d) {
            this.d = d;
            for (EngineData.Tag t : d.labels) labels.add(t.description);
            for (EngineData.Tag t : d.pos) pos.add(t.description);
            for (EngineData.Tag t : d.ktags) ktags.add(t.description);
            for (EngineData.Tag t : d.rtags) rtags.add(t.description);
        }
    }

    /** The kanji index (Document2). */
    static final class KanjiIndex {
        final EngineData d;
        KanjiIndex(EngineData d) { this.d = d; }
    }

    /** The example sentence index (Renderer). */
    static final class ExampleIndex {
        final EngineData d;
        ExampleIndex(EngineData d) { this.d = d; }
    }

    /** The language table (SessionHandle). */
    static final class LangTable {
        final EngineData d;
        final List<LangNode> first = new ArrayList<>(), second = new ArrayList<>();
        final List<Dataset> datasets = new ArrayList<>();
        LangTable(EngineData d) {
            this.d = d;
            for (Lang l : d.langs) (l.group == 1 ? first : second).add(new LangNode(d, l));
            for (int i = 0; i < d.datasets.size(); i++) datasets.add(new Dataset(d, i));
        }
    }

    /** One language (NodeHandle). */
    static final class LangNode {
        final EngineData d;
        final Lang lang;
        LangNode(EngineData d, Lang lang) { this.d = d; this.lang = lang; }
    }

    /** One data set (MetadataHandle): JMDictWord, Tatoeba or KanjiDict. */
    static final class Dataset {
        final EngineData d;
        final int index;
        Dataset(EngineData d, int index) { this.d = d; this.index = index; }
    }

    /** The handwriting recogniser (LookupHandle). */
    static final class Recognizer {
        final EngineData d;
        Recognizer(EngineData d) { this.d = d; }
    }

    /** The legacy tag set (ItemHandle). */
    static final class TagSet {
        final EngineData d;
        TagSet(EngineData d) { this.d = d; }
    }

    /** An item of the dictionary (Bounds): a writing or a reading by global id. */
    static final class ItemId {
        final boolean valid, reading;
        final long id;
        ItemId(boolean valid, boolean reading, long id) { this.valid = valid; this.reading = reading; this.id = id; }
        static ItemId of(Form f) { return f == null ? new ItemId(false, false, 0) : new ItemId(true, f.reading, f.id); }
    }

    /** A word entry (DictionaryHandle); word is null for an id that names no entry. */
    static final class Entry {
        final Word word;
        Entry(Word word) { this.word = word; }
    }

    /** A cross reference of a sense (NativeOptions). */
    static final class XRef {
        final Form target;
        XRef(Form target) { this.target = target; }
    }

    /** The language coverage of a sense (Property). */
    static final class Coverage {
        final Lang lang;
        Coverage(Lang lang) { this.lang = lang; }
    }

    /** One character of a search pattern (NativeStringValue). */
    static final class Token {
        static final int CHAR = 0, ANY_RUN = 1, ANY_ONE = 2;
        final int kind;
        final String text;
        final int[] radicals;
        Token(int kind, String text, int[] radicals) {
            this.kind = kind; this.text = text; this.radicals = radicals;
        }
    }

    /** An int array with its declared length (NativeScalar). */
    static final class IntArray {
        long length;
        final List<Integer> values = new ArrayList<>();
    }

    /** A set of radical indices (NativeSelector). */
    static final class IntSet {
        int[] values = new int[0];
    }

    /** A segment of parsed text (NativeRecord). */
    static final class Piece {
        final long length;
        final ItemId item;
        Piece(long length, ItemId item) { this.length = length; this.item = item; }
    }

    /** A gloss search hit (Outline). */
    static final class Hit {
        final Word word;
        Hit(Word word) { this.word = word; }
    }

    /** A kanji page (Document3); kanji is null when the index has no such page. */
    static final class Page {
        final Kanji kanji;
        final String name;
        Page(Kanji kanji, String name) { this.kanji = kanji; this.name = name; }
    }

    /** A kanji's stroke data (Header) and one drawing of it (Curve). */
    static final class Strokes {
        final Kanji kanji;
        Strokes(Kanji kanji) { this.kanji = kanji; }
    }

    static final class Curve {
        final int[] kinds, xs, ys;
        Curve(Kanji k) {
            List<int[]> points = new ArrayList<>();
            for (List<Command> path : k.paths)
                for (Command c : path)
                    for (int i = 0; i < c.xs.length; i++) points.add(new int[] { c.kind, c.xs[i], c.ys[i] });
            kinds = new int[points.size()]; xs = new int[points.size()]; ys = new int[points.size()];
            for (int i = 0; i < points.size(); i++) {
                kinds[i] = points.get(i)[0]; xs[i] = points.get(i)[1]; ys[i] = points.get(i)[2];
            }
        }
    }

    /** A kanji's decomposition (Metadata) and one variant of it (Metrics). */
    static final class Parts {
        final Kanji kanji;
        Parts(Kanji kanji) { this.kanji = kanji; }
    }

    static final class Variant {
        final int[] pages;
        Variant(int[] pages) { this.pages = pages; }
    }

    /** A kanji's radicals (NativeResult). */
    static final class KanjiRadicals {
        final Kanji kanji;
        final IntSet set = new IntSet();
        KanjiRadicals(Kanji kanji) { this.kanji = kanji; set.values = kanji.radicals.clone(); }
    }

    /** Readings and meanings of a kanji (NativeLayer), a meaning (CachedText), a reading (NativeDescriptor). */
    static final class Layer {
        final List<Text> meanings = new ArrayList<>();
        final List<Reading> readings = new ArrayList<>();
    }

    static final class Text {
        final short code;
        final String text;
        Text(short code, String text) { this.code = code; this.text = text; }
    }

    static final class Reading {
        final int type;
        final String text;
        Reading(int type, String text) { this.type = type; this.text = text; }
    }

    /** A query code of a kanji (NativeMetadata). */
    static final class QueryCode {
        final String text;
        QueryCode(String text) { this.text = text; }
    }

    /** Drawn strokes (Query), in screen coordinates. */
    static final class Drawing {
        final List<int[][]> strokes = new ArrayList<>();
    }

    /** Example search options (Layout2): the items the sentences must hold. */
    static final class ExampleQuery {
        long capacity;
        final List<ItemId> items = new ArrayList<>();
    }

    /** A sentence (Stroke), its Japanese part (Query2) and a group of sentences (Timing). */
    static final class Sentence {
        final Example example;
        Sentence(Example example) { this.example = example; }
    }

    static final class SentenceText {
        final Example example;
        SentenceText(Example example) { this.example = example; }
    }

    static final class Translation {
        final Gloss gloss;
        Translation(Gloss gloss) { this.gloss = gloss; }
    }

    static final class Group {
        final Form following;
        final List<Integer> indices = new ArrayList<>();
        Group(Form following) { this.following = following; }
    }

    // Borrowed sub-objects created on first use, one per owner object.
    private static final Map<Object, Map<String, Object>> parts = Collections.synchronizedMap(new IdentityHashMap<>());

    private interface Maker { Object make(); }

    private static long part(Object owner, String name, Maker maker) {
        Map<String, Object> map;
        synchronized (parts) {
            map = parts.computeIfAbsent(owner, k -> new LinkedHashMap<>());
        }
        Object o;
        synchronized (map) {
            o = map.get(name);
            if (o == null) {
                o = maker.make();
                map.put(name, o);
            }
        }
        return ref(o);
    }

    // ---------------------------------------------------------------------------------------------
    // Class initialisation and constants

    /** Replaces System.loadLibrary("AkebiEngine"), which can't succeed here. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    // Enum bases: 0, so values equal ordinals.
    @Implementation protected static int f3() { return 0; }       // ReadingType.kOnyomiUnspecified
    @Implementation protected static int f66() { return 0; }      // CharacterSet.kJis208
    @Implementation protected static int f76() { return 0; }      // KanjiIndexType.kNelsonClassic
    @Implementation protected static int f115() { return 0; }     // StrokeCountMode.kNone
    @Implementation protected static int f174() { return 0; }     // ClassicMode.kClassical
    @Implementation protected static int f212() { return 0; }     // SkipMode.kSkip
    @Implementation protected static int f252() { return 0; }     // CharacterSet2.kJis208
    @Implementation protected static int f126() { return 0; }     // Curve.CurveKind.kMove
    @Implementation protected static int f330() { return 1; }     // Curve.CurveKind.kSmooth
    @Implementation protected static int f397() { return 2; }     // Curve.CurveKind.kCubicBezier

    /** NativeSession.DEFAULT_VALUE. */
    @Implementation protected static long f193() { return 0; }

    /** Search flags: NativeGraph.DEFAULT_LIMIT folds katakana into hiragana, MAX_LIMIT puts common words first. */
    static final long FOLD_KANA = 1, COMMON_FIRST = 2;

    @Implementation protected static long f202() { return FOLD_KANA; }
    @Implementation protected static long f371() { return COMMON_FIRST; }

    /** NativeGraph's static block. */
    @Implementation protected static short f51() { return 0; }

    // ---------------------------------------------------------------------------------------------
    // Loading: NativeStringPair, EngineHelper, NativeSession, NativeContext

    /** NativeStringPair(path, mode): opens the data file and reads it whole. */
    @Implementation
    protected static long f255(String path, String mode) {
        OpenedFile f = new OpenedFile();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || !file.canRead()) {
            f.error = 2; // ENOENT
            f.problem = "cannot open " + path;
        } else {
            f.size = file.length();
            try {
                f.data = EngineData.parse(file);
            } catch (Exception e) {
                f.problem = "not a data file: " + e.getMessage();
            }
        }
        return own(f);
    }

    /** NativeStringPair.getCount: the open error (0 when opened). */
    @Implementation
    protected static int f35(long h, com.melnofen.akebimodel.swig.NativeStringPair p) {
        return ShadowAkebiEngineJNI.<OpenedFile>get(h).error;
    }

    /** NativeStringPair.getTotal: the file size. */
    @Implementation
    protected static long f82(long h, com.melnofen.akebimodel.swig.NativeStringPair p) {
        return ShadowAkebiEngineJNI.<OpenedFile>get(h).size;
    }

    /**
     * EngineHelper.lookupIndex(file, digest): 0 when the file is a well-formed data file of the
     * stand-in's format. (The digest names the real data file; the stand-in checks its own format.)
     */
    @Implementation
    protected static int f368(long h, com.melnofen.akebimodel.swig.NativeStringPair p, String key) {
        if (h == 0) return -1;
        return ShadowAkebiEngineJNI.<OpenedFile>get(h).data != null ? 0 : 1;
    }

    @Implementation protected static long f45() { return own(new Session()); }

    /** NativeSession.assign(value, languages). */
    @Implementation
    protected static void f306(long h, com.melnofen.akebimodel.swig.NativeSession s, long value, String languages) {
        Session session = get(h);
        session.value = value;
        session.languages = languages == null ? "" : languages;
    }

    @Implementation protected static long f49() { return own(new Engine()); }

    /** NativeContext.bind(file, session): takes the parsed data of the opened file. */
    @Implementation
    protected static void f285(long h, com.melnofen.akebimodel.swig.NativeContext c, long fileHandle,
                               com.melnofen.akebimodel.swig.NativeStringPair p, long sessionHandle,
                               com.melnofen.akebimodel.swig.NativeSession s) {
        Engine e = get(h);
        e.data = null;
        if (fileHandle == 0) {
            e.label = "no data file";
            return;
        }
        OpenedFile f = get(fileHandle);
        if (f.data == null) {
            e.label = f.problem;
            return;
        }
        // The user's language list (the session) doesn't narrow the data: the app picks the
        // languages it shows itself, and the list may hold codes the data has no language for.
        e.data = f.data;
        e.graph = new Graph(f.data);
        e.kanjiIndex = new KanjiIndex(f.data);
        e.examples = new ExampleIndex(f.data);
        e.langTable = new LangTable(f.data);
        e.recognizer = new Recognizer(f.data);
        e.tagSet = new TagSet(f.data);
        e.label = "ready";
    }

    @Implementation
    protected static boolean f148(long h, com.melnofen.akebimodel.swig.NativeContext c) {
        return ShadowAkebiEngineJNI.<Engine>get(h).data != null;
    }

    @Implementation
    protected static String f240(long h, com.melnofen.akebimodel.swig.NativeContext c) {
        return ShadowAkebiEngineJNI.<Engine>get(h).label;
    }

    @Implementation protected static long f4(long h, com.melnofen.akebimodel.swig.NativeContext c) { return ref(ShadowAkebiEngineJNI.<Engine>get(h).graph); }
    @Implementation protected static long f97(long h, com.melnofen.akebimodel.swig.NativeContext c) { return ref(ShadowAkebiEngineJNI.<Engine>get(h).kanjiIndex); }
    @Implementation protected static long f392(long h, com.melnofen.akebimodel.swig.NativeContext c) { return ref(ShadowAkebiEngineJNI.<Engine>get(h).examples); }
    @Implementation protected static long f218(long h, com.melnofen.akebimodel.swig.NativeContext c) { return ref(ShadowAkebiEngineJNI.<Engine>get(h).langTable); }
    @Implementation protected static long f128(long h, com.melnofen.akebimodel.swig.NativeContext c) { return ref(ShadowAkebiEngineJNI.<Engine>get(h).recognizer); }
    @Implementation protected static long f415(long h, com.melnofen.akebimodel.swig.NativeContext c) { return ref(ShadowAkebiEngineJNI.<Engine>get(h).tagSet); }

    // ---------------------------------------------------------------------------------------------
    // Language table: SessionHandle, NodeHandleList, NodeHandle, MetadataList, MetadataHandle

    @Implementation protected static long f346(long h, com.melnofen.akebimodel.swig.SessionHandle s) { return ref(ShadowAkebiEngineJNI.<LangTable>get(h).first); }
    @Implementation protected static long f165(long h, com.melnofen.akebimodel.swig.SessionHandle s) { return ref(ShadowAkebiEngineJNI.<LangTable>get(h).second); }
    @Implementation protected static long f349(long h, com.melnofen.akebimodel.swig.SessionHandle s) { return ref(ShadowAkebiEngineJNI.<LangTable>get(h).datasets); }

    @Implementation protected static long f316(long h, com.melnofen.akebimodel.swig.NodeHandleList l) { return list(h).size(); }
    @Implementation protected static long f102(long h, com.melnofen.akebimodel.swig.NodeHandleList l, int i) { return own(item(h, i)); }

    private static Lang lang(long h) { return ShadowAkebiEngineJNI.<LangNode>get(h).lang; }

    @Implementation protected static String f215(long h, com.melnofen.akebimodel.swig.NodeHandle n) { return lang(h).code; }
    @Implementation protected static String f196(long h, com.melnofen.akebimodel.swig.NodeHandle n) { return lang(h).name; }
    @Implementation protected static String f343(long h, com.melnofen.akebimodel.swig.NodeHandle n) { return lang(h).label; }
    @Implementation protected static String f254(long h, com.melnofen.akebimodel.swig.NodeHandle n) { return lang(h).shortLabel; }
    /** NodeHandle.isReady: the language has data (group 1). */
    @Implementation protected static boolean f39(long h, com.melnofen.akebimodel.swig.NodeHandle n) { return lang(h).group == 1; }
    /** NodeHandle.getCount / getFlags / getIndex: the language id glosses and meanings carry. */
    @Implementation protected static int f360(long h, com.melnofen.akebimodel.swig.NodeHandle n) { return lang(h).id; }
    @Implementation protected static int f259(long h, com.melnofen.akebimodel.swig.NodeHandle n) { return lang(h).id; }
    @Implementation protected static int f178(long h, com.melnofen.akebimodel.swig.NodeHandle n) { return lang(h).id; }

    /** NodeHandle.getValueFor(dataset): how many entries of the data set have text in this language. */
    @Implementation
    protected static long f238(long h, com.melnofen.akebimodel.swig.NodeHandle n, long dataset) {
        LangNode node = get(h);
        return datasetCount(node.d, (int) dataset, node.lang.id);
    }

    private static long datasetCount(EngineData d, int dataset, int langId) {
        if (dataset < 0 || dataset >= d.datasets.size()) return 0;
        String name = d.datasets.get(dataset);
        long count = 0;
        if (name.equals("JMDictWord")) {
            for (Word w : d.words) {
                boolean has = false;
                for (Sense s : w.senses)
                    for (Gloss g : s.glosses) has |= langId < 0 || g.lang == langId;
                if (has) count++;
            }
        } else if (name.equals("Tatoeba")) {
            for (Example e : d.examples) {
                boolean has = false;
                for (Gloss g : e.translations) has |= langId < 0 || g.lang == langId;
                if (has) count++;
            }
        } else if (name.equals("KanjiDict")) {
            for (Kanji k : d.kanji) if (langId < 0 || k.meanings.containsKey(langId)) count++;
        }
        return count;
    }

    @Implementation protected static long f416(long h, com.melnofen.akebimodel.swig.MetadataList l) { return list(h).size(); }
    @Implementation protected static long f348(long h, com.melnofen.akebimodel.swig.MetadataList l, long i) { return own(item(h, i)); }

    @Implementation
    protected static String f80(long h, com.melnofen.akebimodel.swig.MetadataHandle m) {
        Dataset s = get(h);
        return s.d.datasets.get(s.index);
    }

    /** MetadataHandle.getSize: the entries of the data set. */
    @Implementation
    protected static long f199(long h, com.melnofen.akebimodel.swig.MetadataHandle m) {
        Dataset s = get(h);
        return datasetCount(s.d, s.index, -1);
    }

    // ---------------------------------------------------------------------------------------------
    // Dictionary string tables: NativeGraph head/tail/root/leaf, StringList2

    /** Word labels (SchemaIndex entries). */
    @Implementation protected static long f299(long h, com.melnofen.akebimodel.swig.NativeGraph g) { return ref(ShadowAkebiEngineJNI.<Graph>get(h).labels); }
    /** Parts of speech (SchemaIndex indexes). */
    @Implementation protected static long f423(long h, com.melnofen.akebimodel.swig.NativeGraph g) { return ref(ShadowAkebiEngineJNI.<Graph>get(h).pos); }
    /** Writing tags (SchemaIndex names). */
    @Implementation protected static long f13(long h, com.melnofen.akebimodel.swig.NativeGraph g) { return ref(ShadowAkebiEngineJNI.<Graph>get(h).ktags); }
    /** Reading tags (SchemaIndex labels). */
    @Implementation protected static long f424(long h, com.melnofen.akebimodel.swig.NativeGraph g) { return ref(ShadowAkebiEngineJNI.<Graph>get(h).rtags); }

    @Implementation protected static long f185(long h, com.melnofen.akebimodel.swig.StringList2 l) { return list(h).size(); }
    @Implementation protected static String f24(long h, com.melnofen.akebimodel.swig.StringList2 l, long i) { return item(h, i); }

    /** NativeGraph.getSize / getCapacity: the bounds of writing ids and of reading ids. */
    @Implementation protected static long f69(long h, com.melnofen.akebimodel.swig.NativeGraph g) { return ShadowAkebiEngineJNI.<Graph>get(h).d.writings.size(); }
    @Implementation protected static long f83(long h, com.melnofen.akebimodel.swig.NativeGraph g) { return ShadowAkebiEngineJNI.<Graph>get(h).d.readings.size(); }

    // ---------------------------------------------------------------------------------------------
    // Search: NativeStringValue, NativeWriter, NativeSelector, NativeScalar, EngineHandle,
    // ConfigHandle, NativeOptions2 and the NativeGraph searches

    @Implementation protected static long f168(short code) { return own(new Token(Token.CHAR, String.valueOf((char) code), null)); }
    @Implementation protected static long f85(short high, short low) { return own(new Token(Token.CHAR, new String(new char[] { (char) high, (char) low }), null)); }
    @Implementation protected static long f201(String text) { return own(new Token(Token.CHAR, text, null)); }
    /** NativeStringValue.ofHandle(count): a run of unknown characters (of any length, empty included). */
    @Implementation protected static long f163(long count) { return own(new Token(Token.ANY_RUN, null, null)); }

    /** NativeStringValue.ofSource(radicals): one unknown kanji holding the radicals. */
    @Implementation
    protected static long f409(long h, com.melnofen.akebimodel.swig.NativeSelector s) {
        int[] radicals = h == 0 ? new int[0] : ShadowAkebiEngineJNI.<IntSet>get(h).values.clone();
        return own(new Token(Token.ANY_ONE, null, radicals));
    }

    @Implementation
    protected static String f86(long h, com.melnofen.akebimodel.swig.NativeStringValue v) {
        Token t = get(h);
        return t.kind == Token.CHAR ? t.text : t.kind == Token.ANY_ONE ? "?" : "*";
    }

    /** NativeStringValue.isValid: the character is a wildcard. */
    @Implementation
    protected static boolean f302(long h, com.melnofen.akebimodel.swig.NativeStringValue v) {
        return ShadowAkebiEngineJNI.<Token>get(h).kind != Token.CHAR;
    }

    /** NativeStringValue.isNull: the character is a single unknown character. */
    @Implementation
    protected static boolean f228(long h, com.melnofen.akebimodel.swig.NativeStringValue v) {
        return ShadowAkebiEngineJNI.<Token>get(h).kind == Token.ANY_ONE;
    }

    @Implementation
    protected static boolean f386(long h, com.melnofen.akebimodel.swig.NativeStringValue v, long h2,
                                  com.melnofen.akebimodel.swig.NativeStringValue other) {
        Token a = get(h), b = get(h2);
        return a.kind == b.kind && (a.text == null ? b.text == null : a.text.equals(b.text))
                && Arrays.equals(a.radicals, b.radicals);
    }

    @Implementation protected static long f15() { return own(new ArrayList<Token>()); }

    /** NativeWriter.setText(character): appends it to the pattern. */
    @Implementation
    protected static void f74(long h, com.melnofen.akebimodel.swig.NativeWriter w, long h2,
                              com.melnofen.akebimodel.swig.NativeStringValue v) {
        ShadowAkebiEngineJNI.<Token>list(h).add(get(h2));
    }

    /** NativeWriter.setValue(count): appends a run of unknown characters. */
    @Implementation
    protected static void f175(long h, com.melnofen.akebimodel.swig.NativeWriter w, long count) {
        ShadowAkebiEngineJNI.<Token>list(h).add(new Token(Token.ANY_RUN, null, null));
    }

    @Implementation protected static long f357() { return own(new IntSet()); }

    /** NativeSelector.matches(values): takes the values as its set. */
    @Implementation
    protected static boolean f437(long h, com.melnofen.akebimodel.swig.NativeSelector s, long h2,
                                  com.melnofen.akebimodel.swig.NativeScalar a) {
        IntArray array = get(h2);
        int[] values = new int[array.values.size()];
        for (int i = 0; i < values.length; i++) values[i] = array.values.get(i);
        ShadowAkebiEngineJNI.<IntSet>get(h).values = values;
        return true;
    }

    /** NativeSelector.getSelection: the set as an int array. */
    @Implementation
    protected static long f203(long h, com.melnofen.akebimodel.swig.NativeSelector s) {
        IntArray array = new IntArray();
        for (int v : ShadowAkebiEngineJNI.<IntSet>get(h).values) array.values.add(v);
        array.length = array.values.size();
        return own(array);
    }

    @Implementation protected static long f37() { return own(new IntArray()); }

    /** NativeScalar.setLongValue(length): starts an array of that length. */
    @Implementation
    protected static void f235(long h, com.melnofen.akebimodel.swig.NativeScalar a, long length) {
        IntArray array = get(h);
        array.length = length;
        array.values.clear();
    }

    @Implementation
    protected static void f284(long h, com.melnofen.akebimodel.swig.NativeScalar a, int value) {
        ShadowAkebiEngineJNI.<IntArray>get(h).values.add(value);
    }

    @Implementation
    protected static long f6(long h, com.melnofen.akebimodel.swig.NativeScalar a) {
        return ShadowAkebiEngineJNI.<IntArray>get(h).values.size();
    }

    @Implementation
    protected static int f379(long h, com.melnofen.akebimodel.swig.NativeScalar a, int i) {
        return ShadowAkebiEngineJNI.<IntArray>get(h).values.get(i);
    }

    /** EngineHandle: a search worker's native state; the stand-in searches synchronously. */
    @Implementation protected static long f414() { return own(new Object()); }
    @Implementation protected static void f11(long h, com.melnofen.akebimodel.swig.EngineHandle e) { }

    @Implementation protected static long f68() { return own(new ArrayList<String>()); }
    @Implementation protected static void f87(long h, com.melnofen.akebimodel.swig.ConfigHandle c, long limit) { }
    @Implementation protected static void f325(long h, com.melnofen.akebimodel.swig.ConfigHandle c, String name) { ShadowAkebiEngineJNI.<String>list(h).add(name); }

    /** NativeOptions2(names): the word-list labels a list search looks through. */
    @Implementation
    protected static long f329(long h, com.melnofen.akebimodel.swig.ConfigHandle c) {
        return own(new ArrayList<>(ShadowAkebiEngineJNI.<String>list(h)));
    }

    private static String fold(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            b.append(c >= '\u30A1' && c <= '\u30F6' ? (char) (c - 0x60) : c);
        }
        return b.toString();
    }

    private static boolean kanjiHolds(EngineData d, int codePoint, int[] radicals) {
        if (radicals.length == 0) return true;
        int page = d.pageIndex(new String(Character.toChars(codePoint)));
        if (page < 0) return false;
        int[] own = d.pages.get(page).radicals;
        for (int r : radicals) {
            boolean found = false;
            for (int o : own) found |= o == r;
            if (!found) return false;
        }
        return true;
    }

    /** True when the whole text matches the pattern (literal characters and wildcards). */
    static boolean matches(EngineData d, List<Token> pattern, String text, boolean foldKana) {
        int[] cps = (foldKana ? fold(text) : text).codePoints().toArray();
        return match(d, pattern, 0, cps, 0, foldKana);
    }

    private static boolean match(EngineData d, List<Token> p, int pi, int[] t, int ti, boolean foldKana) {
        if (pi == p.size()) return ti == t.length;
        Token tok = p.get(pi);
        switch (tok.kind) {
            case Token.ANY_RUN:
                for (int k = ti; k <= t.length; k++) if (match(d, p, pi + 1, t, k, foldKana)) return true;
                return false;
            case Token.ANY_ONE:
                return ti < t.length && kanjiHolds(d, t[ti], tok.radicals) && match(d, p, pi + 1, t, ti + 1, foldKana);
            default:
                int[] lit = (foldKana ? fold(tok.text) : tok.text).codePoints().toArray();
                if (ti + lit.length > t.length) return false;
                for (int k = 0; k < lit.length; k++) if (t[ti + k] != lit[k]) return false;
                return match(d, p, pi + 1, t, ti + lit.length, foldKana);
        }
    }

    private static boolean common(Form f) {
        return f.labels.length > 0;
    }

    private static List<Form> search(EngineData d, List<Form> forms, List<Token> pattern, long flags, long max) {
        List<Form> out = new ArrayList<>();
        for (Form f : forms) if (matches(d, pattern, f.text, (flags & FOLD_KANA) != 0)) out.add(f);
        if ((flags & COMMON_FIRST) != 0) {
            List<Form> sorted = new ArrayList<>();
            for (Form f : out) if (common(f)) sorted.add(f);
            for (Form f : out) if (!common(f)) sorted.add(f);
            out = sorted;
        }
        return max >= 0 && out.size() > max ? new ArrayList<>(out.subList(0, (int) max)) : out;
    }

    /** NativeGraph.connect(kanji index, pattern, flags, max): readings matching the pattern. */
    @Implementation
    protected static long f434(long h, com.melnofen.akebimodel.swig.NativeGraph g, long h2,
                               com.melnofen.akebimodel.swig.Document2 index, long h3,
                               com.melnofen.akebimodel.swig.NativeWriter w, long flags, long max) {
        EngineData d = ShadowAkebiEngineJNI.<Graph>get(h).d;
        return own(search(d, d.readings, list(h3), flags, max));
    }

    /** NativeGraph.addLink(kanji index, pattern, flags, max): writings matching the pattern. */
    @Implementation
    protected static long f350(long h, com.melnofen.akebimodel.swig.NativeGraph g, long h2,
                               com.melnofen.akebimodel.swig.Document2 index, long h3,
                               com.melnofen.akebimodel.swig.NativeWriter w, long flags, long max) {
        EngineData d = ShadowAkebiEngineJNI.<Graph>get(h).d;
        return own(search(d, d.writings, list(h3), flags, max));
    }

    /**
     * NativeGraph.createSession(kanji index, word-list labels, pattern, flags, max): positions of
     * the labels that match the pattern, or that are a writing of a word with a matching reading.
     */
    @Implementation
    protected static long f23(long h, com.melnofen.akebimodel.swig.Document2 index, long h2,
                              com.melnofen.akebimodel.swig.NativeOptions2 names, long h3,
                              com.melnofen.akebimodel.swig.NativeWriter w, long flags, long max) {
        EngineData d = ShadowAkebiEngineJNI.<KanjiIndex>get(h).d;
        List<String> labels = list(h2);
        List<Token> pattern = list(h3);
        boolean foldKana = (flags & FOLD_KANA) != 0;
        List<Long> hits = new ArrayList<>();
        for (int i = 0; i < labels.size() && (max < 0 || hits.size() < max); i++) {
            String label = labels.get(i);
            boolean hit = matches(d, pattern, label, foldKana);
            for (Form wr : d.writings) {
                if (hit) break;
                if (!wr.text.equals(label)) continue;
                for (Form r : wr.word.readings) hit |= matches(d, pattern, r.text, foldKana);
            }
            if (hit) hits.add((long) i);
        }
        return own(hits);
    }

    private static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String s : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    /**
     * NativeGraph.addEdge(text, kana text, mode): keyword search. Readings (the first of each word)
     * of words with a gloss word equal to the text, or with a reading equal to the kana text.
     */
    @Implementation
    protected static long f214(long h, com.melnofen.akebimodel.swig.NativeGraph g, String text, String kana, long mode) {
        EngineData d = ShadowAkebiEngineJNI.<Graph>get(h).d;
        String key = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<Form> out = new ArrayList<>();
        for (Word w : d.words) {
            boolean hit = false;
            for (Sense s : w.senses)
                for (Gloss gl : s.glosses) hit |= !key.isEmpty() && words(gl.text).contains(key);
            for (Form r : w.readings) hit |= kana != null && !kana.isEmpty() && fold(r.text).equals(fold(kana));
            if (hit) out.add(w.readings.get(0));
        }
        return own(out);
    }

    /**
     * NativeGraph.addSpan(keywords, languages, max): words whose glosses in the languages (a mask
     * of language ids; 0 = all) hold every keyword as the start of a word.
     */
    @Implementation
    protected static long f109(long h, com.melnofen.akebimodel.swig.NativeGraph g, long h2,
                               com.melnofen.akebimodel.swig.WordList keywords, long languages, long max) {
        EngineData d = ShadowAkebiEngineJNI.<Graph>get(h).d;
        List<String> keys = new ArrayList<>();
        for (String k : ShadowAkebiEngineJNI.<String>list(h2)) keys.addAll(words(k));
        List<Hit> out = new ArrayList<>();
        if (keys.isEmpty()) return own(out);
        for (Word w : d.words) {
            if (max >= 0 && out.size() >= max) break;
            List<String> glossWords = new ArrayList<>();
            for (Sense s : w.senses)
                for (Gloss gl : s.glosses)
                    if (languages == 0 || (languages & (1L << gl.lang)) != 0) glossWords.addAll(words(gl.text));
            boolean all = true;
            for (String k : keys) {
                boolean one = false;
                for (String gw : glossWords) one |= gw.startsWith(k);
                all &= one;
            }
            if (all) out.add(new Hit(w));
        }
        return own(out);
    }

    /**
     * NativeGraph.getSubgraph(text): splits the text into the longest writings or readings of the
     * dictionary, left to right; a character that starts none is a piece of its own.
     */
    @Implementation
    protected static long f135(long h, com.melnofen.akebimodel.swig.NativeGraph g, String text) {
        EngineData d = ShadowAkebiEngineJNI.<Graph>get(h).d;
        List<Piece> out = new ArrayList<>();
        int at = 0;
        while (text != null && at < text.length()) {
            Form best = null;
            for (Form f : d.writings) if (text.startsWith(f.text, at) && (best == null || f.text.length() > best.text.length())) best = f;
            for (Form f : d.readings) if (text.startsWith(f.text, at) && (best == null || f.text.length() > best.text.length())) best = f;
            int length = best != null ? best.text.length() : Character.charCount(text.codePointAt(at));
            out.add(new Piece(length, ItemId.of(best)));
            at += length;
        }
        return own(out);
    }

    @Implementation protected static long f195(long h, com.melnofen.akebimodel.swig.NativeRecordArray a) { return list(h).size(); }
    @Implementation protected static long f239(long h, com.melnofen.akebimodel.swig.NativeRecordArray a, int i) { return own(item(h, i)); }
    @Implementation protected static long f319(long h, com.melnofen.akebimodel.swig.NativeRecord r) { return ShadowAkebiEngineJNI.<Piece>get(h).length; }
    @Implementation protected static long f404(long h, com.melnofen.akebimodel.swig.NativeRecord r) { return own(ShadowAkebiEngineJNI.<Piece>get(h).item); }

    @Implementation protected static long f295(long h, com.melnofen.akebimodel.swig.ShapeList l) { return list(h).size(); }
    @Implementation protected static long f266(long h, com.melnofen.akebimodel.swig.ShapeList l, int i) { return own(item(h, i)); }
    @Implementation protected static long f337(long h, com.melnofen.akebimodel.swig.Outline o) { return own(new Entry(ShadowAkebiEngineJNI.<Hit>get(h).word)); }

    @Implementation protected static long f382(long h, com.melnofen.akebimodel.swig.StatsHandle s) { return list(h).size(); }
    @Implementation protected static long f318(long h, com.melnofen.akebimodel.swig.StatsHandle s, int i) { return ShadowAkebiEngineJNI.<Long>item(h, i); }

    @Implementation protected static long f223() { return own(new ArrayList<String>()); }
    @Implementation protected static void f321(long h, com.melnofen.akebimodel.swig.WordList l, String word) { ShadowAkebiEngineJNI.<String>list(h).add(word); }
    @Implementation protected static long f425(long h, com.melnofen.akebimodel.swig.WordList l) { return list(h).size(); }
    @Implementation protected static String f390(long h, com.melnofen.akebimodel.swig.WordList l, int i) { return item(h, i); }

    // ---------------------------------------------------------------------------------------------
    // Entries: NativeGraph getNode/getSlot/addNode/addRange, DictionaryHandle, Glyph (Kanji,
    // Segment), Bounds, CounterHandle, KanjiList, SegmentVector, DocumentList, DictionaryList

    private static Form form(List<Form> forms, long id) {
        return id >= 0 && id < forms.size() ? forms.get((int) id) : null;
    }

    /** NativeGraph.getNode(id): a writing by id. */
    @Implementation protected static long f401(long h, com.melnofen.akebimodel.swig.NativeGraph g, long id) { return own(form(ShadowAkebiEngineJNI.<Graph>get(h).d.writings, id)); }
    /** NativeGraph.getSlot(id): a reading by id. */
    @Implementation protected static long f210(long h, com.melnofen.akebimodel.swig.NativeGraph g, long id) { return own(form(ShadowAkebiEngineJNI.<Graph>get(h).d.readings, id)); }
    /** NativeGraph.addNode(id): the word entry with that id (closed when there is none). */
    @Implementation protected static long f363(long h, com.melnofen.akebimodel.swig.NativeGraph g, long id) { return own(new Entry(ShadowAkebiEngineJNI.<Graph>get(h).d.word(id))); }

    /** NativeGraph.addRange(tag, max): up to max word entries with a sense of that part of speech (the tag words list). */
    @Implementation
    protected static long f298(long h, com.melnofen.akebimodel.swig.NativeGraph g, long tag, long max) {
        List<Entry> out = new ArrayList<>();
        for (Word w : ShadowAkebiEngineJNI.<Graph>get(h).d.words) {
            boolean has = false;
            for (Sense s : w.senses) for (short p : s.pos) has |= p == tag;
            if (has && out.size() < max) out.add(new Entry(w));
        }
        return own(out);
    }

    @Implementation protected static long f12(long h, com.melnofen.akebimodel.swig.DictionaryList l) { return list(h).size(); }
    @Implementation protected static long f139(long h, com.melnofen.akebimodel.swig.DictionaryList l, int i) { return own(item(h, i)); }

    /** Kanji and Segment share the Glyph's object: the upcasts keep the handle. */
    @Implementation protected static long f155(long h) { return h; }
    @Implementation protected static long f438(long h) { return h; }

    @Implementation protected static String f347(long h, com.melnofen.akebimodel.swig.Glyph g) { return ShadowAkebiEngineJNI.<Form>get(h).text; }
    @Implementation protected static int f25(long h, com.melnofen.akebimodel.swig.Glyph g) { return ShadowAkebiEngineJNI.<Form>get(h).index; }
    /** Glyph.getDepth: the item's id. */
    @Implementation protected static int f116(long h, com.melnofen.akebimodel.swig.Glyph g) { return ShadowAkebiEngineJNI.<Form>get(h).id; }

    /** Glyph.getLength: the strokes of the item's kanji (kana count none). */
    @Implementation protected static int f27(long h, com.melnofen.akebimodel.swig.Glyph g) { return ShadowAkebiEngineJNI.<Form>get(h).strokes; }

    /** Glyph.getFlags: the tag mask (writing tags or reading tags). */
    @Implementation protected static short f413(long h, com.melnofen.akebimodel.swig.Glyph g) { return ShadowAkebiEngineJNI.<Form>get(h).mask; }
    /** Glyph.getParent: the word labels of the item. */
    @Implementation protected static long f364(long h, com.melnofen.akebimodel.swig.Glyph g) { return ref(ShadowAkebiEngineJNI.<Form>get(h).labels); }
    @Implementation protected static long f278(long h, com.melnofen.akebimodel.swig.Glyph g) { return own(ItemId.of(ShadowAkebiEngineJNI.<Form>get(h))); }

    /** Segment.fetchName: the writings the reading belongs to, one bit each. */
    @Implementation protected static int f353(long h, com.melnofen.akebimodel.swig.Segment s) { return ShadowAkebiEngineJNI.<Form>get(h).appliesTo; }

    /** Segment.fetchParent: the reading is restricted to some of the writings. */
    @Implementation
    protected static boolean f294(long h, com.melnofen.akebimodel.swig.Segment s) {
        Form f = get(h);
        return f.appliesTo != (1 << f.word.writings.size()) - 1;
    }

    @Implementation protected static boolean f283(long h, com.melnofen.akebimodel.swig.Bounds b) { return ShadowAkebiEngineJNI.<ItemId>get(h).valid; }
    /** Bounds.isEmpty: the item is a reading. */
    @Implementation protected static boolean f191(long h, com.melnofen.akebimodel.swig.Bounds b) { return ShadowAkebiEngineJNI.<ItemId>get(h).reading; }
    @Implementation protected static long f54(long h, com.melnofen.akebimodel.swig.Bounds b) { return ShadowAkebiEngineJNI.<ItemId>get(h).id; }

    @Implementation protected static short f242(long h, com.melnofen.akebimodel.swig.CounterHandle c) { return (short) ShadowAkebiEngineJNI.<short[]>get(h).length; }
    @Implementation protected static short f407(long h, com.melnofen.akebimodel.swig.CounterHandle c, long i) { return ShadowAkebiEngineJNI.<short[]>get(h)[(int) i]; }

    private static Word entryWord(long glyph) {
        return glyph == 0 ? null : ShadowAkebiEngineJNI.<Form>get(glyph).word;
    }

    /** DictionaryHandle.create(item): the entry of the item's word. */
    @Implementation protected static long f125(long h, com.melnofen.akebimodel.swig.Glyph g) { return own(new Entry(entryWord(h))); }
    @Implementation protected static long f217(long h, com.melnofen.akebimodel.swig.Glyph g, boolean vocab) { return own(new Entry(entryWord(h))); }

    @Implementation
    protected static long f16(long h, com.melnofen.akebimodel.swig.DictionaryHandle e) {
        Word w = ShadowAkebiEngineJNI.<Entry>get(h).word;
        return w == null ? 0 : w.id;
    }

    @Implementation protected static boolean f275(long h, com.melnofen.akebimodel.swig.DictionaryHandle e) { return ShadowAkebiEngineJNI.<Entry>get(h).word != null; }

    private static long wordPart(long h, int which) {
        Word w = ShadowAkebiEngineJNI.<Entry>get(h).word;
        if (w == null) return 0;
        return ref(which == 0 ? w.writings : which == 1 ? w.readings : w.senses);
    }

    /** DictionaryHandle.getTokenizer / getCursor / getSections: writings, readings, senses. */
    @Implementation protected static long f225(long h, com.melnofen.akebimodel.swig.DictionaryHandle e) { return wordPart(h, 0); }
    @Implementation protected static long f258(long h, com.melnofen.akebimodel.swig.DictionaryHandle e) { return wordPart(h, 1); }
    @Implementation protected static long f442(long h, com.melnofen.akebimodel.swig.DictionaryHandle e) { return wordPart(h, 2); }

    @Implementation protected static long f231(long h, com.melnofen.akebimodel.swig.KanjiList l) { return list(h).size(); }
    @Implementation protected static long f427(long h, com.melnofen.akebimodel.swig.KanjiList l, int i) { return own(item(h, i)); }
    @Implementation protected static long f420(long h, com.melnofen.akebimodel.swig.SegmentVector l) { return list(h).size(); }
    @Implementation protected static long f268(long h, com.melnofen.akebimodel.swig.SegmentVector l, int i) { return own(item(h, i)); }
    @Implementation protected static long f28(long h, com.melnofen.akebimodel.swig.DocumentList l) { return list(h).size(); }
    @Implementation protected static long f326(long h, com.melnofen.akebimodel.swig.DocumentList l, long i) { return own(item(h, i)); }

    // ---------------------------------------------------------------------------------------------
    // Senses: Document, SegmentList, NativeOptions, TextList, Text, PropertyArray, Property,
    // StringList

    private static Sense sense(long h) {
        return get(h);
    }

    private static List<XRef> xrefs(List<Form> forms) {
        List<XRef> out = new ArrayList<>();
        for (Form f : forms) out.add(new XRef(f));
        return out;
    }

    /** Document.getSections: antonyms. */
    @Implementation
    protected static long f279(long h, com.melnofen.akebimodel.swig.Document doc) {
        Sense s = sense(h);
        return part(s, "ant", () -> xrefs(s.antonyms));
    }

    /** Document.getSegments: cross references ("see also"). */
    @Implementation
    protected static long f73(long h, com.melnofen.akebimodel.swig.Document doc) {
        Sense s = sense(h);
        return part(s, "see", () -> xrefs(s.seeAlso));
    }

    /** Document.getIndex: the glosses. */
    @Implementation protected static long f250(long h, com.melnofen.akebimodel.swig.Document doc) { return ref(sense(h).glosses); }

    /**
     * Document.getReader: the sense's language sources (the word's foreign origin, shown as
     * "From English: ..."); the data file gives none.
     */
    @Implementation
    protected static long f160(long h, com.melnofen.akebimodel.swig.Document doc) {
        Sense s = sense(h);
        return part(s, "coverage", () -> new ArrayList<Coverage>());
    }

    /**
     * Document.getCounter: the writings and readings the sense is restricted to (readings after
     * the writings).
     */
    @Implementation
    protected static long f428(long h, com.melnofen.akebimodel.swig.Document doc) {
        Sense s = sense(h);
        return part(s, "restr", () -> {
            short[] ids = new short[s.restrictedTo.size()];
            for (int i = 0; i < ids.length; i++) ids[i] = (short) (int) s.restrictedTo.get(i);
            return ids;
        });
    }

    /** Document.getCounter2: the parts of speech. */
    @Implementation protected static long f345(long h, com.melnofen.akebimodel.swig.Document doc) { return ref(sense(h).pos); }
    /** Document.getStrings: the notes. */
    @Implementation protected static long f79(long h, com.melnofen.akebimodel.swig.Document doc) { return ref(sense(h).notes); }

    @Implementation protected static short f104(long h, com.melnofen.akebimodel.swig.SegmentList l) { return (short) list(h).size(); }
    @Implementation protected static long f361(long h, com.melnofen.akebimodel.swig.SegmentList l, long i) { return own(item(h, i)); }

    /** NativeOptions.getStatus: the sense of the target the reference points at. */
    @Implementation protected static int f334(long h, com.melnofen.akebimodel.swig.NativeOptions o) { return 0; }
    /** NativeOptions.isEnabled: the target is a reading. */
    @Implementation protected static boolean f18(long h, com.melnofen.akebimodel.swig.NativeOptions o) { return ShadowAkebiEngineJNI.<XRef>get(h).target.reading; }
    /** NativeOptions.getHandle: the target's id. */
    @Implementation protected static long f134(long h, com.melnofen.akebimodel.swig.NativeOptions o) { return ShadowAkebiEngineJNI.<XRef>get(h).target.id; }

    /** NativeOptions.getFlags: for a writing target, its first reading's index (-1 for a reading target). */
    @Implementation
    protected static int f232(long h, com.melnofen.akebimodel.swig.NativeOptions o) {
        Form t = ShadowAkebiEngineJNI.<XRef>get(h).target;
        if (t.reading) return -1;
        for (Form r : t.word.readings) if ((r.appliesTo & (1 << t.index)) != 0) return r.index;
        return -1;
    }

    @Implementation protected static long f441(long h, com.melnofen.akebimodel.swig.TextList l) { return list(h).size(); }
    @Implementation protected static long f179(long h, com.melnofen.akebimodel.swig.TextList l, int i) { return own(item(h, i)); }
    @Implementation protected static short f222(long h, com.melnofen.akebimodel.swig.Text t) { return (short) ShadowAkebiEngineJNI.<Gloss>get(h).lang; }
    @Implementation protected static String f53(long h, com.melnofen.akebimodel.swig.Text t) { return ShadowAkebiEngineJNI.<Gloss>get(h).text; }

    @Implementation protected static long f187(long h, com.melnofen.akebimodel.swig.PropertyArray l) { return list(h).size(); }
    @Implementation protected static long f57(long h, com.melnofen.akebimodel.swig.PropertyArray l, long i) { return own(item(h, i)); }
    @Implementation protected static short f227(long h, com.melnofen.akebimodel.swig.Property p) { return (short) ShadowAkebiEngineJNI.<Coverage>get(h).lang.id; }
    @Implementation protected static String f9(long h, com.melnofen.akebimodel.swig.Property p) { return ShadowAkebiEngineJNI.<Coverage>get(h).lang.name; }
    @Implementation protected static boolean f1(long h, com.melnofen.akebimodel.swig.Property p) { return true; }
    /** Property.getCoverage: kFull. */
    @Implementation protected static int f289(long h, com.melnofen.akebimodel.swig.Property p) { return 0; }

    @Implementation protected static long f152(long h, com.melnofen.akebimodel.swig.StringList l) { return list(h).size(); }
    @Implementation protected static String f130(long h, com.melnofen.akebimodel.swig.StringList l, int i) { return item(h, i); }

    // ---------------------------------------------------------------------------------------------
    // Kanji index: Document2, LayoutList, Label, LazyStringArray, Document3, NativeResult

    private static EngineData kidx(long h) {
        return ShadowAkebiEngineJNI.<KanjiIndex>get(h).d;
    }

    /** Document2.getLayouts: the radicals. */
    @Implementation protected static long f52(long h, com.melnofen.akebimodel.swig.Document2 d) { return ref(kidx(h).radicals); }
    /** Document2.getHeader: the names of the stroke order variations. */
    @Implementation protected static long f440(long h, com.melnofen.akebimodel.swig.Document2 d) { return ref(kidx(h).variations); }

    @Implementation protected static short f309(long h, com.melnofen.akebimodel.swig.LayoutList l) { return (short) list(h).size(); }
    @Implementation protected static long f311(long h, com.melnofen.akebimodel.swig.LayoutList l, long i) { return own(item(h, i)); }
    @Implementation protected static String f376(long h, com.melnofen.akebimodel.swig.Label l) { return ShadowAkebiEngineJNI.<EngineData.Radical>get(h).character; }
    @Implementation protected static short f157(long h, com.melnofen.akebimodel.swig.Label l) { return ShadowAkebiEngineJNI.<EngineData.Radical>get(h).strokes; }

    @Implementation protected static long f354(long h, com.melnofen.akebimodel.swig.LazyStringArray a) { return list(h).size(); }

    @Implementation protected static String f369(long h, com.melnofen.akebimodel.swig.LazyStringArray a, long i) { return item(h, i); }

    @Implementation
    protected static long f30(long h, com.melnofen.akebimodel.swig.Document2 d, String name) {
        EngineData data = kidx(h);
        int page = name == null ? -1 : data.pageIndex(name);
        return own(new Page(page < 0 ? null : data.pages.get(page), name));
    }

    @Implementation
    protected static long f173(long h, com.melnofen.akebimodel.swig.Document2 d, long index) {
        EngineData data = kidx(h);
        Kanji k = index >= 0 && index < data.pages.size() ? data.pages.get((int) index) : null;
        return own(new Page(k, k == null ? null : k.character));
    }

    @Implementation protected static long f89(long h, com.melnofen.akebimodel.swig.Document2 d) { return kidx(h).pages.size(); }
    /** Document2.indexOf: the page of a character; radicals have the first pages, in radical order. */
    @Implementation protected static int f123(long h, com.melnofen.akebimodel.swig.Document2 d, String name) { return name == null ? -1 : kidx(h).pageIndex(name); }

    @Implementation
    protected static int f143(long h, com.melnofen.akebimodel.swig.Document2 d, String name) {
        List<Kanji> pages = kidx(h).pages;
        for (int i = pages.size() - 1; i >= 0; i--) if (pages.get(i).character.equals(name)) return i;
        return -1;
    }

    private static boolean holdsAll(Kanji k, int[] radicals) {
        for (int r : radicals) {
            boolean found = false;
            for (int o : k.radicals) found |= o == r;
            if (!found) return false;
        }
        return true;
    }

    /** Document2.createView(radicals): the pages of the kanji holding all the radicals. */
    @Implementation
    protected static long f122(long h, com.melnofen.akebimodel.swig.Document2 d, long h2,
                               com.melnofen.akebimodel.swig.NativeSelector s) {
        int[] selected = ShadowAkebiEngineJNI.<IntSet>get(h2).values;
        List<Long> out = new ArrayList<>();
        for (Kanji k : kidx(h).pages) if (holdsAll(k, selected)) out.add((long) k.index);
        return own(out);
    }

    /**
     * Document2.convert(radicals): the radicals that some kanji holds together with the selection
     * (RadicalsView.setSelectionSet and CandidateAdapter keep only these selectable).
     */
    @Implementation
    protected static long f411(long h, com.melnofen.akebimodel.swig.Document2 d, long h2,
                               com.melnofen.akebimodel.swig.NativeSelector s) {
        EngineData data = kidx(h);
        int[] selected = ShadowAkebiEngineJNI.<IntSet>get(h2).values;
        List<Integer> allowed = new ArrayList<>();
        for (int r = 0; r < data.radicals.size(); r++) {
            int[] with = Arrays.copyOf(selected, selected.length + 1);
            with[selected.length] = r;
            boolean possible = false;
            for (Kanji k : data.pages) possible |= holdsAll(k, with);
            if (possible) allowed.add(r);
        }
        IntSet out = new IntSet();
        out.values = new int[allowed.size()];
        for (int i = 0; i < out.values.length; i++) out.values[i] = allowed.get(i);
        return own(out);
    }

    private static Kanji page(long h) {
        return ShadowAkebiEngineJNI.<Page>get(h).kanji;
    }

    /** Document3.isValid: the index has the page. */
    @Implementation protected static boolean f378(long h, com.melnofen.akebimodel.swig.Document3 p) { return page(h) != null; }
    /** Document3.isEmpty: read by RadicalsInfo as "the page has radicals", which it then lists. */
    @Implementation protected static boolean f154(long h, com.melnofen.akebimodel.swig.Document3 p) { return page(h) != null && page(h).radicals.length > 0; }
    /** Document3.isHidden: the page has stroke order data. */
    @Implementation protected static boolean f308(long h, com.melnofen.akebimodel.swig.Document3 p) { return page(h) != null && !page(h).paths.isEmpty(); }
    /** Document3.isLocked: the kanji has components. */
    @Implementation protected static boolean f72(long h, com.melnofen.akebimodel.swig.Document3 p) { return page(h) != null && page(h).components.length > 0; }
    @Implementation protected static String f117(long h, com.melnofen.akebimodel.swig.Document3 p) { return ShadowAkebiEngineJNI.<Page>get(h).name; }
    @Implementation protected static long f197(long h, com.melnofen.akebimodel.swig.Document3 p) { return ref(page(h)); }

    @Implementation
    protected static long f103(long h, com.melnofen.akebimodel.swig.Document3 p) {
        Kanji k = page(h);
        return k == null || k.paths.isEmpty() ? 0 : part(k, "strokes", () -> new Strokes(k));
    }

    @Implementation
    protected static long f182(long h, com.melnofen.akebimodel.swig.Document3 p) {
        Kanji k = page(h);
        return k == null ? 0 : part(k, "parts", () -> new Parts(k));
    }

    @Implementation
    protected static long f194(long h, com.melnofen.akebimodel.swig.Document3 p) {
        Kanji k = page(h);
        return k == null ? 0 : part(k, "radicals", () -> new KanjiRadicals(k));
    }

    /** NativeResult.getChild: the kanji's radicals. */
    @Implementation protected static long f67(long h, com.melnofen.akebimodel.swig.NativeResult r) { return ref(ShadowAkebiEngineJNI.<KanjiRadicals>get(h).set); }

    // ---------------------------------------------------------------------------------------------
    // Stroke order: Header, CurveList, Curve

    /** Header.getInfo: the drawings of the kanji (one). */
    @Implementation
    protected static long f370(long h, com.melnofen.akebimodel.swig.Header hd) {
        Strokes s = get(h);
        return part(s, "variations", () -> Collections.singletonList(s.kanji));
    }

    @Implementation protected static long f399(long h, com.melnofen.akebimodel.swig.CurveList l) { return list(h).size(); }
    @Implementation protected static long f71(long h, com.melnofen.akebimodel.swig.CurveList l, long i) { return own(new Curve(item(h, i))); }
    @Implementation protected static long f385(long h, com.melnofen.akebimodel.swig.Curve c) { return ShadowAkebiEngineJNI.<Curve>get(h).kinds.length; }
    @Implementation protected static int f171(long h, com.melnofen.akebimodel.swig.Curve c, long i) { return ShadowAkebiEngineJNI.<Curve>get(h).kinds[(int) i]; }
    @Implementation protected static int f288(long h, com.melnofen.akebimodel.swig.Curve c, long i) { return ShadowAkebiEngineJNI.<Curve>get(h).xs[(int) i]; }
    @Implementation protected static int f262(long h, com.melnofen.akebimodel.swig.Curve c, long i) { return ShadowAkebiEngineJNI.<Curve>get(h).ys[(int) i]; }

    // ---------------------------------------------------------------------------------------------
    // Decomposition: Metadata, MetricsList, Metrics

    /** Metadata.getHandle: the decompositions of the kanji (one, when it has components). */
    @Implementation
    protected static long f234(long h, com.melnofen.akebimodel.swig.Metadata m) {
        Parts p = get(h);
        return part(p, "variants", () -> p.kanji.components.length == 0
                ? Collections.<Variant>emptyList() : Collections.singletonList(new Variant(p.kanji.components)));
    }

    @Implementation protected static long f317(long h, com.melnofen.akebimodel.swig.MetricsList l) { return list(h).size(); }
    @Implementation protected static long f410(long h, com.melnofen.akebimodel.swig.MetricsList l, long i) { return own(item(h, i)); }
    @Implementation protected static long f257(long h, com.melnofen.akebimodel.swig.Metrics m) { return ShadowAkebiEngineJNI.<Variant>get(h).pages.length; }
    /** Metrics.getKerning(i): the page of component i. */
    @Implementation protected static int f383(long h, com.melnofen.akebimodel.swig.Metrics m, long i) { return ShadowAkebiEngineJNI.<Variant>get(h).pages[(int) i]; }
    /** Metrics.getAdvance(i): the decomposition of component i to expand with. */
    @Implementation protected static int f241(long h, com.melnofen.akebimodel.swig.Metrics m, long i) { return 0; }

    // ---------------------------------------------------------------------------------------------
    // Kanji data: Element and its lists

    private static Kanji kanji(long h) {
        return get(h);
    }

    @Implementation protected static boolean f418(long h, com.melnofen.akebimodel.swig.Element e) { return kanji(h).freq > 0; }
    @Implementation protected static int f358(long h, com.melnofen.akebimodel.swig.Element e) { return kanji(h).freq; }
    @Implementation protected static boolean f338(long h, com.melnofen.akebimodel.swig.Element e) { return kanji(h).grade > 0; }
    @Implementation protected static short f351(long h, com.melnofen.akebimodel.swig.Element e) { return (short) kanji(h).grade; }
    /** Element.isSelected / getOrder: the level of the old four-level JLPT. */
    @Implementation protected static boolean f207(long h, com.melnofen.akebimodel.swig.Element e) { return kanji(h).jlpt > 0; }
    @Implementation protected static short f344(long h, com.melnofen.akebimodel.swig.Element e) { return (short) Math.max(1, kanji(h).jlpt - 1); }
    /** Element.isBackground / getHeight: the N level of the JLPT. */
    @Implementation protected static boolean f339(long h, com.melnofen.akebimodel.swig.Element e) { return kanji(h).jlpt > 0; }
    @Implementation protected static short f17(long h, com.melnofen.akebimodel.swig.Element e) { return (short) kanji(h).jlpt; }
    @Implementation protected static boolean f377(long h, com.melnofen.akebimodel.swig.Element e) { return kanji(h).strokes > 0; }
    @Implementation protected static short f372(long h, com.melnofen.akebimodel.swig.Element e) { return (short) kanji(h).strokes; }

    /** Element.getLabel(kun): the kun readings, else the on readings, joined. */
    @Implementation
    protected static String f367(long h, com.melnofen.akebimodel.swig.Element e, boolean kun) {
        return String.join(", ", kun ? kanji(h).kun : kanji(h).on);
    }

    /** Element.getLabelAt(language): the meanings in that language, or null. */
    @Implementation protected static String f38(long h, com.melnofen.akebimodel.swig.Element e, int lang) { return kanji(h).meanings.get(lang); }

    /** Element.getFont: the readings and meanings (one layer). */
    @Implementation
    protected static long f162(long h, com.melnofen.akebimodel.swig.Element e) {
        Kanji k = kanji(h);
        return part(k, "layers", () -> {
            Layer layer = new Layer();
            for (Map.Entry<Integer, String> m : k.meanings.entrySet()) layer.meanings.add(new Text((short) (int) m.getKey(), m.getValue()));
            for (String r : k.on) layer.readings.add(new Reading(0, r));  // kOnyomiUnspecified
            for (String r : k.kun) layer.readings.add(new Reading(1, r)); // kKunyomi
            return Collections.singletonList(layer);
        });
    }

    @Implementation protected static long f313(long h, com.melnofen.akebimodel.swig.NativeLayerArray a) { return list(h).size(); }
    @Implementation protected static long f208(long h, com.melnofen.akebimodel.swig.NativeLayerArray a, long i) { return own(item(h, i)); }
    @Implementation protected static long f98(long h, com.melnofen.akebimodel.swig.NativeLayer l) { return ref(ShadowAkebiEngineJNI.<Layer>get(h).meanings); }
    @Implementation protected static long f198(long h, com.melnofen.akebimodel.swig.NativeLayer l) { return ref(ShadowAkebiEngineJNI.<Layer>get(h).readings); }
    @Implementation protected static long f164(long h, com.melnofen.akebimodel.swig.CachedTextArray a) { return list(h).size(); }
    @Implementation protected static long f265(long h, com.melnofen.akebimodel.swig.CachedTextArray a, long i) { return own(item(h, i)); }
    /** CachedText.readCode: the language of the meaning. */
    @Implementation protected static short f55(long h, com.melnofen.akebimodel.swig.CachedText t) { return ShadowAkebiEngineJNI.<Text>get(h).code; }
    @Implementation protected static String f183(long h, com.melnofen.akebimodel.swig.CachedText t) { return ShadowAkebiEngineJNI.<Text>get(h).text; }
    @Implementation protected static long f8(long h, com.melnofen.akebimodel.swig.GlyphList l) { return list(h).size(); }
    @Implementation protected static long f64(long h, com.melnofen.akebimodel.swig.GlyphList l, long i) { return own(item(h, i)); }
    @Implementation protected static int f270(long h, com.melnofen.akebimodel.swig.NativeDescriptor d) { return ShadowAkebiEngineJNI.<Reading>get(h).type; }
    @Implementation protected static String f374(long h, com.melnofen.akebimodel.swig.NativeDescriptor d) { return ShadowAkebiEngineJNI.<Reading>get(h).text; }

    /** Element.getMaterial: nanori. */
    @Implementation protected static long f151(long h, com.melnofen.akebimodel.swig.Element e) { return ref(kanji(h).nanori); }

    /** Element.getTexture: the names of the kanji's radicals. */
    @Implementation
    protected static long f332(long h, com.melnofen.akebimodel.swig.Element e) {
        Kanji k = kanji(h);
        return part(k, "radicalNames", () -> {
            List<String> names = new ArrayList<>();
            for (int r : k.radicals) names.add(k.owner.radicals.get(r).character);
            return names;
        });
    }

    /** Element.getRect / getBounds: the code point (CharacterSet.kUnicode, hex digits). */
    @Implementation protected static long f303(long h, com.melnofen.akebimodel.swig.Element e) { return own(Collections.singletonList(3)); }
    @Implementation protected static long f261(long h, com.melnofen.akebimodel.swig.Element e) { return own(Collections.singletonList(Integer.toHexString(kanji(h).character.codePointAt(0)))); }
    @Implementation protected static long f106(long h, com.melnofen.akebimodel.swig.CharacterSetList l) { return list(h).size(); }
    @Implementation protected static int f281(long h, com.melnofen.akebimodel.swig.CharacterSetList l, int i) { return ShadowAkebiEngineJNI.<Integer>item(h, i); }

    /** Element.getTag / getVec: dictionary references (the data file has none). */
    @Implementation protected static long f282(long h, com.melnofen.akebimodel.swig.Element e) { return own(new ArrayList<Integer>()); }
    @Implementation protected static long f107(long h, com.melnofen.akebimodel.swig.Element e) { return own(new ArrayList<String>()); }
    @Implementation protected static long f287(long h, com.melnofen.akebimodel.swig.KanjiIndexTypeList l) { return list(h).size(); }
    @Implementation protected static int f22(long h, com.melnofen.akebimodel.swig.KanjiIndexTypeList l, int i) { return ShadowAkebiEngineJNI.<Integer>item(h, i); }

    /** Element.getTransform / getShape: further code references (CharacterSet2.kUnicode, hex digits). */
    @Implementation protected static long f263(long h, com.melnofen.akebimodel.swig.Element e) { return own(Collections.singletonList(8)); }
    @Implementation protected static long f206(long h, com.melnofen.akebimodel.swig.Element e) { return own(Collections.singletonList(Integer.toHexString(kanji(h).character.codePointAt(0)))); }
    @Implementation protected static long f394(long h, com.melnofen.akebimodel.swig.CharacterSetArray l) { return list(h).size(); }
    @Implementation protected static int f78(long h, com.melnofen.akebimodel.swig.CharacterSetArray l, int i) { return ShadowAkebiEngineJNI.<Integer>item(h, i); }

    /** Element.getBrush / getPen: the classical radical number (ClassicMode.kClassical). */
    @Implementation
    protected static long f36(long h, com.melnofen.akebimodel.swig.Element e) {
        return own(kanji(h).classical > 0 ? Collections.singletonList(0) : new ArrayList<Integer>());
    }

    @Implementation
    protected static long f75(long h, com.melnofen.akebimodel.swig.Element e) {
        Kanji k = kanji(h);
        return own(k.classical > 0 ? Collections.singletonList(String.valueOf(k.classical)) : new ArrayList<String>());
    }

    @Implementation protected static long f327(long h, com.melnofen.akebimodel.swig.ContourList l) { return list(h).size(); }
    @Implementation protected static int f272(long h, com.melnofen.akebimodel.swig.ContourList l, int i) { return ShadowAkebiEngineJNI.<Integer>item(h, i); }

    /** Element.getStyle: query codes (the SKIP code). */
    @Implementation
    protected static long f387(long h, com.melnofen.akebimodel.swig.Element e) {
        Kanji k = kanji(h);
        return part(k, "codes", () -> k.skip == null ? Collections.<QueryCode>emptyList() : Collections.singletonList(new QueryCode(k.skip)));
    }

    @Implementation protected static long f156(long h, com.melnofen.akebimodel.swig.NativeMetadataArray a) { return list(h).size(); }
    @Implementation protected static long f246(long h, com.melnofen.akebimodel.swig.NativeMetadataArray a, long i) { return own(item(h, i)); }
    @Implementation protected static String f96(long h, com.melnofen.akebimodel.swig.NativeMetadata m) { return ShadowAkebiEngineJNI.<QueryCode>get(h).text; }
    /** NativeMetadata.getFirst: StrokeCountMode.kNone (the code is not a misclassification). */
    @Implementation protected static int f419(long h, com.melnofen.akebimodel.swig.NativeMetadata m) { return 0; }
    /** NativeMetadata.getSecond: SkipMode.kSkip. */
    @Implementation protected static int f221(long h, com.melnofen.akebimodel.swig.NativeMetadata m) { return 0; }

    @Implementation protected static long f271(long h, com.melnofen.akebimodel.swig.NameList l) { return list(h).size(); }
    @Implementation protected static String f312(long h, com.melnofen.akebimodel.swig.NameList l, long i) { return item(h, i); }

    // ---------------------------------------------------------------------------------------------
    // Handwriting: Query (the drawn strokes), LookupHandle (the recogniser)

    @Implementation protected static long f101() { return own(new Drawing()); }

    @Implementation
    protected static void f300(long h, com.melnofen.akebimodel.swig.Query q, long strokes) {
        Drawing d = get(h);
        d.strokes.clear();
        for (int i = 0; i < strokes; i++) d.strokes.add(new int[0][]);
    }

    @Implementation protected static long f248(long h, com.melnofen.akebimodel.swig.Query q) { return ShadowAkebiEngineJNI.<Drawing>get(h).strokes.size(); }

    /** Query.setRange(stroke, points). */
    @Implementation
    protected static void f342(long h, com.melnofen.akebimodel.swig.Query q, long stroke, long points) {
        ShadowAkebiEngineJNI.<Drawing>get(h).strokes.set((int) stroke, new int[(int) points][]);
    }

    /** Query.setWindow(stroke, point, x, y). */
    @Implementation
    protected static void f389(long h, com.melnofen.akebimodel.swig.Query q, long stroke, long point, int x, int y) {
        ShadowAkebiEngineJNI.<Drawing>get(h).strokes.get((int) stroke)[(int) point] = new int[] { x, y };
    }

    /**
     * LookupHandle.lookup(drawing, count): up to count kanji, best first, as one string. A kanji is
     * a candidate when its stroke count is within two of the drawing's; candidates are ranked by the
     * difference in stroke count, then by how far the start and end points of the strokes lie from
     * the kanji's (both scaled to the grid of the stroke data).
     */
    @Implementation
    protected static String f243(long h, com.melnofen.akebimodel.swig.LookupHandle l, long h2,
                                 com.melnofen.akebimodel.swig.Query q, long count) {
        EngineData d = ShadowAkebiEngineJNI.<Recognizer>get(h).d;
        List<float[]> drawn = ends(ShadowAkebiEngineJNI.<Drawing>get(h2));
        if (drawn.isEmpty()) return "";
        List<Object[]> scored = new ArrayList<>();
        for (Kanji k : d.kanji) {
            if (k.paths.isEmpty() || Math.abs(k.paths.size() - drawn.size()) > 2) continue;
            List<float[]> model = new ArrayList<>();
            for (List<Command> path : k.paths) {
                Command first = path.get(0), last = path.get(path.size() - 1);
                model.add(new float[] { first.xs[0] / 100f, first.ys[0] / 100f,
                        last.xs[last.xs.length - 1] / 100f, last.ys[last.ys.length - 1] / 100f });
            }
            double score = 1000.0 * Math.abs(model.size() - drawn.size());
            for (int i = 0; i < Math.min(model.size(), drawn.size()); i++) {
                float[] a = model.get(i), b = drawn.get(i);
                score += Math.hypot(a[0] - b[0], a[1] - b[1]) + Math.hypot(a[2] - b[2], a[3] - b[3]);
            }
            scored.add(new Object[] { score, k.character });
        }
        scored.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < scored.size() && i < count; i++) out.append((String) scored.get(i)[1]);
        return out.toString();
    }

    /** Start and end points of each drawn stroke, scaled into the 109 x 109 grid. */
    private static List<float[]> ends(Drawing drawing) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        List<int[][]> strokes = new ArrayList<>();
        for (int[][] s : drawing.strokes) {
            if (s.length == 0 || s[0] == null || s[s.length - 1] == null) continue;
            strokes.add(s);
            for (int[] p : s) {
                if (p == null) continue;
                minX = Math.min(minX, p[0]); maxX = Math.max(maxX, p[0]);
                minY = Math.min(minY, p[1]); maxY = Math.max(maxY, p[1]);
            }
        }
        List<float[]> out = new ArrayList<>();
        if (strokes.isEmpty()) return out;
        float size = Math.max(1, Math.max(maxX - minX, maxY - minY));
        float scale = 90f / size;
        float offX = (109 - (maxX - minX) * scale) / 2, offY = (109 - (maxY - minY) * scale) / 2;
        for (int[][] s : strokes) {
            int[] a = s[0], b = s[s.length - 1];
            out.add(new float[] { (a[0] - minX) * scale + offX, (a[1] - minY) * scale + offY,
                    (b[0] - minX) * scale + offX, (b[1] - minY) * scale + offY });
        }
        return out;
    }

    // ---------------------------------------------------------------------------------------------
    // Example sentences: Layout2, Renderer, ChunkArray, Stroke, SegmentArray, Query2, ElementList,
    // CachedString, NodeArray, Timing

    @Implementation protected static long f224() { return own(new ExampleQuery()); }
    @Implementation protected static void f328(long h, com.melnofen.akebimodel.swig.Layout2 l, long capacity) { ShadowAkebiEngineJNI.<ExampleQuery>get(h).capacity = capacity; }

    /** Layout2.setBounds(item): the sentences must use the item's word. */
    @Implementation
    protected static void f237(long h, com.melnofen.akebimodel.swig.Layout2 l, long h2, com.melnofen.akebimodel.swig.Bounds b) {
        if (h2 != 0) ShadowAkebiEngineJNI.<ExampleQuery>get(h).items.add(get(h2));
    }

    private static Word wordOf(EngineData d, ItemId item) {
        if (!item.valid) return null;
        Form f = form(item.reading ? d.readings : d.writings, item.id);
        return f == null ? null : f.word;
    }

    private static List<Sentence> sentences(EngineData d, ExampleQuery q, long max) {
        List<Sentence> out = new ArrayList<>();
        for (Example e : d.examples) {
            boolean uses = false;
            for (ItemId item : q.items) {
                Word w = wordOf(d, item);
                for (Form t : e.tokens) uses |= w != null && t.word == w;
            }
            if (uses && (max < 0 || out.size() < max)) out.add(new Sentence(e));
        }
        return out;
    }

    /** Renderer.createPath(query): the sentences using the query's words. */
    @Implementation
    protected static long f93(long h, com.melnofen.akebimodel.swig.Renderer r, long h2, com.melnofen.akebimodel.swig.Layout2 l) {
        ExampleQuery q = get(h2);
        return own(sentences(ShadowAkebiEngineJNI.<ExampleIndex>get(h).d, q, q.capacity > 0 ? q.capacity : -1));
    }

    @Implementation
    protected static long f42(long h, com.melnofen.akebimodel.swig.Renderer r, long h2, com.melnofen.akebimodel.swig.Layout2 l, long count) {
        return own(sentences(ShadowAkebiEngineJNI.<ExampleIndex>get(h).d, get(h2), count));
    }

    /**
     * Renderer.render(sentences, query, count, pin): the sentences grouped by the dictionary word
     * that follows the query's word in them; sentences where none follows form the last group.
     */
    @Implementation
    protected static long f236(long h, com.melnofen.akebimodel.swig.Renderer r, long h2, com.melnofen.akebimodel.swig.ChunkArray c,
                               long h3, com.melnofen.akebimodel.swig.Layout2 l, long count, long pin) {
        EngineData d = ShadowAkebiEngineJNI.<ExampleIndex>get(h).d;
        List<Sentence> sentences = list(h2);
        ExampleQuery q = get(h3);
        Map<Form, Group> groups = new LinkedHashMap<>();
        Group rest = new Group(null);
        for (int i = 0; i < sentences.size(); i++) {
            Example e = sentences.get(i).example;
            Form following = null;
            for (int t = 0; t + 1 < e.tokens.size(); t++) {
                for (ItemId item : q.items) {
                    Word w = wordOf(d, item);
                    if (w != null && e.tokens.get(t).word == w && e.spans.get(t)[1] == e.spans.get(t + 1)[0]) following = e.tokens.get(t + 1);
                }
            }
            Group g = following == null ? rest : groups.computeIfAbsent(following, Group::new);
            g.indices.add(i);
        }
        List<Group> out = new ArrayList<>(groups.values());
        if (!rest.indices.isEmpty()) out.add(rest);
        if (count >= 0 && out.size() > count) out = new ArrayList<>(out.subList(0, (int) count));
        return own(out);
    }

    @Implementation protected static long f274(long h, com.melnofen.akebimodel.swig.ChunkArray a) { return list(h).size(); }
    @Implementation protected static long f26(long h, com.melnofen.akebimodel.swig.ChunkArray a, int i) { return own(item(h, i)); }

    /** Stroke.getStart: the Japanese sentence (one part). */
    @Implementation
    protected static long f124(long h, com.melnofen.akebimodel.swig.Stroke s) {
        Example e = ShadowAkebiEngineJNI.<Sentence>get(h).example;
        return part(e, "text", () -> Collections.singletonList(new SentenceText(e)));
    }

    /** Stroke.getEnd: the translations. */
    @Implementation
    protected static long f94(long h, com.melnofen.akebimodel.swig.Stroke s) {
        Example e = ShadowAkebiEngineJNI.<Sentence>get(h).example;
        return part(e, "translations", () -> {
            List<Translation> out = new ArrayList<>();
            for (Gloss g : e.translations) out.add(new Translation(g));
            return out;
        });
    }

    @Implementation protected static long f359(long h, com.melnofen.akebimodel.swig.SegmentArray a) { return list(h).size(); }
    @Implementation protected static long f384(long h, com.melnofen.akebimodel.swig.SegmentArray a, long i) { return own(item(h, i)); }
    @Implementation protected static long f277(long h, com.melnofen.akebimodel.swig.ElementList a) { return list(h).size(); }
    @Implementation protected static long f41(long h, com.melnofen.akebimodel.swig.ElementList a, int i) { return own(item(h, i)); }
    @Implementation protected static short f388(long h, com.melnofen.akebimodel.swig.CachedString s) { return (short) ShadowAkebiEngineJNI.<Translation>get(h).gloss.lang; }
    @Implementation protected static String f114(long h, com.melnofen.akebimodel.swig.CachedString s) { return ShadowAkebiEngineJNI.<Translation>get(h).gloss.text; }

    /** The parts of a sentence: the marked words and the plain text between them. */
    private static List<Object[]> pieces(Example e) {
        List<Object[]> out = new ArrayList<>();
        int at = 0;
        for (int i = 0; i < e.spans.size(); i++) {
            int[] span = e.spans.get(i);
            if (span[0] > at) out.add(new Object[] { e.text.substring(at, span[0]), null });
            out.add(new Object[] { e.text.substring(span[0], span[1]), e.tokens.get(i) });
            at = span[1];
        }
        if (at < e.text.length()) out.add(new Object[] { e.text.substring(at), null });
        return out;
    }

    private static Object[] piece(long h, long i) {
        return pieces(ShadowAkebiEngineJNI.<SentenceText>get(h).example).get((int) i);
    }

    @Implementation protected static long f43(long h, com.melnofen.akebimodel.swig.Query2 q) { return pieces(ShadowAkebiEngineJNI.<SentenceText>get(h).example).size(); }
    /** Query2.isSetAt: the part is plain text. */
    @Implementation protected static boolean f142(long h, com.melnofen.akebimodel.swig.Query2 q, long i) { return piece(h, i)[1] == null; }
    /** Query2.hasAt: the part is a reading. */
    @Implementation protected static boolean f111(long h, com.melnofen.akebimodel.swig.Query2 q, long i) { return piece(h, i)[1] != null && ((Form) piece(h, i)[1]).reading; }
    @Implementation protected static long f19(long h, com.melnofen.akebimodel.swig.Query2 q, long i) { return piece(h, i)[1] == null ? 0 : ((Form) piece(h, i)[1]).id; }
    /** Query2.countAt: the sense the part is used in (-1: not known). */
    @Implementation protected static int f253(long h, com.melnofen.akebimodel.swig.Query2 q, long i) { return -1; }
    @Implementation protected static String f34(long h, com.melnofen.akebimodel.swig.Query2 q, long h2, com.melnofen.akebimodel.swig.NativeGraph g, long i) { return (String) piece(h, i)[0]; }
    @Implementation protected static String f119(long h, com.melnofen.akebimodel.swig.Query2 q, long h2, com.melnofen.akebimodel.swig.NativeGraph g) { return ShadowAkebiEngineJNI.<SentenceText>get(h).example.text; }

    @Implementation protected static long f62(long h, com.melnofen.akebimodel.swig.NodeArray a) { return list(h).size(); }
    @Implementation protected static long f216(long h, com.melnofen.akebimodel.swig.NodeArray a, int i) { return own(item(h, i)); }
    /** Timing.isReversed: the group has a following word. */
    @Implementation protected static boolean f166(long h, com.melnofen.akebimodel.swig.Timing t) { return ShadowAkebiEngineJNI.<Group>get(h).following != null; }
    /** Timing.isInfinite: the following word is a reading. */
    @Implementation protected static boolean f159(long h, com.melnofen.akebimodel.swig.Timing t) { Form f = ShadowAkebiEngineJNI.<Group>get(h).following; return f != null && f.reading; }
    /** Timing.getDuration: the following word's id. */
    @Implementation protected static long f127(long h, com.melnofen.akebimodel.swig.Timing t) { Form f = ShadowAkebiEngineJNI.<Group>get(h).following; return f == null ? -1 : f.id; }
    /** Timing.getEndTime / getDelay: the number of sentences in the group. */
    @Implementation protected static long f267(long h, com.melnofen.akebimodel.swig.Timing t) { return ShadowAkebiEngineJNI.<Group>get(h).indices.size(); }
    @Implementation protected static long f65(long h, com.melnofen.akebimodel.swig.Timing t) { return ShadowAkebiEngineJNI.<Group>get(h).indices.size(); }
    /** Timing.interpolate(k): the position of the group's k-th sentence among all of them. */
    @Implementation protected static long f433(long h, com.melnofen.akebimodel.swig.Timing t, long k) { return ShadowAkebiEngineJNI.<Group>get(h).indices.get((int) k); }

    // ---------------------------------------------------------------------------------------------
    // Legacy tag set: ItemHandle

    /** ItemHandle.getRecord(i): the i-th writing of the dictionary. */
    @Implementation
    protected static long f417(long h, com.melnofen.akebimodel.swig.ItemHandle i, int which) {
        return own(ItemId.of(form(ShadowAkebiEngineJNI.<TagSet>get(h).d.writings, which)));
    }

    // ---------------------------------------------------------------------------------------------
    // Frees: the delete/release functions of the proxies that own their objects

    @Implementation protected static void f2(long h) { free(h); }
    @Implementation protected static void f5(long h) { free(h); }
    @Implementation protected static void f7(long h) { free(h); }
    @Implementation protected static void f10(long h) { free(h); }
    @Implementation protected static void f14(long h) { free(h); }
    @Implementation protected static void f21(long h) { free(h); }
    @Implementation protected static void f29(long h) { free(h); }
    @Implementation protected static void f31(long h) { free(h); }
    @Implementation protected static void f48(long h) { free(h); }
    @Implementation protected static void f50(long h) { free(h); }
    @Implementation protected static void f61(long h) { free(h); }
    @Implementation protected static void f63(long h) { free(h); }
    @Implementation protected static void f70(long h) { free(h); }
    @Implementation protected static void f81(long h) { free(h); }
    @Implementation protected static void f84(long h) { free(h); }
    @Implementation protected static void f88(long h) { free(h); }
    @Implementation protected static void f92(long h) { free(h); }
    @Implementation protected static void f95(long h) { free(h); }
    @Implementation protected static void f99(long h) { free(h); }
    @Implementation protected static void f100(long h) { free(h); }
    @Implementation protected static void f105(long h) { free(h); }
    @Implementation protected static void f110(long h) { free(h); }
    @Implementation protected static void f120(long h) { free(h); }
    @Implementation protected static void f129(long h) { free(h); }
    @Implementation protected static void f132(long h) { free(h); }
    @Implementation protected static void f133(long h) { free(h); }
    @Implementation protected static void f138(long h) { free(h); }
    @Implementation protected static void f141(long h) { free(h); }
    @Implementation protected static void f145(long h) { free(h); }
    @Implementation protected static void f146(long h) { free(h); }
    @Implementation protected static void f147(long h) { free(h); }
    @Implementation protected static void f149(long h) { free(h); }
    @Implementation protected static void f150(long h) { free(h); }
    @Implementation protected static void f161(long h) { free(h); }
    @Implementation protected static void f167(long h) { free(h); }
    @Implementation protected static void f170(long h) { free(h); }
    @Implementation protected static void f176(long h) { free(h); }
    @Implementation protected static void f181(long h) { free(h); }
    @Implementation protected static void f186(long h) { free(h); }
    @Implementation protected static void f204(long h) { free(h); }
    @Implementation protected static void f209(long h) { free(h); }
    @Implementation protected static void f220(long h) { free(h); }
    @Implementation protected static void f244(long h) { free(h); }
    @Implementation protected static void f245(long h) { free(h); }
    @Implementation protected static void f249(long h) { free(h); }
    @Implementation protected static void f256(long h) { free(h); }
    @Implementation protected static void f260(long h) { free(h); }
    @Implementation protected static void f276(long h) { free(h); }
    @Implementation protected static void f280(long h) { free(h); }
    @Implementation protected static void f290(long h) { free(h); }
    @Implementation protected static void f292(long h) { free(h); }
    @Implementation protected static void f293(long h) { free(h); }
    @Implementation protected static void f304(long h) { free(h); }
    @Implementation protected static void f307(long h) { free(h); }
    @Implementation protected static void f310(long h) { free(h); }
    @Implementation protected static void f320(long h) { free(h); }
    @Implementation protected static void f322(long h) { free(h); }
    @Implementation protected static void f323(long h) { free(h); }
    @Implementation protected static void f333(long h) { free(h); }
    @Implementation protected static void f335(long h) { free(h); }
    @Implementation protected static void f336(long h) { free(h); }
    @Implementation protected static void f341(long h) { free(h); }
    @Implementation protected static void f362(long h) { free(h); }
    @Implementation protected static void f373(long h) { free(h); }
    @Implementation protected static void f375(long h) { free(h); }
    @Implementation protected static void f380(long h) { free(h); }
    @Implementation protected static void f391(long h) { free(h); }
    @Implementation protected static void f393(long h) { free(h); }
    @Implementation protected static void f395(long h) { free(h); }
    @Implementation protected static void f398(long h) { free(h); }
    @Implementation protected static void f402(long h) { free(h); }
    @Implementation protected static void f405(long h) { free(h); }
    @Implementation protected static void f406(long h) { free(h); }
    @Implementation protected static void f408(long h) { free(h); }
    @Implementation protected static void f421(long h) { free(h); }
    @Implementation protected static void f431(long h) { free(h); }
    @Implementation protected static void f432(long h) { free(h); }
    @Implementation protected static void f435(long h) { free(h); }
    @Implementation protected static void f439(long h) { free(h); }
    @Implementation protected static void f444(long h) { free(h); }
}
