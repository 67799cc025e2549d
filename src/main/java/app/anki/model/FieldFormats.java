/*
 * Defines the fixed field formats, a lookup from stored key to format, and helpers that build Anki
 * ruby text of the form text[reading]. The base formats handle all three sources. The reading
 * formats render only kanji entries and return "" for the others, and the example sentence
 * renderers each wrap one base format. forKey builds its key map on first use from the three
 * format arrays, and DeckMapper relies on it to turn stored keys back into formats.
 */
package app.anki.model;

import static com.melnofen.akebifree.R.string.*;

import app.kanji.cache.KanjiEntry;
import app.anki.add.IdentityCache;
import app.backup.FuriganaSplitter;
import app.backup.RecordList;
import app.backup.VerbFormResolver;
import app.dict.loader.DictionarySession;
import app.dict.index.LanguageEntry;
import app.model.NameJoiner;
import app.model.SpanTextBuilder;
import app.settings.Ordering;
import app.ui.model.Selection;
import kana.romaji.RomajiConverter;

import com.melnofen.akebimodel.swig.CachedString;
import com.melnofen.akebimodel.swig.ElementList;
import com.melnofen.akebimodel.swig.Document3;
import com.melnofen.akebimodel.swig.Element;
import com.melnofen.akebimodel.swig.GlyphList;
import com.melnofen.akebimodel.swig.NativeLayerArray;
import com.melnofen.akebimodel.swig.Query2;
import com.melnofen.akebimodel.swig.SegmentArray;
import com.melnofen.akebimodel.swig.Stroke;

import java.util.HashMap;

public final class FieldFormats {

  public static final FieldFormat KANJI = new FieldFormat("kanji", true, anki_field_kanji) {
    @Override
    public String format(IdentityCache identityCache, KanjiEntry val) {
      return val.getKey();
    }

    @Override
    public String format(IdentityCache identityCache, Selection selection) {
      return selection.getEffectiveText();
    }

    @Override
    public String format(IdentityCache identityCache, Stroke vocabulary, int index) {
      // An index that is negative or not below the start array's size gives "" instead of reading
      // out of range; the same check guards the other vocabulary overloads.
      SegmentArray hpset = vocabulary.getStart();
      if (index < 0 || index >= hpset.size()) {
        return "";
      }
      Query2 qset = hpset.getItem(index);
      return qset.resolve(identityCache.collection.getDictionary().getDictionary());
    }
  };

  public static final FieldFormat KANJI_WITH_FURIGANA = new FieldFormat("kanji_with_furigana", true,
      anki_field_kanji_with_furigana) {
    @Override
    public String format(IdentityCache identityCache, KanjiEntry val) {
      // findReading may give null, and formatRuby then returns the escaped key alone with no
      // bracket part.
      return formatRuby(val.getKey(), findReading(identityCache.collection, val));
    }
    
    @Override
    public String format(IdentityCache identityCache, Selection selection) {
      return formatRuby(selection.getDisplayText(), selection.getNodeName());
    }

    @Override
    public String format(IdentityCache identityCache, Stroke vocabulary, int index) {
      SegmentArray hpset = vocabulary.getStart();
      if (index < 0 || index >= hpset.size()) {
        return "";
      }
      Query2 qset = hpset.getItem(index);
      // forKana false makes buildText attach each reading in brackets after its text.
      return buildText(identityCache.collection, qset, false);
    }
  };
  
  public static final FieldFormat KANA = new FieldFormat("kana", true, anki_field_kana) {
    @Override
    public String format(IdentityCache identityCache, KanjiEntry val) {
      // Returns null, not "", when the entry has no valid word or no reading.
      return findReading(identityCache.collection, val);
    }
    
    @Override
    public String format(IdentityCache identityCache, Selection selection) {
      return selection.getDisplayBranchText();
    }

    @Override
    public String format(IdentityCache identityCache, Stroke vocabulary, int index) {
      SegmentArray hpset = vocabulary.getStart();
      if (index < 0 || index >= hpset.size()) {
        return "";
      }
      Query2 qset = hpset.getItem(index);
      return buildText(identityCache.collection, qset, true);
    }
  };
  
  public static final FieldFormat ROMAJI = new FieldFormat("romaji", true, anki_field_romaji) {
    @Override
    public String format(IdentityCache identityCache, KanjiEntry val) {
      return RomajiConverter.toRomaji(findReading(identityCache.collection, val), 0);
    }

    @Override
    public String format(IdentityCache identityCache, Selection selection) {
      return VerbFormResolver.resolveVerbForm(selection);
    }

    @Override
    public String format(IdentityCache identityCache, Stroke vocabulary, int index) {
      SegmentArray hpset = vocabulary.getStart();
      if (index < 0 || index >= hpset.size()) {
        return "";
      }
      Query2 qset = hpset.getItem(index);
      return SpanTextBuilder.render(identityCache.collection.getDictionary(), qset);
    }
  };
  
  public static final FieldFormat TRANSLATION = new FieldFormat("translation", false, 
      anki_field_translation) {

    @Override
    public String format(IdentityCache identityCache, KanjiEntry val) {
      Document3 hdoc = val.getWord(identityCache.collection.getDictionary());
      if (hdoc.isValid()) {
        return NameJoiner.join(identityCache.collection.getUserData().createSearchOptions(),
            hdoc.getBody());
      }
      return "";
    }
    
    @Override
    public String format(IdentityCache identityCache, Selection selection) {
      return selection.format(identityCache.collection.getUserData().createSearchOptions());
    }

    @Override
    public String format(IdentityCache identityCache, Stroke vocabulary, int index) {
      ElementList names = vocabulary.getEnd();
      int numNames = names.size();
      Ordering langs = identityCache.collection.getUserData().createSearchOptions();
      // Languages are the outer loop, so the user's order wins over name order: with languages
      // coded 5 then 2 and names coded 2 then 5, the name coded 5 is returned.
      int numLangs = langs.count;
      // first name whose code matches a language, in the user's language order
      for (int langIndex = 0; langIndex < numLangs; ++langIndex) {
        int code = ((LanguageEntry) langs.get(langIndex)).secondaryIndex;
        for (int name = 0; name < numNames; ++name) {
          CachedString candidate = names.getElement(name);
          if (candidate.getCode() == code) {
            return candidate.getValue();
          }
        }
      }
      return "";
    }
  };

  /**
   * KUNYOMI and ONYOMI differ only in the flag given to ReadingFormat.
   */
  public static final FieldFormat KUNYOMI = new ReadingFormat(true);
  
  public static final FieldFormat ONYOMI = new ReadingFormat(false);
  
  /**
   * Only elements flagged by isBackground give a result. The height is cut to an int and prefixed,
   * so a height of 3.0 becomes "N3".
   */
  public static final FieldFormat KANJI_JLPT = new ReadingFormatBase("kanji_jlpt", false, 
      anki_field_kanji_jlpt) {
    @Override
    protected String render(Element names) {
      if (names.isBackground()) {
        return "N" + (int) names.getHeight();
      }
      return "";
    }
  };
  
  /**
   * Each example renderer is built on the base format passed as its first argument.
   */
  public static final ExampleSentenceRenderer EXAMPLE_SENTENCE_KANJI = new ExampleSentenceRenderer(
      KANJI, anki_field_example_sentence_kanji);
  
  public static final ExampleSentenceRenderer EXAMPLE_SENTENCE_KANA = new ExampleSentenceRenderer(
      KANA, anki_field_example_sentence_kana);
  
  public static final ExampleSentenceRenderer EXAMPLE_SENTENCE_KANJI_WITH_FURIGANA = 
      new ExampleSentenceRenderer(KANJI_WITH_FURIGANA, 
          anki_field_example_sentence_kanji_with_furigana);
  
  public static final ExampleSentenceRenderer EXAMPLE_SENTENCE_ROMAJI = new ExampleSentenceRenderer(
      ROMAJI, anki_field_example_sentence_romaji);
  
  public static final ExampleSentenceRenderer EXAMPLE_SENTENCE_TRANSLATION = 
      new ExampleSentenceRenderer(TRANSLATION, anki_field_example_sentence_translation);

  /**
   * forKey returns this for any key it does not know, and every overload returns "".
   */
  public static final FieldFormat EMPTY = new FieldFormat("", false, 
      anki_field_empty) {
    @Override
    public String format(IdentityCache identityCache, KanjiEntry val) {
      return "";
    }

    @Override
    public String format(IdentityCache identityCache, Selection selection) {
      return "";
    }
    
    @Override
    public String format(IdentityCache identityCache, Stroke vocabulary, int index) {
      return "";
    }
  };

  /**
   * These arrays are the registry forKey builds from. A format left out of all three can never be
   * found by key, and a repeated key keeps the format from the later array.
   */
  public static final FieldFormat[] BASE_FORMATS = new FieldFormat[] {
      KANJI,
      KANJI_WITH_FURIGANA,
      KANA,
      ROMAJI,
      TRANSLATION
  };
  
  public static final FieldFormat[] EXAMPLE_FORMATS = new FieldFormat[] {
      EXAMPLE_SENTENCE_KANJI,
      EXAMPLE_SENTENCE_KANA,
      EXAMPLE_SENTENCE_KANJI_WITH_FURIGANA,
      EXAMPLE_SENTENCE_ROMAJI,
      EXAMPLE_SENTENCE_TRANSLATION,
  };
  
  public static final FieldFormat[] READING_FORMATS = new FieldFormat[] {
    KUNYOMI,
    ONYOMI,
    KANJI_JLPT,
  };

  /**
   * Null until the first forKey call fills it.
   */
  private static HashMap<String, FieldFormat> formatsByKey;

  public static String buildText(DictionarySession session, Query2 vocabulary, 
      boolean forKana) {
    StringBuilder b = new StringBuilder();
    // In kanji mode, segments 食 with reading た and べる with none give 食[た]べる[ ], and kana mode
    // gives たべる.
    for (RecordList.Record record : new RecordList(session.getDictionary(), vocabulary)) {
      // Records flagged isNull have no segments, so their name is used whole, with a blank reading
      // in brackets outside kana mode.
      if (record.isNull) {
        String text = record.name;
        if (!forKana) {
          text = formatRuby(text, " ");
        }
        b.append(text);
        continue;
      }
      for (FuriganaSplitter.Segment seg : record.getParts()) {
        String text = seg.text;
        // In kana mode a segment with a reading contributes only the reading, and one without a
        // reading contributes its plain text.
        if (seg.reading != null) {
          if (forKana) {
            b.append(seg.reading);
            continue;
          }
          text = formatRuby(text, seg.reading);
        } else if (!forKana) {
          text = formatRuby(text, " ");
        }
        b.append(text);
      }
    }
    return b.toString();
  }

  // Swaps ASCII brackets for full-width ones so they don't clash with the "text[reading]" syntax.
  private static String escapeBrackets(String text) {
    if (text == null) {
      return "";
    }
    // Example: a[b] becomes a［b］.
    return text.replace('[', '［').replace(']', '］');
  }

  /**
   * BASE_FORMATS, EXAMPLE_FORMATS and READING_FORMATS are registered, and any other key falls back to EMPTY.
   */
  public static FieldFormat forKey(String key) {
    if (formatsByKey == null) {
      // The map is built under a lock on FieldFormat.class and checked again inside it, so a
      // thread that waited for the lock does not rebuild it.
      synchronized (FieldFormat.class) {
        if (formatsByKey == null) {
          formatsByKey = new HashMap<String, FieldFormat>();
          for (FieldFormat format : BASE_FORMATS) {
            formatsByKey.put(format.key, format);
          }
          for (FieldFormat format : EXAMPLE_FORMATS) {
            formatsByKey.put(format.key, format);
          }
          for (FieldFormat format : READING_FORMATS) {
            formatsByKey.put(format.key, format);
          }
        }
      }
    }
    FieldFormat format = formatsByKey.get(key);
    return format == null ? EMPTY : format;
  }
  
  /**
   * Takes the first text of the first layer whose glyph list is not empty; null when the word is
   * invalid or every layer is empty.
   */
  private static String findReading(DictionarySession collection, KanjiEntry val) {
    Document3 hdoc = val.getWord(collection.getDictionary());
    if (!hdoc.isValid()) {
      return null;
    }
    NativeLayerArray layers = hdoc.getBody().getFont();
    int len = layers.size();
    for (int i = 0; i < len; i++) {
      GlyphList chars = layers.get(i).getMeta();
      if (chars.size() > 0) {
        return chars.getItem(0).getText();
      }
    }
    return null;
  }
  
  /**
   * Cases in order: null text gives the escaped reading, or "" if reading is also null; text that
   * is blank after trimming gives ""; a null reading gives the escaped text alone; an empty
   * reading becomes one space, so formatRuby(" 日 ", "") yields 日[ ].
   */
  private static String formatRuby(String text, String reading) {
    if (text == null) {
      return escapeBrackets(reading);
    }
    text = text.trim();
    if (text.length() == 0) {
      return "";
    }
    if (reading == null) {
      return escapeBrackets(text);
    }
    return escapeBrackets(text) + "[" 
        + (reading.length() == 0 ? " " : escapeBrackets(reading))
        + "]";
  }

  /**
   * The flag picks both the key and the label resource, and is passed to getLabel when rendering.
   */
  private static class ReadingFormat extends ReadingFormatBase {
    private final boolean kunyomi;

    public ReadingFormat(boolean kunyomi) {
      super(kunyomi ? "kunyomi" : "onyomi", false, kunyomi ? anki_field_kunyomi : 
          anki_field_onyomi);
      this.kunyomi = kunyomi;
    }

    @Override
    protected String render(Element names) {
      return names.getLabel(kunyomi);
    }

  }
  
  /**
   * Subclasses only supply render; the kanji entry overload feeds it the body of a valid word and
   * returns "" otherwise.
   */
  private static abstract class ReadingFormatBase extends FieldFormat {
    public ReadingFormatBase(String key, boolean isWord, int labelResId) {
      super(key, isWord, labelResId);
    }
    
    protected abstract String render(Element kanji);

    @Override
    public String format(IdentityCache identityCache, KanjiEntry val) {
      Document3 hdoc = val.getWord(identityCache.collection.getDictionary());
      if (hdoc.isValid()) {
        return render(hdoc.getBody());
      }
      return "";
    }

    @Override
    public String format(IdentityCache identityCache, Selection selection) {
      return "";
    }

    @Override
    public String format(IdentityCache identityCache, Stroke vocabulary, int index) {
      return "";
    }
  }
}
