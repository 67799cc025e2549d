package stubs.engine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the data file of the native AkebiEngine library: the model of the small dictionary
 * that {@link ShadowAkebiEngineJNI} answers from, and the parser of its plain text format.
 *
 * <p>Format (UTF-8): the first line is exactly {@value #MAGIC}. Then one item per line, fields
 * separated by {@code |} and trimmed; blank lines and lines starting with {@code #} are skipped.
 * <pre>
 * lang | code | name | label | short label | group (1 or 2)
 * dataset | name                       (JMDictWord, Tatoeba, KanjiDict)
 * pos | tag | description              (parts of speech)
 * label | tag | description            (word labels, e.g. common word)
 * ktag | tag | description             (writing tags)
 * rtag | tag | description             (reading tags)
 * variation | name                   (names of stroke order variations, by position)
 * radical | character | stroke count   (in stroke count order)
 * word | id
 *   writing | text [| tags=t1,t2]
 *   reading | text [| restr=writing1,writing2] [| tags=t1,t2]
 *   sense | pos1,pos2 [| restr=writing or reading,...]
 *   gloss | lang | text                (belongs to the last sense)
 *   note | text                        (belongs to the last sense)
 *   see | writing or reading           (cross reference of the last sense)
 *   ant | writing or reading           (antonym of the last sense)
 * end
 * kanji | character
 *   on | reading | ...       kun | reading | ...       nanori | reading | ...
 *   meaning | lang | text    strokes | n    radicals | r1 | r2 ...
 *   grade | n    jlpt | n    freq | n    skip | code    classical | n
 *   stroke | path            (one per stroke: M x,y, L x,y, C x1,y1 x2,y2 x3,y3, S x2,y2 x3,y3;
 *                             units of a 109 x 109 grid)
 * end
 * example
 *   text | sentence with [surface] or [surface|dictionary form] words
 *   trans | lang | text
 * end
 * </pre>
 * Anything else (an unknown keyword, a missing field, a bad number, a tag, language or radical not
 * declared before its use, a stroke count that differs from the paths) makes the file invalid.
 */
public final class EngineData {
    public static final String MAGIC = "ENGINE-STANDIN-DATA 1";

    public static final class Lang {
        public String code, name, label, shortLabel;
        public int group, id;
    }

    public static final class Tag {
        public final String name, description;
        Tag(String name, String description) { this.name = name; this.description = description; }
    }

    /** A writing (kind KANJI) or a reading (kind READING) of a word. */
    public static final class Form {
        public Word word;
        public boolean reading;
        public int index;      // within the word's writings or readings
        public int id;         // global, per kind
        public String text;
        public short mask;     // bits of ktag (writing) or rtag (reading) positions
        public short[] labels = new short[0];  // positions in the label table
        public int appliesTo;  // reading only: bit i set when it belongs to writing i
        public int strokes;    // strokes of the kanji in the text
    }

    public static final class Gloss {
        public final int lang;
        public final String text;
        Gloss(int lang, String text) { this.lang = lang; this.text = text; }
    }

    public static final class Sense {
        public Word word;
        public int index;
        public short[] pos = new short[0];
        public final List<Gloss> glosses = new ArrayList<>();
        public final List<String> notes = new ArrayList<>();
        public final List<Integer> restrictedTo = new ArrayList<>(); // writing index, or writings+reading index
        public final List<Form> seeAlso = new ArrayList<>(), antonyms = new ArrayList<>();
        final List<String> pendingSee = new ArrayList<>(), pendingAnt = new ArrayList<>();
    }

    public static final class Word {
        public EngineData owner;
        public long id;
        public final List<Form> writings = new ArrayList<>();
        public final List<Form> readings = new ArrayList<>();
        public final List<Sense> senses = new ArrayList<>();
    }

    /** One stroke-order command: kind 0 move, 1 smooth, 2 cubic; points in hundredths. */
    public static final class Command {
        public final int kind;
        public final int[] xs, ys;
        Command(int kind, int[] xs, int[] ys) { this.kind = kind; this.xs = xs; this.ys = ys; }
    }

    public static final class Kanji {
        public EngineData owner;
        public int index;
        public String character;
        public final List<String> on = new ArrayList<>(), kun = new ArrayList<>(), nanori = new ArrayList<>();
        public final Map<Integer, String> meanings = new LinkedHashMap<>();
        public int strokes, grade, jlpt, freq, classical;
        public String skip;
        public int[] radicals = new int[0];
        public final List<List<Command>> paths = new ArrayList<>();
        /** Pages of the components (radicals other than the kanji itself). */
        public int[] components = new int[0];
    }

    public static final class Radical {
        public final String character;
        public final short strokes;
        Radical(String character, short strokes) { this.character = character; this.strokes = strokes; }
    }

    /** An example sentence: its text, the words in it and its translations. */
    public static final class Example {
        public String text;
        public final List<int[]> spans = new ArrayList<>();   // {start, end} in text
        public final List<Form> tokens = new ArrayList<>();   // the writing or reading each span names
        public final List<Gloss> translations = new ArrayList<>();
    }

    public final List<Lang> langs = new ArrayList<>();
    public final List<String> datasets = new ArrayList<>();
    public final List<Tag> pos = new ArrayList<>(), labels = new ArrayList<>(), ktags = new ArrayList<>(), rtags = new ArrayList<>();
    public final List<String> variations = new ArrayList<>();
    public final List<Radical> radicals = new ArrayList<>();
    public final List<Word> words = new ArrayList<>();
    public final List<Form> writings = new ArrayList<>(), readings = new ArrayList<>();
    public final List<Kanji> kanji = new ArrayList<>();
    public final List<Example> examples = new ArrayList<>();
    /** The kanji index: one page per radical (in radical order), then the other kanji. */
    public final List<Kanji> pages = new ArrayList<>();

    public static EngineData parse(File file) throws IOException {
        return parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** @throws IllegalArgumentException when the text is not a well-formed file of this format */
    public static EngineData parse(String content) {
        EngineData data = new EngineData();
        new Parser(data, content).run();
        return data;
    }

    public Lang lang(String code) {
        for (Lang l : langs) if (l.code.equals(code)) return l;
        return null;
    }

    public Word word(long id) {
        for (Word w : words) if (w.id == id) return w;
        return null;
    }

    public Kanji kanji(String character) {
        for (Kanji k : kanji) if (k.character.equals(character)) return k;
        return null;
    }

    Kanji kanjiOrRadicalPage(String character) {
        for (Kanji k : pages) if (k.character.equals(character)) return k;
        return null;
    }

    public int pageIndex(String character) {
        for (int i = 0; i < pages.size(); i++) if (pages.get(i).character.equals(character)) return i;
        return -1;
    }

    public int radicalIndex(String character) {
        for (int i = 0; i < radicals.size(); i++) if (radicals.get(i).character.equals(character)) return i;
        return -1;
    }

    private static final class Parser {
        private final EngineData d;
        private final String[] lines;
        private int at;

        Parser(EngineData d, String content) {
            this.d = d;
            if (content.startsWith("\uFEFF")) content = content.substring(1);
            this.lines = content.split("\r?\n", -1);
        }

        private IllegalArgumentException fail(String why) {
            return new IllegalArgumentException("line " + at + ": " + why);
        }

        private String[] next() {
            while (at < lines.length) {
                String line = lines[at++].trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|", -1);
                for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
                for (String s : f) if (s.isEmpty()) throw fail("empty field");
                return f;
            }
            return null;
        }

        private void count(String[] f, int min, int max) {
            if (f.length < min || f.length > max) throw fail("wrong number of fields for " + f[0]);
        }

        private int number(String s) {
            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException e) {
                throw fail("not a number: " + s);
            }
        }

        void run() {
            if (lines.length == 0 || !lines[0].replace("\uFEFF", "").trim().equals(MAGIC)) throw fail("missing header");
            at = 1;
            String[] f;
            while ((f = next()) != null) {
                switch (f[0]) {
                    case "lang": {
                        count(f, 6, 6);
                        Lang l = new Lang();
                        l.code = f[1]; l.name = f[2]; l.label = f[3]; l.shortLabel = f[4]; l.group = number(f[5]);
                        if (l.group != 1 && l.group != 2) throw fail("group must be 1 or 2");
                        if (d.lang(l.code) != null) throw fail("duplicate language");
                        l.id = d.langs.size();
                        d.langs.add(l);
                        break;
                    }
                    case "dataset": count(f, 2, 2); d.datasets.add(f[1]); break;
                    case "pos": count(f, 3, 3); d.pos.add(new Tag(f[1], f[2])); break;
                    case "label": count(f, 3, 3); d.labels.add(new Tag(f[1], f[2])); break;
                    case "ktag": count(f, 3, 3); d.ktags.add(new Tag(f[1], f[2])); break;
                    case "rtag": count(f, 3, 3); d.rtags.add(new Tag(f[1], f[2])); break;
                    case "variation": count(f, 2, 2); d.variations.add(f[1]); break;
                    case "radical": count(f, 3, 3); d.radicals.add(new Radical(f[1], (short) number(f[2]))); break;
                    case "word": count(f, 2, 2); word(number(f[1])); break;
                    case "kanji": count(f, 2, 2); kanji(f[1]); break;
                    case "example": count(f, 1, 1); example(); break;
                    default: throw fail("unknown keyword " + f[0]);
                }
            }
            // Langs of the first group come first: their positions are the engine's group indices.
            List<Lang> ordered = new ArrayList<>();
            for (Lang l : d.langs) if (l.group == 1) ordered.add(l);
            for (Lang l : d.langs) if (l.group == 2) ordered.add(l);
            if (!ordered.equals(d.langs)) throw fail("languages of group 1 must come first");
            if (d.langs.isEmpty() || d.words.isEmpty()) throw fail("no languages or no words");
            for (Word w : d.words) {
                for (Sense s : w.senses) {
                    for (String t : s.pendingSee) s.seeAlso.add(anyForm(t));
                    for (String t : s.pendingAnt) s.antonyms.add(anyForm(t));
                }
            }
            buildPages();
            for (List<Form> forms : Arrays.asList(d.writings, d.readings)) {
                for (Form form : forms) {
                    for (int cp : form.text.codePoints().toArray()) {
                        Kanji k = d.kanji(new String(Character.toChars(cp)));
                        if (k != null) form.strokes += k.strokes;
                    }
                }
            }
        }

        private Form anyForm(String text) {
            for (Form x : d.writings) if (x.text.equals(text)) return x;
            for (Form x : d.readings) if (x.text.equals(text)) return x;
            throw fail("cross reference to a word not in the dictionary: " + text);
        }

        private void buildPages() {
            for (int r = 0; r < d.radicals.size(); r++) {
                Radical radical = d.radicals.get(r);
                Kanji k = d.kanji(radical.character);
                if (k == null) {
                    k = new Kanji();
                    k.owner = d;
                    k.character = radical.character;
                    k.strokes = radical.strokes;
                    k.radicals = new int[] { r };
                }
                d.pages.add(k);
            }
            for (Kanji k : d.kanji) if (!d.pages.contains(k)) d.pages.add(k);
            for (int i = 0; i < d.pages.size(); i++) d.pages.get(i).index = i;
            for (Kanji k : d.pages) {
                List<Integer> parts = new ArrayList<>();
                for (int r : k.radicals) {
                    int page = d.pages.indexOf(d.kanjiOrRadicalPage(d.radicals.get(r).character));
                    if (page >= 0 && page != k.index) parts.add(page);
                }
                k.components = new int[parts.size()];
                for (int i = 0; i < parts.size(); i++) k.components[i] = parts.get(i);
            }
        }

        private int tagIndex(List<Tag> tags, String name) {
            for (int i = 0; i < tags.size(); i++) if (tags.get(i).name.equals(name)) return i;
            return -1;
        }

        private void formTags(Form form, String list) {
            List<Short> labels = new ArrayList<>();
            for (String t : list.split(",")) {
                t = t.trim();
                int label = tagIndex(d.labels, t);
                int own = tagIndex(form.reading ? d.rtags : d.ktags, t);
                if (label >= 0) labels.add((short) label);
                else if (own >= 0 && own < 16) form.mask |= (short) (1 << own);
                else throw fail("unknown tag " + t);
            }
            form.labels = new short[labels.size()];
            for (int i = 0; i < labels.size(); i++) form.labels[i] = labels.get(i);
        }

        private int findForm(Word w, String text) {
            for (Form x : w.writings) if (x.text.equals(text)) return x.index;
            for (Form x : w.readings) if (x.text.equals(text)) return w.writings.size() + x.index;
            throw fail("no writing or reading " + text);
        }

        private void word(int id) {
            if (d.word(id) != null) throw fail("duplicate word id");
            Word w = new Word();
            w.owner = d;
            w.id = id;
            String[] f;
            Sense sense = null;
            while (true) {
                f = next();
                if (f == null) throw fail("word block without end");
                if (f[0].equals("end")) break;
                switch (f[0]) {
                    case "writing":
                    case "reading": {
                        count(f, 2, 4);
                        Form form = new Form();
                        form.word = w;
                        form.reading = f[0].equals("reading");
                        if (!form.reading && !w.readings.isEmpty()) throw fail("writings must come before readings");
                        if (sense != null) throw fail("forms must come before senses");
                        form.text = f[1];
                        List<Form> own = form.reading ? w.readings : w.writings;
                        List<Form> all = form.reading ? d.readings : d.writings;
                        form.index = own.size();
                        form.id = all.size();
                        form.appliesTo = (1 << w.writings.size()) - 1;
                        for (int i = 2; i < f.length; i++) {
                            if (f[i].startsWith("tags=")) formTags(form, f[i].substring(5));
                            else if (form.reading && f[i].startsWith("restr=")) {
                                form.appliesTo = 0;
                                for (String r : f[i].substring(6).split(",")) {
                                    int k = findForm(w, r.trim());
                                    if (k >= w.writings.size()) throw fail("restriction to a reading");
                                    form.appliesTo |= 1 << k;
                                }
                            } else throw fail("unknown field " + f[i]);
                        }
                        own.add(form);
                        all.add(form);
                        break;
                    }
                    case "sense": {
                        count(f, 2, 3);
                        sense = new Sense();
                        sense.word = w;
                        sense.index = w.senses.size();
                        String[] tags = f[1].split(",");
                        sense.pos = new short[tags.length];
                        for (int i = 0; i < tags.length; i++) {
                            int p = tagIndex(d.pos, tags[i].trim());
                            if (p < 0) throw fail("unknown part of speech " + tags[i]);
                            sense.pos[i] = (short) p;
                        }
                        if (f.length == 3) {
                            if (!f[2].startsWith("restr=")) throw fail("unknown field " + f[2]);
                            for (String r : f[2].substring(6).split(",")) sense.restrictedTo.add(findForm(w, r.trim()));
                        }
                        w.senses.add(sense);
                        break;
                    }
                    case "gloss": {
                        count(f, 3, 3);
                        if (sense == null) throw fail("gloss outside a sense");
                        Lang l = d.lang(f[1]);
                        if (l == null) throw fail("unknown language " + f[1]);
                        sense.glosses.add(new Gloss(l.id, f[2]));
                        break;
                    }
                    case "see":
                    case "ant":
                        count(f, 2, 2);
                        if (sense == null) throw fail(f[0] + " outside a sense");
                        (f[0].equals("see") ? sense.pendingSee : sense.pendingAnt).add(f[1]);
                        break;
                    case "note":
                        count(f, 2, 2);
                        if (sense == null) throw fail("note outside a sense");
                        sense.notes.add(f[1]);
                        break;
                    default: throw fail("unknown keyword in word " + f[0]);
                }
            }
            if (w.readings.isEmpty() || w.senses.isEmpty()) throw fail("word without reading or sense");
            for (Sense s : w.senses) if (s.glosses.isEmpty()) throw fail("sense without gloss");
            d.words.add(w);
        }

        private List<String> rest(String[] f, int from) {
            List<String> r = new ArrayList<>();
            for (int i = from; i < f.length; i++) r.add(f[i]);
            return r;
        }

        private void kanji(String ch) {
            if (ch.codePointCount(0, ch.length()) != 1) throw fail("kanji must be one character");
            if (d.kanji(ch) != null) throw fail("duplicate kanji");
            Kanji k = new Kanji();
            k.owner = d;
            k.character = ch;
            k.index = d.kanji.size();
            String[] f;
            while (true) {
                f = next();
                if (f == null) throw fail("kanji block without end");
                if (f[0].equals("end")) break;
                switch (f[0]) {
                    case "on": count(f, 2, 99); k.on.addAll(rest(f, 1)); break;
                    case "kun": count(f, 2, 99); k.kun.addAll(rest(f, 1)); break;
                    case "nanori": count(f, 2, 99); k.nanori.addAll(rest(f, 1)); break;
                    case "meaning": {
                        count(f, 3, 3);
                        Lang l = d.lang(f[1]);
                        if (l == null) throw fail("unknown language " + f[1]);
                        k.meanings.put(l.id, f[2]);
                        break;
                    }
                    case "strokes": count(f, 2, 2); k.strokes = number(f[1]); break;
                    case "grade": count(f, 2, 2); k.grade = number(f[1]); break;
                    case "jlpt": count(f, 2, 2); k.jlpt = number(f[1]); break;
                    case "freq": count(f, 2, 2); k.freq = number(f[1]); break;
                    case "classical": count(f, 2, 2); k.classical = number(f[1]); break;
                    case "skip": count(f, 2, 2); k.skip = f[1]; break;
                    case "radicals": {
                        count(f, 2, 99);
                        k.radicals = new int[f.length - 1];
                        for (int i = 1; i < f.length; i++) {
                            k.radicals[i - 1] = d.radicalIndex(f[i]);
                            if (k.radicals[i - 1] < 0) throw fail("unknown radical " + f[i]);
                        }
                        break;
                    }
                    case "stroke": count(f, 2, 2); k.paths.add(path(f[1])); break;
                    default: throw fail("unknown keyword in kanji " + f[0]);
                }
            }
            if (k.strokes <= 0) throw fail("kanji without stroke count");
            if (!k.paths.isEmpty() && k.paths.size() != k.strokes) throw fail("stroke paths differ from stroke count");
            d.kanji.add(k);
        }

        private int coord(String s) {
            try {
                return Math.round(Float.parseFloat(s) * 100);
            } catch (NumberFormatException e) {
                throw fail("bad coordinate " + s);
            }
        }

        /** Parses "M x,y L x,y C x,y x,y x,y S x,y x,y"; L becomes a straight cubic curve. */
        private List<Command> path(String text) {
            List<Command> out = new ArrayList<>();
            String[] parts = text.trim().split("\\s+|(?<=[MLCS])");
            List<String> tokens = new ArrayList<>();
            for (String p : parts) if (!p.isEmpty()) tokens.add(p);
            int i = 0, cx = 0, cy = 0;
            while (i < tokens.size()) {
                String op = tokens.get(i++);
                int n;
                switch (op) {
                    case "M": case "L": n = 1; break;
                    case "S": n = 2; break;
                    case "C": n = 3; break;
                    default: throw fail("bad path command " + op);
                }
                if (out.isEmpty() != op.equals("M")) throw fail("a path starts with exactly one M");
                int[] xs = new int[n], ys = new int[n];
                for (int j = 0; j < n; j++) {
                    if (i >= tokens.size()) throw fail("path ends early");
                    String[] xy = tokens.get(i++).split(",");
                    if (xy.length != 2) throw fail("bad point " + tokens.get(i - 1));
                    xs[j] = coord(xy[0]);
                    ys[j] = coord(xy[1]);
                }
                if (op.equals("L")) {
                    int x = xs[0], y = ys[0];
                    xs = new int[] { cx + (x - cx) / 3, cx + 2 * (x - cx) / 3, x };
                    ys = new int[] { cy + (y - cy) / 3, cy + 2 * (y - cy) / 3, y };
                }
                out.add(new Command(op.equals("M") ? 0 : op.equals("S") ? 1 : 2, xs, ys));
                cx = xs[xs.length - 1];
                cy = ys[ys.length - 1];
            }
            if (out.size() < 2) throw fail("a stroke needs a move and a curve");
            return out;
        }

        private Form wordForm(String surface, String base) {
            for (Form x : d.writings) if (x.text.equals(base)) return x;
            for (Form x : d.readings) if (x.text.equals(base)) return x;
            throw fail("example word not in the dictionary: " + base);
        }

        private void example() {
            Example e = new Example();
            String[] f;
            while (true) {
                f = next();
                if (f == null) throw fail("example block without end");
                if (f[0].equals("end")) break;
                switch (f[0]) {
                    case "text": {
                        // The markup uses "|" inside brackets, so the line is re-read whole.
                        String raw = lines[at - 1].trim();
                        raw = raw.substring(raw.indexOf('|') + 1).trim();
                        StringBuilder text = new StringBuilder();
                        int i = 0;
                        while (i < raw.length()) {
                            char c = raw.charAt(i);
                            if (c == '[') {
                                int close = raw.indexOf(']', i);
                                if (close < 0) throw fail("unclosed [");
                                String[] sb = raw.substring(i + 1, close).split("\\|");
                                String surface = sb[0].trim();
                                String base = sb.length > 1 ? sb[1].trim() : surface;
                                e.spans.add(new int[] { text.length(), text.length() + surface.length() });
                                e.tokens.add(wordForm(surface, base));
                                text.append(surface);
                                i = close + 1;
                            } else if (c == ']') {
                                throw fail("stray ]");
                            } else {
                                text.append(c);
                                i++;
                            }
                        }
                        e.text = text.toString();
                        break;
                    }
                    case "trans": {
                        count(f, 3, 3);
                        Lang l = d.lang(f[1]);
                        if (l == null) throw fail("unknown language " + f[1]);
                        e.translations.add(new Gloss(l.id, f[2]));
                        break;
                    }
                    default: throw fail("unknown keyword in example " + f[0]);
                }
            }
            if (e.text == null || e.translations.isEmpty()) throw fail("example without text or translation");
            d.examples.add(e);
        }
    }
}
